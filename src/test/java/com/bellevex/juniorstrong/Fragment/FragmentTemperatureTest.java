/*
 * Tests the temperature tab of MainActivity, which shows VIP users in a grid ordered by their
 * zanhits, highest first. grid() opens the tab, taps away the help picture and finds the
 * FragmentTemperature to reach its grid. Tests set users' zanhits or vip in the store before
 * pulling. An upward pull loads more and a downward pull reloads; the tests then read the order
 * and count of what is shown.
 */
package com.bellevex.juniorstrong.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.bellevex.juniorstrong.Activity.MainActivity;
import com.bellevex.juniorstrong.Activity.PersonPageActivity;
import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class FragmentTemperatureTest extends AppTest {

    private static GridView grid(MainActivity main) {
        main.findViewById(R.id.navigateBtn2).performClick();
        // The help picture must be tapped away before touches on the grid can reach it.
        touch(main, main.findViewById(R.id.prompt_mainactivity), 0);
        // tab stays null if no FragmentTemperature is attached, and the grid lookup then fails.
        FragmentTemperature tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentTemperature) tab = (FragmentTemperature) f;
        return (GridView) tab.getView().findViewById(R.id.gv_fragmenttemp_allband);
    }

    @Test
    public void theTabRanksVipUsersByTemperatureLoadsMoreOrAnewOnAPullAndOpensAUsersPageOnATap() {
        server.store.get("users", "1").set("zanhits", "2000");
        server.store.get("users", "2").set("zanhits", "3000");
        // A third user with 900 is added; the grid must still begin with the 3000 user, then the
        // 2000 one.
        server.store.newUser("13800000009", "", "北京").set("nichen", "小刚").set("zanhits", "900");
        MainActivity main = open(MainActivity.class);
        GridView grid = grid(main);
        waitFor(() -> texts(grid).startsWith("小红\n3000\n小明\n2000\n"));
        int count = grid.getAdapter().getCount();
        // A negative dy moves the finger up, the pull for more; every VIP user is already shown,
        // so the tab toasts and keeps its count.
        touch(main, grid, -300);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(count, grid.getAdapter().getCount());
        server.store.get("users", "1").set("zanhits", "5000");
        // After user 1 is raised to 5000, the downward pull reloads: the order flips while the
        // count stays the same.
        touch(main, grid, 300);
        waitFor(() -> texts(grid).startsWith("小明\n5000\n小红\n3000\n"));
        assertEquals(count, grid.getAdapter().getCount());

        // After the reload, the second grid child is the 3000 user, whose id 2 must arrive in the
        // otherwaytocenter extra.
        touch(main, grid.getChildAt(1), 0);
        Intent page = startedBy(main);
        assertEquals(PersonPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("otherwaytocenter", page.getStringExtra("personalhomepage"));
        assertEquals("2", page.getStringExtra("otherwaytocenter"));
    }

    @Test
    public void aPullThatGetsNoUsersOrFailsEndsAndEmptiesTheTab() {
        MainActivity main = open(MainActivity.class);
        GridView grid = grid(main);
        View pull = (View) grid.getParent();
        waitFor(() -> texts(grid).contains("小明\n"));
        // With vip set to 0 for every user, the reload returns no users: the pull reports success,
        // but the grid is left empty.
        for (Store.Row u : server.store.t("users")) u.set("vip", "0");
        touch(main, grid, 300);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(pull).contains("刷新成功"));
        assertEquals("", texts(grid));

        server.stop();
        // The toast count is taken before the failed pull, so a new toast can be told apart from
        // the earlier one with the same text.
        int toasts = ShadowToast.shownToastCount();
        touch(main, grid, 300);
        waitFor(() -> texts(pull).contains("刷新失败"));
        assertTrue(ShadowToast.shownToastCount() > toasts);
    }
}
