/*
 * Opens task detail screens by id and checks the buttons they show, where those buttons lead, and
 * the helper thread a screen starts. Task "11" has videos, so its "to see" button opens a list of
 * them; task "20" has none. Completing a task leads to the login screen, then the VIP screen, and
 * only a logged-in VIP user reaches the upload screen.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TaskDetailActivityTest extends AppTest {

    /**
     * Opens the detail for the task id and waits until the given name appears on the screen.
     */
    private static TaskDetailActivity detail(String taskid, String name) {
        TaskDetailActivity d = open(TaskDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TaskDetailActivity.class).putExtra("taskid", taskid));
        waitFor(() -> texts(d.getWindow().getDecorView()).contains(name));
        return d;
    }

    private static Intent opens(Activity from, Class<?> type) {
        Intent next = startedBy(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aTaskShowsItsDetailAndTheVideosThatCompleteIt() {
        TaskDetailActivity d = detail("11", "唱一首你喜欢的歌");
        View toSee = d.findViewById(R.id.btn_task_tosee);
        // The button only becomes visible after loading, and only for a task that has videos.
        waitFor(() -> toSee.getVisibility() == View.VISIBLE);
        toSee.performClick();
        Intent list = opens(d, VideoListInTaskActivity.class);
        assertEquals("11", list.getStringExtra("TASK_ID"));

        VideoListInTaskActivity videos = open(VideoListInTaskActivity.class, list);
        ListView lv = (ListView) videos.findViewById(R.id.raceVideoLv);
        waitFor(() -> texts(lv).contains("小星星"));
        // The video list screen also shows the task's title.
        assertTrue(texts(videos.getWindow().getDecorView()).contains("在歌声中成长"));
        View row = withText(lv, "小星星");
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        Intent play = opens(videos, VideoDiaplayActivity.class);
        assertEquals("3", play.getStringExtra("taskid"));
        // The video row passes its id as "taskid" and its author as "UID".
        assertEquals("2", play.getStringExtra("UID"));
    }

    @Test
    public void completingATaskNeedsALoginAndVipAndAnUndoneTaskHasNoVideos() {
        TaskDetailActivity d = detail("20", "怎样唱好一首歌");
        // Half a second passes so that a late load would have shown the button by now.
        settle(500);
        assertEquals(View.GONE, d.findViewById(R.id.btn_task_tosee).getVisibility());
        View complete = d.findViewById(R.id.btn_task_complete);
        complete.performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        opens(d, ActivityLogin.class);

        // User "2" is made non-VIP before logging in, so the tap is stopped at the VIP check.
        server.store.get("users", "2").set("vip", "0");
        login("2");
        complete.performClick();
        assertEquals("只有VIP用户才可以完成任务！", ShadowToast.getTextOfLatestToast());
        opens(d, VIPActivity.class);

        // User "1" passes both checks, and the upload screen gets the task id.
        login("1");
        complete.performClick();
        assertEquals("20", opens(d, VideoUpLoadRecordActivity2.class).getStringExtra("taskid"));
    }

    /**
     * Counts the live threads named "SUBSTITUTE".
     */
    private static long helperThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("SUBSTITUTE")).count();
    }

    @Test
    public void leavingATaskEndsTheThreadItStarted() {
        long before = helperThreads();
        ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("taskid", "11")).setup();
        // Setting the screen up starts exactly one such thread.
        assertEquals(before + 1, helperThreads());
        c.pause().stop().destroy();
        // The thread ends after destroy, though not always at once, so the count is awaited.
        waitFor(() -> helperThreads() == before);
    }
}
