/*
 * Covers searching from the home screen and from the user search screen, including how failures
 * are reported. The search helper types a word, presses the search icon, waits for a row with the
 * given text, taps it and checks which screen the tap starts. The first test switches the search
 * between videos, tasks and users, and each kind opens its own screen. The failure test stops the
 * server, then starts it again with the search endpoint answering an HTML error page, and checks
 * that the dialog is closed and the old rows are gone.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AppTest {

    /**
     * Takes the intent the activity started and asserts the class it targets before handing it
     * back.
     */
    private static Intent opens(Activity from, Class<?> type) {
        Intent next = startedBy(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types the word, searches, and clicks the result row showing the text. */
    private static Intent search(Activity screen, String word, String text, Class<?> type) {
        ((EditText) screen.findViewById(R.id.et_navigation_search)).setText(word);
        screen.findViewById(R.id.iv_navigation_search).performClick();
        ListView list = (ListView) screen.findViewById(R.id.lv_search_result);
        // The row found inside the condition is not kept, so it is looked up again once it exists.
        waitFor(() -> withText(list, text) != null);
        View row = withText(list, text);
        // The position comes from the row view, so the tap hits the row that shows the text.
        list.performItemClick(row, list.getPositionForView(row), 0);
        return opens(screen, type);
    }

    @Test
    public void videosTasksAndUsersAreFoundAndOpened() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.iv_navigation_searchbtn).performClick();
        SearchActivity search = open(SearchActivity.class, opens(main, SearchActivity.class));
        // The default search finds videos, and the video row opens with taskid "3".
        assertEquals("3", search(search, "星", "小星星", VideoDiaplayActivity.class).getStringExtra("taskid"));
        search.findViewById(R.id.btn_search_task).performClick();
        assertEquals("10", search(search, "舞", "酷舞空间", TaskDetailActivity.class).getStringExtra("taskid"));
        search.findViewById(R.id.btn_search_user).performClick();
        // The user row is matched by its phone number, and the user's id "2" travels as
        // "otherwaytocenter".
        Intent person = search(search, "小红", "13800000002", PersonPageActivity.class);
        assertEquals("2", person.getStringExtra("otherwaytocenter"));
    }

    @Test
    public void anEmptyWordIsRefusedAndAnUnknownOneFindsNothing() {
        SearchActivity search = open(SearchActivity.class);
        // An empty word is refused by a toast, and no progress dialog is shown.
        search.findViewById(R.id.iv_navigation_search).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) search.findViewById(R.id.et_navigation_search)).setText("恐龙");
        search.findViewById(R.id.iv_navigation_search).performClick();
        ListView list = (ListView) search.findViewById(R.id.lv_search_result);
        // An unknown word still sets an adapter, but it has no rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getCount());
    }

    @Test
    public void theTemperatureTabSearchesUsers() {
        MainActivity main = open(MainActivity.class);
        // On the second tab, the home search button opens SearchUserActivity instead of
        // SearchActivity.
        main.findViewById(R.id.navigateBtn2).performClick();
        main.findViewById(R.id.iv_navigation_searchbtn).performClick();
        Intent next = opens(main, SearchUserActivity.class);
        SearchUserActivity users = open(SearchUserActivity.class, next);
        assertEquals("输入用户名或姓名进行搜索", ((EditText) users.findViewById(R.id.et_navigation_search)).getHint().toString());
        // "小" matches both users: the tap opens user "1", and the other user is listed too.
        assertEquals("1", search(users, "小", "小明", PersonPageActivity.class).getStringExtra("otherwaytocenter"));
        assertTrue(texts(users.findViewById(R.id.lv_search_result)).contains("小红"));
    }

    @Test
    public void aFailedSearchOrAnErrorPageSaysSoAndLeavesNoOldRows() throws Exception {
        SearchActivity search = open(SearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.lv_search_result);
        ((EditText) search.findViewById(R.id.et_navigation_search)).setText("星");
        search.findViewById(R.id.iv_navigation_search).performClick();
        waitFor(() -> withText(list, "小星星") != null);
        // The first search has filled the list, so the failed one that follows must clear it as
        // well as show one toast.
        server.stop();
        search.findViewById(R.id.iv_navigation_search).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(withText(list, "小星星"));
        MessageCenterActivityTest.restart(server);
        // Once the server runs again, this route answers the search with an HTML page instead of
        // the data the screen expects.
        MessageCenterActivityTest.route(server, "/port/search/forusertask", req -> "<html><body>500 Internal Server Error</body></html>");
        search.findViewById(R.id.iv_navigation_search).performClick();
        waitFor(() -> "访问服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
