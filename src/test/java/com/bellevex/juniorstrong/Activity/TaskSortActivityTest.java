/*
 * Robolectric tests of the task category screen, run against the backend server that AppTest
 * provides. Each test opens TaskSortActivity through sort with a category id and a title, and
 * waits for the list to fill from the server. It then drives the list: tapping a row must start
 * the task detail screen with that row's task id, and repeated load-more calls must stop at the
 * store's row count. A pull-to-refresh that fails must leave the list empty. addTasks and
 * refreshWithTheServerDown are static and package-visible, so other tests in the package can call
 * them.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.Store;
import server.Store.Row;

public class TaskSortActivityTest extends AppTest {

    /**
     * classid is matched against the class_id column of the store's task rows, as addTasks shows.
     */
    private static TaskSortActivity sort(String classid, String title) {
        return open(TaskSortActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaskSortActivity.class)
                .putExtra("classid", classid).putExtra("title", title));
    }

    @Test
    public void aCategoryListsItsTasksAndOpensOne() {
        TaskSortActivity sort = sort("14", "舞蹈");
        ListView list = (ListView) sort.findViewById(R.id.lv_tasksort_lv);
        // Waits until the seeded task's row appears; the expected text covers several lines of
        // that one row.
        waitFor(() -> texts(list).contains("酷舞空间\n李老师\n1\n"));
        View row = withText(list, "酷舞空间");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent next = startedBy(sort);
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        // The seeded task with this name has id 10 in the store, so the detail screen must receive
        // "10" as the taskid extra.
        assertEquals("10", next.getStringExtra("taskid"));
    }

    /** Only these tasks, named 故事0, 故事1, ... */
    static void addTasks(Store store, String classid, int n) {
        // Clearing the table first makes the category hold exactly n tasks, so the page counts in
        // the tests are predictable.
        store.t("tasks").clear();
        for (int i = 0; i < n; i++)
            store.insert("tasks", Row.of("class_id", classid, "name", "故事" + i, "detail", "讲个故事", "examiner", "王老师"));
    }

    /** The list shows rows; the user pulls to refresh, the request fails, and the user scrolls the list. */
    static void refreshWithTheServerDown(BackendServer server, Activity a, SwipeRefreshLayout.OnRefreshListener screen, ListView list) {
        server.stop();
        ShadowToast.reset();
        // The server is stopped before onRefresh, so the refresh request fails; the toast shows
        // that the failure was handled.
        screen.onRefresh();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A drag of -300 scrolls the list after the failure; the assertion then checks that no old
        // row is left to touch.
        touch(a, list, -300);
        assertEquals("", texts(list));
    }

    @Test
    public void aCategoryComesInPagesOfTenUntilThereAreNoMore() {
        addTasks(server.store, "6", 11);
        TaskSortActivity sort = sort("6", "故事");
        ListView list = (ListView) sort.findViewById(R.id.lv_tasksort_lv);
        // With 11 tasks the first page holds 10 rows and one onLoad brings the 11th. A second
        // onLoad finds nothing more, so after settling the count is still 11.
        waitFor(() -> list.getCount() == 10);
        sort.onLoad();
        waitFor(() -> list.getCount() == 11);
        sort.onLoad();
        settle(1000);
        assertEquals(11, list.getCount());
    }

    @Test
    public void aRefreshThatFailsLeavesNoOldRows() {
        addTasks(server.store, "6", 10);
        TaskSortActivity sort = sort("6", "故事");
        ListView list = (ListView) sort.findViewById(R.id.lv_tasksort_lv);
        waitFor(() -> texts(list).contains("故事0"));
        refreshWithTheServerDown(server, sort, sort, list);
    }
}
