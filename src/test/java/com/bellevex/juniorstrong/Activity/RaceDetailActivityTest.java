/*
 * Checks the race detail screen for race 1, or for a new race inserted into the backend. It shows
 * the race, its judges, entries and official video. Its title-bar action button changes with the
 * user's state: login, sign up, record, judging or joined. The static helpers open the screen,
 * click its button once an action is set, hand a started screen's result back, and insert sign-up
 * and entry rows. The pay and sign-up tests reuse these helpers.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.Store.Row;

public class RaceDetailActivityTest extends AppTest {

    /**
     * setup() carries the screen through create, start, resume and visible, with race 1 in the
     * RACE_ID extra.
     */
    static ActivityController<RaceDetailActivity> detail() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RaceDetailActivity.class).putExtra("RACE_ID", "1");
        return Robolectric.buildActivity(RaceDetailActivity.class, i).setup();
    }

    static TextView button(Activity a) {
        return (TextView) a.findViewById(R.id.btn_title_right);
    }

    /** Clicks the action button once the user's state has given it its action. */
    static void clickWhenReady(Activity a) {
        // The click is repeated until it starts a screen, because the button has no action until
        // the user's state has loaded; performClick returns false while there is no listener.
        waitFor(() -> button(a).performClick() && shadowOf(a).peekNextStartedActivity() != null);
    }

    /** Leaves the screen for the one it started, hands that one's answer back, and comes back to it. */
    static void returnFrom(ActivityController<?> c, Intent started, int result, Intent data) {
        // The screen is paused and stopped before the result arrives and restarted after, the
        // order in which a returning screen gets its result.
        c.pause().stop();
        shadowOf(c.get()).receiveResult(started, result, data);
        c.restart().resume();
    }

    /** A sign-up of the user for race 1, as RaceSignupActivity leaves it. */
    static Row signUp(Store store, String uid) {
        // This row is the unpaid, not yet passed state; the tests move it on by setting paid or
        // passed to "1".
        return store.insert("match_users", Row.of("uid", uid, "match_id", "1", "order_no", "", "paid", "0", "passed", "0"));
    }

    static Row entry(Store store, String uid, String title) {
        return store.insert("videos", Row.of("uid", uid, "taskid", "154", "matchid", "1", "title", title,
                "pic", "", "vurl", "", "zanhits", "3", "share", "0", "view", "9"));
    }

    @Test
    public void itShowsTheRaceJudgesEntriesAndOfficialVideo() throws Exception {
        Row video = entry(server.store, "2", "我的参赛舞蹈");
        ActivityController<RaceDetailActivity> c = detail();
        RaceDetailActivity a = c.get();
        View screen = a.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("少年强才艺大赛") && texts(screen).contains("天后结束"));
        ListView entries = (ListView) a.findViewById(R.id.raceVideoLv);
        waitFor(() -> texts(entries).contains("我的参赛舞蹈") && texts(entries).contains("小红"));
        // Position 1 is the entry inserted above, as the taskid check on the started intent shows.
        entries.performItemClick(null, 1, 1);
        Intent play = startedBy(a);
        assertEquals(VideoDiaplayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.s("id"), play.getStringExtra("taskid"));
        // Playing the official video first asks about the missing Wi-Fi; confirming shows the
        // player on race 1's task_url.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertTrue(texts(wifi.getWindow().getDecorView()).contains("未连接Wifi"));
        withText(wifi.getWindow().getDecorView(), "确定播放").performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_video).getVisibility());
        assertEquals(server.store.get("matches", "1").s("task_url"), videoPath((VideoView) a.findViewById(R.id.surface_view)));
        a.findViewById(R.id.clickShowMoreMsg).performClick();
        waitFor(() -> texts(screen).contains("李老师"));

        // Without a login the button opens the login screen with "请先登录！".
        button(a).performClick();
        assertEquals(ActivityLogin.class.getName(), startedBy(a).getComponent().getClassName());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        // After a stop and restart the official video list still holds one item, read by
        // reflection.
        c.pause().stop().restart().resume();
        settle(1000);
        Field f = RaceDetailActivity.class.getDeclaredField("officialVideos");
        f.setAccessible(true);
        assertEquals(1, ((List<?>) f.get(a)).size());
    }

    @Test
    public void aRaceWithoutPosterOrOfficialVideoShowsItsInformation() {
        // Empty pic_url and task_url give a race with no poster and no official video.
        Row race = server.store.insert("matches", Row.of("name", "春季朗诵会", "pic_url", "", "start_at", "1740000000",
                "end_at", "1893456000", "task_url", "", "cost_price", "0"));
        RaceDetailActivity a = Robolectric.buildActivity(RaceDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RaceDetailActivity.class).putExtra("RACE_ID", race.s("id"))).setup().get();
        View screen = a.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("春季朗诵会") && texts(screen).contains("天后结束")
                && a.findViewById(R.id.judgeArea).getVisibility() == View.VISIBLE);
        settle(500);
        // Five seconds of main-looper time let any delayed task run before checking that no video
        // or banner page appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, a.findViewById(R.id.rl_video).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.positionOfBannerVp)).getChildCount());
    }

    @Test
    public void theButtonFollowsTheUsersState() {
        login("1");
        RaceDetailActivity a = detail().get();
        // Logged in without a sign-up, the button leads to RaceSignupActivity with the race id.
        clickWhenReady(a);
        Intent signup = startedBy(a);
        assertEquals(RaceSignupActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals("1", signup.getStringExtra(RaceDetailActivity.RACE_ITEM_ID));
        // Paid with an entry the button reads "正在评选"; once passed is "1" it reads "已参赛".
        Row r = signUp(server.store, "1").set("paid", "1");
        entry(server.store, "1", "我的作品");
        RaceDetailActivity judging = detail().get();
        waitFor(() -> "正在评选".equals(button(judging).getText().toString()));
        r.set("passed", "1");
        RaceDetailActivity joined = detail().get();
        waitFor(() -> "已参赛".equals(button(joined).getText().toString()));
    }

    @Test
    public void aRecordedEntryIsUploadedAndAppearsAmongTheEntries() {
        login("1");
        signUp(server.store, "1").set("paid", "1");
        ActivityController<RaceDetailActivity> c = detail();
        RaceDetailActivity a = c.get();
        waitFor(() -> "上传作品".equals(button(a).getText().toString()));
        button(a).performClick();
        Intent rec = startedBy(a);
        MediaRecorderActivity recorder = open(MediaRecorderActivity.class, rec);
        // A recording handed back starts the upload screen with matchid "1".
        returnFrom(c, rec, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        Intent up = startedBy(a);
        assertEquals(VideoUpLoadActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("1", up.getStringExtra("matchid"));

        // A cancelled upload starts nothing more.
        returnFrom(c, up, Activity.RESULT_CANCELED, null);
        settle(1500);
        assertNull(shadowOf(a).getNextStartedActivity());

        VideoUpLoadActivity upload = open(VideoUpLoadActivity.class, up);
        ((EditText) upload.findViewById(R.id.name_video_et)).setText("我的参赛作品");
        upload.findViewById(R.id.upload_video_btn).performClick();
        waitFor(upload::isFinishing);
        // RESULT_OK from the upload makes the screen reload, showing the new entry and the judging
        // label.
        returnFrom(c, up, Activity.RESULT_OK, null);
        ListView entries = (ListView) a.findViewById(R.id.raceVideoLv);
        waitFor(() -> texts(entries).contains("我的参赛作品") && "正在评选".equals(button(a).getText().toString()));
    }
}
