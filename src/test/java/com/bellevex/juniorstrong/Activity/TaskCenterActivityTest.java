/*
 * Covers the task center's two lists and the teacher detail screen with its video. clickRow taps
 * the row showing a text and checks the screen that starts. The other tests cover a center with no
 * tasks, an unknown talk id, and a pull-down refresh that fails.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.Fragment.FragmentTeacherTask;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TaskCenterActivityTest extends AppTest {

    /**
     * The position comes from the row view, so the tap hits the row that shows the text.
     */
    private static Intent clickRow(Activity from, ListView list, String text, Class<?> type) {
        View row = withText(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent next = startedBy(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theTasksAndTheTeachersTalksAreListedAndATalkPlays() {
        TaskCenterActivity center = open(TaskCenterActivity.class);
        ListView tasks = (ListView) center.findViewById(R.id.lv_fragmenttaskcenter_teachertask);
        ListView talks = (ListView) center.findViewById(R.id.lv_fragmenttaskcenter_teacherspeak);
        waitFor(() -> texts(tasks).contains("在歌声中成长") && texts(talks).contains("怎样唱好一首歌"));
        // Talks appear only in their own list, not among the tasks.
        assertFalse(texts(tasks).contains("怎样唱好一首歌"));
        assertEquals("11", clickRow(center, tasks, "在歌声中成长", TaskDetailActivity.class).getStringExtra("taskid"));
        Intent talk = clickRow(center, talks, "怎样唱好一首歌", TeacherDetailActivity.class);
        assertEquals("20", talk.getStringExtra("taskid"));

        TeacherDetailActivity teacher = open(TeacherDetailActivity.class, talk);
        waitFor(() -> texts(teacher.getWindow().getDecorView()).contains("导师寄语\n"));
        // The teacher screen shows the talk's description as text.
        assertEquals("张老师讲唱歌的呼吸和节拍", ((TextView) teacher.findViewById(R.id.tv_task_details)).getText().toString());
        View play = teacher.findViewById(R.id.btn_video_play);
        play.performClick();
        // Play sets this address on the video view and hides the button while the video plays.
        assertEquals("http://www.app-server.example/uploads/t20.mp4", videoPath((VideoView) teacher.findViewById(R.id.vv_task_video)));
        assertEquals(View.GONE, play.getVisibility());
        // Letting MediaPlayer.DURATION milliseconds pass on the main looper brings the play button
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaPlayer.DURATION));
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void withoutTasksTheCenterSaysSoAndAnUnknownTalkShowsNothing() {
        // Only view-only tasks are kept, which leaves the center with no tasks to list, so it
        // shows a toast.
        server.store.t("tasks").removeIf(t -> !t.s("viewonly").equals("1"));
        open(TaskCenterActivity.class);
        waitFor(() -> "没有更多任务了".equals(ShadowToast.getTextOfLatestToast()));

        TeacherDetailActivity teacher = open(TeacherDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TeacherDetailActivity.class).putExtra("taskid", "99").putExtra("title", "导师寄语"));
        settle(1000);
        // Id "99" matches no task, and the title stays empty even though the intent carries one.
        assertEquals("", ((TextView) teacher.findViewById(R.id.tv_title_text)).getText().toString());
    }

    @Test
    public void aPullDownThatFailsOnTheNetworkStopsTheSpinnerAndEmptiesTheList() {
        TaskCenterActivity center = open(TaskCenterActivity.class);
        ListView tasks = (ListView) center.findViewById(R.id.lv_fragmenttaskcenter_teachertask);
        waitFor(() -> texts(tasks).contains("在歌声中成长"));
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        // what the layout does at the end of a pull down: its spinner turns and the tab reloads
        RefreshLayout refresh = (RefreshLayout) center.findViewById(R.id.rl_alltask_load);
        refresh.setRefreshing(true);
        // The onRefresh call goes to the FragmentTeacherTask the center holds, since it is the tab
        // that reloads.
        for (Fragment f : center.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentTeacherTask) ((FragmentTeacherTask) f).onRefresh();
        // The failed reload adds one toast, turns the spinner off and leaves the task list empty.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertFalse(refresh.isRefreshing());
        assertEquals(0, tasks.getChildCount());
    }
}
