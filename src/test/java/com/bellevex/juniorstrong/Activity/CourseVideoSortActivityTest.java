/*
 * Follows the course flow: filter by class grids, open a course, buy it with balance or a payment
 * channel, then play its video. Sort screens are opened with a sort id and title, and course
 * details are built through a controller so they can be cycled. Robolectric does not deliver
 * activity results by itself, so each finished screen's result is handed to its caller with
 * `receiveResult`. That is the order the purchase steps need. Server rows are edited directly to
 * set wallet details, confirm purchases and expire the login.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.pingplusplus.android.PaymentActivity;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class CourseVideoSortActivityTest extends AppTest {

    /**
     * Opens the sort screen for a category id, with a fixed title that the first test checks.
     */
    private static CourseVideoSortActivity sort(String id) {
        return open(CourseVideoSortActivity.class, new Intent().putExtra("sort_id", id).putExtra("sort_name", "公平课程"));
    }

    /**
     * Builds the detail screen through a controller so tests can pause, stop and resume it later.
     */
    private static ActivityController<CourseVideoInstanceActivity> course(Intent i) {
        return Robolectric.buildActivity(CourseVideoInstanceActivity.class, i).setup();
    }

    /**
     * Taps the cell at the given position of a filter grid.
     */
    private static void pick(Activity a, int grid, int position) {
        GridView g = (GridView) a.findViewById(grid);
        g.performItemClick(g.getChildAt(position), position, 0);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aFilteredCourseIsBoughtFromTheBalanceAndThenShowsItsVideo() {
        // The user gets a balance of 200, a payment phone and an MD5-hashed payment password, the
        // three things a balance payment needs.
        Store.Row u = login("1").set("balance", "200").set("pay_tel", "13900000001").set("pay_pass", Store.md5("123456"));
        // This class has an empty name; the grid below shows only three named cells, so it is not
        // offered as a filter.
        server.store.t("course_classes").add(0, Store.Row.of("id", "9", "sort_id", "1", "name", ""));
        CourseVideoSortActivity s = sort("1");
        ListView list = (ListView) s.findViewById(R.id.course_sort_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && texts(s.findViewById(R.id.course_gridView1)).contains("球类"));
        assertEquals("公平课程", ((TextView) s.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals("不限\n舞蹈\n球类\n", texts(s.findViewById(R.id.course_gridView1)));
        // Cell 2 of the first grid is the ball class, which leaves one course.
        pick(s, R.id.course_gridView1, 2);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(list).contains("少儿篮球基础"));
        pick(s, R.id.course_gridView2, 2);
        // Cell 2 of the second grid matches nothing: a toast and an empty list.
        waitFor(() -> "暂无相关课程".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        // Cell 0 of the second grid lifts that filter again.
        pick(s, R.id.course_gridView2, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);

        ActivityController<CourseVideoInstanceActivity> c = course(startedBy(s));
        CourseVideoInstanceActivity detail = c.get();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("简介:   运球、传球与投篮"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("阳光少儿艺术学校\n¥120\n"));
        detail.findViewById(R.id.image_video_play).performClick();
        // Play is refused before purchase, with a toast and no playback.
        assertEquals("先购买视频才能播放哦!", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.video_buy_btn).performClick();
        Intent buyIntent = startedBy(detail);
        // The buy screen gets the course id "2" of the tapped course.
        assertEquals("2", buyIntent.getStringExtra("course_id"));

        BuyCoursePayActivity buy = open(BuyCoursePayActivity.class, buyIntent);
        waitFor(() -> "少儿篮球基础".equals(((TextView) buy.findViewById(R.id.courseNameTv)).getText().toString()));
        buy.setWayToPay(buy.findViewById(R.id.payByOver));
        buy.findViewById(R.id.commitBtn).performClick();
        Intent passIntent = startedBy(buy);
        // Type 2 marks the password screen as called from a course purchase.
        assertEquals(2, passIntent.getIntExtra("WHERE_ABOUTS_TYPE", 0));
        InputPayPassActivity pass = open(InputPayPassActivity.class, passIntent);
        PayPasswordTest.type(pass, R.id.et_myinfo_modify, "123456");
        pass.findViewById(R.id.btn_modify_commit).performClick();
        waitFor(pass::isFinishing);
        // The password screen's result is handed to the buy screen by hand, and that is what makes
        // it finish.
        shadowOf(buy).receiveResult(passIntent, shadowOf(pass).getResultCode(), null);
        assertTrue(buy.isFinishing());
        // Paying 120 from the balance of 200 leaves "80", stored on the server as a string.
        assertEquals("80", u.s("balance"));

        // Cycling the detail screen reloads it: the player area shows, and the buy button and
        // cover image hide.
        c.pause().stop().restart().resume();
        waitFor(() -> shown(detail, R.id.rl_video));
        assertTrue(!shown(detail, R.id.video_buy_btn) && !shown(detail, R.id.layout_video_img));
        detail.findViewById(R.id.btn_video_play).performClick();
        VideoView video = (VideoView) detail.findViewById(R.id.surface_view);
        assertEquals("http://www.app-server.example/uploads/c2.mp4", videoPath(video));
        ((View) detail.findViewById(R.id.mc_video_play)).findViewById(R.id.mediacontroller_allscreen).performClick();
        Intent full = startedBy(detail);
        assertEquals(videoPath(video), full.getStringExtra("VideoPath"));
        FullScreenVideoActivity f = open(FullScreenVideoActivity.class, full);
        f.onBackPressed();
        Intent back = startedBy(f);
        // Back from full screen starts the detail screen again with the same course id.
        assertEquals("2", back.getStringExtra("course_id"));
        CourseVideoInstanceActivity again = course(back).get();
        // The new detail screen loads the same video path.
        waitFor(() -> videoPath(video).equals(videoPath((VideoView) again.findViewById(R.id.surface_view))));
    }

    @Test
    public void missingWalletSetupUnpaidChargesAndRefusedRequestsKeepTheCourseUnbought() {
        // User 2 has no payment phone yet, so a balance payment first sends them to set one.
        Store.Row u = login("2");
        CourseVideoInstanceActivity detail = course(new Intent().putExtra("course_id", "3")).get();
        waitFor(() -> shown(detail, R.id.video_buy_btn));
        detail.findViewById(R.id.video_buy_btn).performClick();
        Intent buyIntent = startedBy(detail);
        BuyCoursePayActivity buy = open(BuyCoursePayActivity.class, buyIntent);
        waitFor(() -> "150".equals(((TextView) buy.findViewById(R.id.priceTv)).getText().toString()));
        buy.setWayToPay(buy.findViewById(R.id.payByOver));
        buy.findViewById(R.id.commitBtn).performClick();
        assertEquals(SetSecretPhoneActivity.class.getName(), startedBy(buy).getComponent().getClassName());
        u.set("pay_tel", "13900000002");
        buy.findViewById(R.id.commitBtn).performClick();
        // With a phone set but still no payment password, the next step is the password setup
        // screen.
        assertEquals(SetPayPasswdActivity.class.getName(), startedBy(buy).getComponent().getClassName());

        buy.setWayToPay(buy.findViewById(R.id.payByWechat));
        buy.findViewById(R.id.commitBtn).performClick();
        Intent ping = startedBy(buy);
        // The charge carries 15000 for a price of 150, which is 150 × 100 in the smallest currency
        // unit.
        assertTrue(ping.getStringExtra("charge").contains("\"amount\":15000"));
        PaymentActivity channel = open(PaymentActivity.class, ping);
        // The payment activity's own result is passed back unchanged; the buy screen reads it as
        // unpaid, and no purchase row is written.
        shadowOf(buy).receiveResult(ping, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.t("course_buys").isEmpty());

        // A success result finishes the buy screen, yet the course shows as being checked until
        // the server holds the purchase.
        shadowOf(buy).receiveResult(ping, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        waitFor(buy::isFinishing);
        shadowOf(detail).receiveResult(buyIntent, shadowOf(buy).getResultCode(), null);
        assertTrue(shown(detail, R.id.ischecking));
        server.store.insert("course_buys", Store.Row.of("uid", "2", "course_id", "3"));
        // Once the purchase row exists, the detail screen shows the video and drops the checking
        // state.
        waitFor(() -> shown(detail, R.id.rl_video) && !shown(detail, R.id.ischecking));

        open(BuyCoursePayActivity.class, buyIntent);
        // Reopening the buy screen for a bought course shows the already-bought toast.
        waitFor(() -> "您已购买该课程".equals(ShadowToast.getTextOfLatestToast()));
        // A changed token on the server makes the app's token stale, and the server refuses it
        // with a login prompt.
        u.set("token", "other");
        open(BuyCoursePayActivity.class, buyIntent);
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        // Sort id 7 has no category on the server.
        sort("7");
        waitFor(() -> ShadowToast.showedToast("分类不存在"));
    }
}
