/*
 * Checks that AllTaskListActivity, after showing tasks, leaves no old rows in its list when a
 * refresh fails with the server down.
 */
package com.bellevex.juniorstrong.Activity;

import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;

public class AllTaskListActivityTest extends AppTest {

    @Test
    public void aRefreshThatFailsLeavesNoOldRows() {
        // Seeds 11 tasks through TaskSortActivityTest's helper, then waits until the first, 故事0,
        // is on screen before the failing refresh.
        TaskSortActivityTest.addTasks(server.store, "6", 11);
        AllTaskListActivity a = open(AllTaskListActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lv_alltask_lv);
        waitFor(() -> texts(list).contains("故事0"));
        TaskSortActivityTest.refreshWithTheServerDown(server, a, a, list);
    }
}
