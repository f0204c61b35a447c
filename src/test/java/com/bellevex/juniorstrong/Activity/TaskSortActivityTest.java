package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Store.Row;

public class TaskSortActivityTest extends AppTest {

    private static TaskSortActivity sort(String classid, String title) {
        return open(TaskSortActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaskSortActivity.class)
                .putExtra("classid", classid).putExtra("title", title));
    }

    @Test
    public void aCategoryListsItsTasksAndOpensOne() {
        TaskSortActivity sort = sort("14", "舞蹈");
        ListView list = (ListView) sort.findViewById(R.id.lv_tasksort_lv);
        waitFor(() -> texts(list).contains("酷舞空间\n李老师\n1\n"));
        View row = withText(list, "酷舞空间");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent next = startedBy(sort);
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10", next.getStringExtra("taskid"));
    }

    @Test
    public void aCategoryComesInPagesOfTenUntilThereAreNoMore() {
        server.store.t("tasks").clear();
        for (int i = 0; i < 11; i++)
            server.store.insert("tasks", Row.of("class_id", "6", "name", "故事" + i, "detail", "讲个故事", "examiner", "王老师"));
        TaskSortActivity sort = sort("6", "故事");
        ListView list = (ListView) sort.findViewById(R.id.lv_tasksort_lv);
        waitFor(() -> list.getCount() == 10);
        sort.onLoad();
        waitFor(() -> list.getCount() == 11);
        sort.onLoad();
        settle(1000);
        assertEquals(11, list.getCount());
    }
}
