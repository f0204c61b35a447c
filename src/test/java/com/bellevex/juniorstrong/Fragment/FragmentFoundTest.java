/*
 * Drives the found tab of MainActivity against a backend started afresh for each test. Each test
 * opens the tab through found() and waits on the main looper until server data shows in a list. It
 * then edits server.store or stops the server, and pulls or taps to see how the screen answers.
 * Rows are found by their exact shown text and tapped through the window. The screen they start is
 * read with startedBy, so a test passes only once the app has really started that screen.
 */
package com.bellevex.juniorstrong.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bellevex.juniorstrong.Activity.MainActivity;
import com.bellevex.juniorstrong.Activity.SquareTagActivity;
import com.bellevex.juniorstrong.Activity.VideoDiaplayActivity;
import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FragmentFoundTest extends AppTest {

    /**
     * Taps the visible row whose text matches exactly, then checks which screen it started.
     * withText returns null when no shown row has that text, so callers first wait until the text
     * is on screen.
     */
    private static Intent clickRow(Activity from, AbsListView list, String text, Class<?> type) {
        touch(from, withText(list, text), 0);
        Intent next = startedBy(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static MainActivity found() {
        MainActivity main = open(MainActivity.class);
        // The tab button is clicked before the help picture is tapped, because the lists are only
        // reachable once both steps are done.
        main.findViewById(R.id.navigateBtn4).performClick();
        // the first start's help picture lies over the window until tapped
        touch(main, main.findViewById(R.id.prompt_mainactivity), 0);
        return main;
    }

    @Test
    public void theFoundTabShowsTheNewestVideosReloadsOnAPullAndOpensOne() {
        MainActivity main = found();
        AbsListView grid = (AbsListView) main.findViewById(R.id.lv_found_hot);
        // The grid is filled by an answer that arrives on another thread, so the test polls until
        // the title and the next text of the same row appear together.
        waitFor(() -> texts(grid).contains("小星星\n唱给妈妈听\n"));
        int count = grid.getAdapter().getCount();
        // Video 3 is renamed in the store before the 300 pixel pull, so the new title can only
        // come from a fresh request; the unchanged count checked next shows the reload replaces
        // rows rather than appending them.
        server.store.get("videos", "3").set("title", "小星星合唱");
        touch(main, grid, 300);
        waitFor(() -> texts(grid).contains("小星星合唱\n"));
        assertEquals(count, grid.getAdapter().getCount());
        assertEquals("3", clickRow(main, grid, "小星星合唱", VideoDiaplayActivity.class).getStringExtra("taskid"));
    }

    @Test
    public void aRefreshThatFailsEmptiesTheGridAndSaysSo() {
        MainActivity main = found();
        AbsListView grid = (AbsListView) main.findViewById(R.id.lv_found_hot);
        waitFor(() -> texts(grid).contains("小星星\n"));
        // With the server stopped the pull's request fails; the failure text shows in the grid's
        // parent, the pull layout, while the grid itself is left with no text.
        server.stop();
        touch(main, grid, 300);
        waitFor(() -> texts((View) grid.getParent()).contains("刷新失败"));
        assertEquals("", texts(grid));
    }

    @Test
    public void aSquareTagListsTheVideosOfItsTask() {
        MainActivity main = found();
        main.findViewById(R.id.rb_found_new).performClick();
        main.findViewById(R.id.iv_square_dance).performClick();
        Intent tag = startedBy(main);
        assertEquals(SquareTagActivity.class.getName(), tag.getComponent().getClassName());

        SquareTagActivity square = open(SquareTagActivity.class, tag);
        ListView list = (ListView) square.findViewById(R.id.lv_squaretag_listview);
        // The tag screen loads its list from the backend; the window must also show the tag's
        // header text, and the row opens video 2.
        waitFor(() -> texts(list).contains("街舞表演\n"));
        assertTrue(texts(square.getWindow().getDecorView()).contains("酷舞空间"));
        assertEquals("2", clickRow(square, list, "街舞表演", VideoDiaplayActivity.class).getStringExtra("taskid"));
    }

    @Test
    public void withoutVideosTheFoundTabSaysSoAndATagShowsNone() {
        // The videos table is cleared before the screen opens, so the first load returns nothing
        // and the tab reports it with a toast.
        server.store.t("videos").clear();
        MainActivity main = found();
        waitFor(() -> ShadowToast.showedToast("没有更多视频了"));
        main.findViewById(R.id.iv_square_sing).performClick();
        SquareTagActivity square = open(SquareTagActivity.class, startedBy(main));
        // A fixed wait is used because there is no change to poll for: with no videos the tag list
        // is never given an adapter.
        settle(1000);
        assertNull(((ListView) square.findViewById(R.id.lv_squaretag_listview)).getAdapter());
    }
}
