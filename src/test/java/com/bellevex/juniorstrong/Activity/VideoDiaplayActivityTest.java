/*
 * Tests the video detail screen against the backend's video 1: playback, likes, shares, comments,
 * deleting comments, full screen and back, refused actions, a missing video and leaving early.
 * watch opens the screen and returns only once the title and like count from the server are shown,
 * so every later step sees loaded data. Results that depend on a server reply are awaited with
 * waitFor, while toasts shown before any request are asserted at once. Screens the activity starts
 * are read back with startedBy and, where their result matters, opened and handed back through
 * receiveResult.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class VideoDiaplayActivityTest extends AppTest {
    /**
     * This is the video URL the backend holds for video 1; both the player and the full-screen
     * intent must use it.
     */
    private static final String V1 = "http://www.app-server.example/uploads/v1.mp4";

    private static Intent video(String id) {
        // The video's id is sent in the taskid extra.
        return new Intent(RuntimeEnvironment.getApplication(), VideoDiaplayActivity.class).putExtra("taskid", id);
    }

    private static String text(VideoDiaplayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static VideoDiaplayActivity watch(Intent intent) {
        VideoDiaplayActivity a = open(VideoDiaplayActivity.class, intent);
        waitFor(() -> text(a, R.id.tv_title_text).equals("我的第一幅画") && text(a, R.id.zanNumTv).equals("12"));
        return a;
    }

    private static void toast(String text) {
        // Waits instead of asserting at once, for toasts that only appear after a server reply.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playCommentLikeAndTheScreensItOpens() {
        login("2");
        VideoDiaplayActivity a = watch(video("1"));
        assertTrue(texts(a.getWindow().getDecorView()).contains("爱运动的小明"));
        a.findViewById(R.id.btn_video_play).performClick();
        VideoView player = a.findViewById(R.id.surface_view);
        waitFor(player::isPlaying);
        assertEquals(V1, videoPath(player));

        // The first like raises the count from 12 to 13 and the temperature shown to 121. A second
        // like is refused with a toast and must change neither the screen nor the store.
        a.findViewById(R.id.zanArea).performClick();
        waitFor(() -> text(a, R.id.zanNumTv).equals("13"));
        waitFor(() -> text(a, R.id.tv_video_temperature).equals("121"));
        a.findViewById(R.id.zanArea).performClick();
        toast("您已经赞过了");
        assertEquals("13", text(a, R.id.zanNumTv));
        assertEquals("13", server.store.get("videos", "1").s("zanhits"));

        // A share must raise the share count to 3 both on screen and in the store.
        a.findViewById(R.id.sharArea).performClick();
        waitFor(() -> text(a, R.id.shareNumTv).equals("3"));
        assertEquals("3", server.store.get("videos", "1").s("share"));
        // The red-packet button and the author's name both open screens aimed at the video's
        // author, user 1.
        a.findViewById(R.id.ib_video_redpaper).performClick();
        Intent red = startedBy(a);
        assertEquals(RedPaperActivity.class.getName(), red.getComponent().getClassName());
        assertEquals("1", red.getStringExtra("uid"));
        assertEquals("小明", red.getStringExtra("targetName"));
        a.findViewById(R.id.tv_video_username).performClick();
        Intent page = startedBy(a);
        assertEquals(PersonPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("otherwaytocenter"));

        // After the review button, the text entered in the comment box and sent must appear in the
        // list together with the logged-in user's name.
        a.findViewById(R.id.ib_video_review).performClick();
        ((EditText) a.findViewById(R.id.mDetailsContentEt)).setText("画得真好");
        a.findViewById(R.id.ib_video_comment).performClick();
        waitFor(() -> texts(a.findViewById(R.id.lv_video_user)).contains("画得真好"));
        assertTrue(texts(a.findViewById(R.id.lv_video_user)).contains("小红"));
    }

    @Test
    public void fullScreenAndBackKeepPlayingTheVideo() {
        VideoDiaplayActivity a = watch(video("1"));
        a.findViewById(R.id.btn_video_play).performClick();
        waitFor(((VideoView) a.findViewById(R.id.surface_view))::isPlaying);
        // Full screen hands the path over in the VideoPath extra. Pressing back there starts the
        // detail screen again, which must resume playing the same file.
        a.findViewById(R.id.mediacontroller_allscreen).performClick();
        Intent full = startedBy(a);
        assertEquals(V1, full.getStringExtra("VideoPath"));
        FullScreenVideoActivity f = open(FullScreenVideoActivity.class, full);
        f.onBackPressed();
        VideoDiaplayActivity back = watch(startedBy(f));
        VideoView player = back.findViewById(R.id.surface_view);
        waitFor(player::isPlaying);
        assertEquals(V1, videoPath(player));
    }

    @Test
    public void ownCommentIsDeletedByLongPressAndAHeaderTapDoesNothing() {
        // There are two comments on video 1: an own comment by user 2, and an earlier one by user
        // 1 aimed at user 2. The newer own comment is expected at position 1, the first comment.
        Store.Row mine = server.store.insert("comments", Store.Row.of("vid", "1", "uid", "2", "uidb", "", "content", "我的评论", "created_at", 1740000200));
        Store.Row other = server.store.insert("comments", Store.Row.of("vid", "1", "uid", "1", "uidb", "2", "content", "谢谢", "created_at", 1740000100));
        login("2");
        VideoDiaplayActivity a = watch(video("1"));
        ListView list = a.findViewById(R.id.lv_video_user);
        waitFor(() -> texts(list).contains("我的评论"));
        // Tapping row 0, the header, must do nothing; the long press at position 1 must then ask
        // to delete the own comment.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Intent delete = startedBy(a);
        assertEquals(mine.s("id"), delete.getStringExtra("id"));
        DeleteContentActivity del = open(DeleteContentActivity.class, delete);
        del.findViewById(R.id.btn_content_ensure).performClick();
        waitFor(del::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The delete screen's result is handed back by hand, after which the list must reload
        // without the deleted comment.
        shadowOf(a).receiveResult(delete, shadowOf(del).getResultCode(), null);
        waitFor(() -> texts(list).contains("小明回复小红") && !texts(list).contains("我的评论"));
        assertFalse(server.store.t("comments").contains(mine));

        // After the reload, position 1 holds the other user's comment. Its delete is refused, and
        // both the list and the store keep it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Intent refused = startedBy(a);
        assertEquals(other.s("id"), refused.getStringExtra("id"));
        DeleteContentActivity no = open(DeleteContentActivity.class, refused);
        no.findViewById(R.id.btn_content_ensure).performClick();
        waitFor(no::isFinishing);
        assertEquals("只能删除自己的评论", ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(refused, shadowOf(no).getResultCode(), null);
        // No reload is awaited after a refusal, so a short settle gives any stray update time to
        // happen before the check.
        settle(300);
        assertTrue(texts(list).contains("谢谢"));
        assertTrue(server.store.t("comments").contains(other));
    }

    @Test
    public void refusedActionsAndAVideoThatIsGone() {
        VideoDiaplayActivity a = watch(video("1"));
        // While not logged in, a like is refused at once with a toast and the login screen is
        // started.
        a.findViewById(R.id.zanArea).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), startedBy(a).getComponent().getClassName());

        login("2");
        // An empty comment is refused before any request. A comment sent with a token the server
        // rejects must store nothing.
        a.findViewById(R.id.ib_video_review).performClick();
        a.findViewById(R.id.ib_video_comment).performClick();
        assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
        server.store.get("users", "2").set("token", "expired");
        ((EditText) a.findViewById(R.id.mDetailsContentEt)).setText("加油");
        a.findViewById(R.id.ib_video_comment).performClick();
        toast("请先登录");
        assertTrue(server.store.t("comments").isEmpty());

        // Id 99 has no video row, so the screen must finish with a toast and result code 11.
        VideoDiaplayActivity gone = open(VideoDiaplayActivity.class, video("99"));
        waitFor(gone::isFinishing);
        assertEquals("视频已经被删除啦", ShadowToast.getTextOfLatestToast());
        assertEquals(11, shadowOf(gone).getResultCode());
    }

    @Test
    public void leavingBeforeTheReplyDoesNotCrash() {
        ActivityController<VideoDiaplayActivity> c;
        Bundle saved = new Bundle();
        // The whole lifecycle runs while the test holds the store's monitor. The first activity is
        // paused, saved, restarted and resumed, a second one is built from the saved state, and
        // then the first is destroyed. The test passes if none of this throws.
        synchronized (server.store) {
            c = Robolectric.buildActivity(VideoDiaplayActivity.class, video("1")).setup();
            c.pause().saveInstanceState(saved).stop().restart().resume();
            Robolectric.buildActivity(VideoDiaplayActivity.class, video("1")).setup(saved);
            c.pause().stop().destroy();
        }
    }

    @Test
    public void aVideoHandedBackPausedPlaysFromTheController() {
        // The callback, IsPlaying and VideoPosition extras hand back a paused video at 3000 ms;
        // the player must stay paused at that position until it is started.
        VideoDiaplayActivity a = watch(video("1").putExtra("callback", "200").putExtra("IsPlaying", false).putExtra("VideoPosition", 3000L));
        VideoView player = a.findViewById(R.id.surface_view);
        settle(100);
        assertFalse(player.isPlaying());
        assertEquals(3000, player.getCurrentPosition());
        // the controller's play button
        player.start();
        assertTrue(player.isPlaying());
    }
}
