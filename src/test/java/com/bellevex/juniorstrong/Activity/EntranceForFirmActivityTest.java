/*
 * Covers the firm list and a firm's page. The list is searched by keyword and rows open pages; the
 * page plays the firm's videos, counts likes and hands the playing video to full screen and back.
 * Each page is opened with a firm id and a logo URL built the way the list builds it. `page` also
 * fakes Wifi, so the no-Wifi question appears only where a test opens the page directly. Firm 1
 * has two videos, C31 and C32; firm 2 has none.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class EntranceForFirmActivityTest extends AppTest {
    /**
     * The two video files of firm 1, in the order its page lists them.
     */
    private static final String C31 = Store.UPLOADS + "c31.mp4", C32 = Store.UPLOADS + "c32.mp4";

    /**
     * Opens a firm page on Wifi, so playback starts without the question dialog.
     */
    private static CompanyPersonPage page(String comId) {
        onWifi();
        return open(CompanyPersonPage.class, pageIntent(comId));
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The logo URL is the upload path plus "co", the id and ".png"; for id "1" that is co1.png,
     * matching the list's extra.
     */
    private static Intent pageIntent(String comId) {
        return new Intent(RuntimeEnvironment.getApplication(), CompanyPersonPage.class)
                .putExtra("comId", comId).putExtra("logoUrl", Store.UPLOADS + "co" + comId + ".png");
    }

    /**
     * Waits for the no-Wifi question to be showing, checks its text, and returns it so a test can
     * press a button.
     */
    private static Dialog asked() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("未连接Wifi"));
        return dialog;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the page's player runs the given file, so a switch after a tap is checked too.
     */
    private static void playing(Activity a, String path) {
        VideoView player = a.findViewById(R.id.surface_view);
        waitFor(() -> player.isPlaying() && path.equals(videoPath(player)));
    }

    /**
     * Presses the controller's full-screen button and checks the started screen is the full-screen
     * player.
     */
    private static Intent fullScreen(Activity a) {
        a.findViewById(R.id.mediacontroller_allscreen).performClick();
        Intent full = startedBy(a);
        assertEquals(FullScreenVideoActivity.class.getName(), full.getComponent().getClassName());
        return full;
    }

    @Test
    public void theFirmsAreSearchedAndOneOpensItsPage() {
        EntranceForFirmActivity firms = open(EntranceForFirmActivity.class);
        ListView lv = firms.findViewById(R.id.lv);
        // Both firms are listed with their wealth values, 500 and 300.
        waitFor(() -> lv.getAdapter() != null && texts(lv).equals("乐动体育\n财富值：\n500\n童心文具\n财富值：\n300\n"));
        ((EditText) firms.findViewById(R.id.etSearch)).setText("文具");
        waitFor(() -> lv.getCount() == 1 && texts(lv).startsWith("童心文具"));
        ((EditText) firms.findViewById(R.id.etSearch)).setText("篮球");
        // A keyword with no match shows a toast and restores the full list of 2, not an empty one.
        waitFor(() -> "未搜索到包含关键字的企业".equals(ShadowToast.getTextOfLatestToast()) && lv.getCount() == 2);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent page = startedBy(firms);
        assertEquals("1", page.getStringExtra("comId"));
        // The page extras are firm 1's id and its logo URL.
        assertEquals(Store.UPLOADS + "co1.png", page.getStringExtra("logoUrl"));
    }

    @Test
    public void keystrokesInQuickSuccessionShowTheLastSearchOnce() {
        EntranceForFirmActivity firms = open(EntranceForFirmActivity.class);
        ListView lv = firms.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 2);
        EditText search = firms.findViewById(R.id.etSearch);
        search.setText("乐");
        // The list is emptied at once when the text changes, before any answer comes back.
        assertEquals(0, lv.getCount());
        search.setText("乐动");
        waitFor(() -> texts(lv).startsWith("乐动体育"));
        settle(500);
        // After a 500 ms settle the match appears once, so the first keystroke's answer neither
        // added a row nor replaced it.
        assertEquals("乐动体育\n财富值：\n500\n", texts(lv));
    }

    @Test
    public void thePagePlaysItsVideosAndFullScreenTakesTheOneThatPlaysAndComesBack() {
        CompanyPersonPage p = page("1");
        playing(p, C31);
        assertEquals("乐动体育", text(p, R.id.tv_title_text));
        ListView lv = p.findViewById(R.id.lv);
        // Three rows: a heading followed by the firm's two videos.
        waitFor(() -> texts(lv).contains("企业视频\n乐动篮球营\n") && lv.getCount() == 3);
        // Position 2 is the second video; no row view is passed, so the tap is handled by position
        // alone.
        lv.performItemClick(null, 2, 2);
        playing(p, C32);
        assertEquals("乐动足球赛", text(p, R.id.tv_video_username));
        Intent full = fullScreen(p);
        assertEquals(C32, full.getStringExtra("VideoPath"));
        // The full-screen intent carries the firm id as taskid and flags the video as a firm's.
        assertEquals("1", full.getStringExtra("taskid"));
        assertTrue(full.getBooleanExtra("isCompany", false));

        FullScreenVideoActivity fs = open(FullScreenVideoActivity.class, full);
        // Three seconds of playback in full screen before going back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        fs.onBackPressed();
        Intent returned = startedBy(fs);
        assertEquals(CompanyPersonPage.class.getName(), returned.getComponent().getClassName());
        CompanyPersonPage back = open(CompanyPersonPage.class, returned);
        playing(back, C32);
        // The page resumes the same video from at least 3000 ms, where full screen left off.
        assertTrue(((VideoView) back.findViewById(R.id.surface_view)).getCurrentPosition() >= 3000);
        assertEquals(C32, fullScreen(back).getStringExtra("VideoPath"));
    }

    @Test
    public void withoutWifiAVideoTappedAfterTheFirstQuestionWasDeclinedPlays() {
        CompanyPersonPage p = open(CompanyPersonPage.class, pageIntent("1"));
        // Declining the question plays nothing; the later tap asks again and plays C32 when
        // confirmed.
        withText(asked().getWindow().getDecorView(), "取消").performClick();
        ((ListView) p.findViewById(R.id.lv)).performItemClick(null, 2, 2);
        withText(asked().getWindow().getDecorView(), "确定播放").performClick();
        playing(p, C32);
    }

    @Test
    public void aPageOpenedAsStartedPlaysTheTappedVideo() {
        onWifi();
        // Opened with the started flag, the page still plays C31 first and switches on a tap.
        CompanyPersonPage p = open(CompanyPersonPage.class, pageIntent("1").putExtra("started", true));
        playing(p, C31);
        ((ListView) p.findViewById(R.id.lv)).performItemClick(null, 2, 2);
        playing(p, C32);
        assertEquals(C32, fullScreen(p).getStringExtra("VideoPath"));
    }

    @Test
    public void aLikeCountsOnceAndNeedsALoginAndAVideo() {
        CompanyPersonPage p = page("1");
        playing(p, C31);
        p.findViewById(R.id.ib_video_support).performClick();
        // Without a login, a like shows a toast and opens the login screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), startedBy(p).getComponent().getClassName());
        login("1");
        p.findViewById(R.id.ib_video_support).performClick();
        // The first like succeeds and the count goes from 3 to 4.
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()) && text(p, R.id.zanNumTv).equals("4"));
        p.findViewById(R.id.ib_video_support).performClick();
        waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", text(p, R.id.zanNumTv));
        // A second like is refused, and both the page and the server keep 4.
        assertEquals("4", server.store.get("videos", "31").s("zanhits"));

        CompanyPersonPage none = page("2");
        waitFor(() -> text(none, R.id.tv_title_text).equals("童心文具"));
        none.findViewById(R.id.ib_video_support).performClick();
        // Firm 2 has no videos, so a like is refused with a toast.
        assertEquals("该企业未上传视频", ShadowToast.getTextOfLatestToast());
        none.findViewById(R.id.ib_video_redpaper).performClick();
        // The intro button shows a toast when the firm has no intro.
        assertEquals("该企业暂无简介", ShadowToast.getTextOfLatestToast());
    }
}
