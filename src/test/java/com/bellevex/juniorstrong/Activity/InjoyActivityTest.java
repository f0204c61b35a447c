/*
 * Tests the event flow from end to end. It covers the event list with search and paging, the event
 * detail whose button texts follow the user's entry state, the entry form, and the fee payment
 * through PaymentActivity, whose result is fed back by hand. Helpers wait for list counts or
 * button texts, and dragUp simulates a pull-up; other tests in the package use dragUp too.
 * Failures such as a stopped backend, a replaced token or a duplicate entry are checked through
 * toasts.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.pingplusplus.android.PaymentActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class InjoyActivityTest extends AppTest {

    /**
     * Waits until the adapter reports exactly count rows, so a caller both waits for a load and
     * asserts its size.
     */
    private static ListView list(InjoyActivity a, int count) {
        ListView list = (ListView) a.findViewById(R.id.lv_bangcityselect_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls to the last row and lets layout run. It then sends down at y 400, move to y 100 and
     * up on the refresh layout, an upward drag of 300 pixels. Afterwards it idles the main looper
     * for 1500 ms so that work posted in that window runs.
     */
    static void dragUp(Activity a, ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /**
     * Opens an event's detail and waits until the apply button shows the expected text, the sign
     * that the entry state has loaded.
     */
    private static NextToApplyActivity state(String id, String shows) {
        NextToApplyActivity n = open(NextToApplyActivity.class, new Intent().putExtra("id", id).putExtra("name_title", "夏令营篮球训练"));
        waitFor(() -> shows.equals(text(n, R.id.btn_apply)));
        return n;
    }

    @Test
    public void anEventIsFoundEnteredAndItsFeeLeftUnpaid() throws Exception {
        login("1");
        InjoyActivity a = open(InjoyActivity.class);
        ListView list = list(a, 2);
        // Both seeded events show; only the start of the deadline text is checked.
        assertTrue(texts(list).contains("报名截止日期：20"));
        ((TextView) a.findViewById(R.id.etSearch)).setText("夏令营");
        list(a, 1).performItemClick(null, 0, 0);
        Intent next = startedBy(a);
        assertEquals("2", next.getStringExtra("id"));
        NextToApplyActivity n = open(NextToApplyActivity.class, next);
        waitFor(() -> "去报名".equals(text(n, R.id.btn_apply)));
        assertEquals("未报名", text(n, R.id.btn_title_right));
        String page = page((WebView) n.findViewById(R.id.Toweb));
        assertTrue(page.contains("亲子运动会") && page.contains("夏令营篮球训练"));
        n.findViewById(R.id.btn_apply).performClick();
        Intent enter = startedBy(n);

        EnterNameForActivity e = open(EnterNameForActivity.class, enter);
        assertEquals("¥ 50", text(e, R.id.et6));
        e.findViewById(R.id.btn_apply).performClick();
        // Submitting with the required fields empty is refused with a toast before anything is
        // sent.
        assertEquals("带*的内容不能为空！", ShadowToast.getTextOfLatestToast());
        int[] ids = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
        String[] values = {"王小明", "8", "13800000001", "北京市海淀区"};
        for (int i = 0; i < 4; i++) PayPasswordTest.type(e, ids[i], values[i]);
        e.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // The confirm dialog repeats the event name and fee before payment.
        assertTrue(texts(d.getWindow().getDecorView()).contains("活动名称：夏令营篮球训练\n活动费用： ¥ 50"));
        withText(d.getWindow().getDecorView(), "去交费").performClick();
        Intent payIntent = startedBy(e);
        // The entry is already stored on the server once the user chooses to pay, before any
        // payment.
        Store.Row entry = server.store.first("activity_users", "uid", "1");
        assertEquals("2", entry.s("act_id"));
        assertEquals("王小明", entry.s("name"));

        PayCostActivity p = open(PayCostActivity.class, payIntent);
        assertEquals("¥ 50", text(p, R.id.activity_cost));
        p.findViewById(R.id.commitBtn).performClick();
        Intent ping = startedBy(p);
        // The fee of 50 is sent in cents: 50 × 100 = 5000.
        assertTrue(ping.getStringExtra("charge").contains("\"amount\":5000"));
        PaymentActivity channel = open(PaymentActivity.class, ping);
        // The payment activity's result is handed back by hand. It reports failure, so the entry's
        // paid flag stays 0.
        shadowOf(p).receiveResult(ping, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", entry.s("paid"));
        // When the entry form returns cancelled, the detail must reload and now show the unpaid
        // state.
        shadowOf(n).receiveResult(enter, Activity.RESULT_CANCELED, null);
        waitFor(() -> "去交费".equals(text(n, R.id.btn_apply)));
        assertEquals("未缴费", text(n, R.id.btn_title_right));
    }

    @Test
    public void aSecondTapOnTheFeeBeforeTheChargeComesStartsNoSecondPayment() {
        login("1");
        server.store.insert("activity_users", Store.Row.of("uid", "1", "act_id", "2", "paid", "0"));
        PayCostActivity p = open(PayCostActivity.class, new Intent().putExtra("activity_cost", "50").putExtra("id", "2")
                .putExtra("activity_title", "夏令营篮球训练"));
        // The shared helper taps twice before the charge arrives and returns the single payment
        // intent.
        Intent ping = BuyGoodsPayActivityTest.onePaymentForTwoTaps(p, server.store);
        assertTrue(ping.getStringExtra("charge").contains("\"amount\":5000"));
    }

    @Test
    public void moreEventsLoadUntilNoneAreLeftAndASearchCanFindNothing() {
        // Fifteen added events plus the two seeded ones make 17. The first load shows 15, one
        // pull-up brings the other 2, and a second pull-up finds none and toasts.
        for (int i = 0; i < 15; i++)
            server.store.insert("activities", Store.Row.of("name", "周末亲子跑" + i, "pic", "", "end_at", "1893456000", "jump_url", ""));
        InjoyActivity a = open(InjoyActivity.class);
        ListView list = list(a, 15);
        dragUp(a, list);
        list(a, 17);
        dragUp(a, list);
        waitFor(() -> "暂无更多活动".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(17, list.getAdapter().getCount());
        ((TextView) a.findViewById(R.id.etSearch)).setText("没有的活动");
        waitFor(() -> "没有找到相关活动".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aPaidEntryIsCompleteAndRefusedEntriesToast() {
        Store.Row u = login("1");
        // With a paid entry, the detail shows the entry as complete and a second entry for the
        // event is refused.
        server.store.insert("activity_users", Store.Row.of("uid", "1", "act_id", "2", "name", "王小明", "paid", "1"));
        assertEquals("已报名", text(state("2", "报名已完成"), R.id.btn_title_right));
        EnterNameForActivity e = open(EnterNameForActivity.class, new Intent().putExtra("id", "2"));
        for (int id : new int[]{R.id.et1, R.id.et2, R.id.et3, R.id.et4}) PayPasswordTest.type(e, id, "1");
        e.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
        // After the token is replaced, both the form and the detail must ask for login. Resetting
        // the toasts first proves the second toast comes from the detail.
        u.set("token", "other");
        e.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        state("2", "我要报名");
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedLoadIsAskedAgainAndQuickTypingShowsOnlyTheLastSearch() throws Exception {
        // Eighteen added events plus two seeded ones make 20. A 15-row first load plus one pull-up
        // of 5 reaches 20.
        for (int i = 0; i < 18; i++)
            server.store.insert("activities", Store.Row.of("name", "周末亲子跑" + i, "pic", "", "end_at", "1893456000", "jump_url", ""));
        // The first load fails with the backend down and shows exactly one toast; the server is
        // then restarted with its data.
        server.stop();
        InjoyActivity a = open(InjoyActivity.class);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        MessageCenterActivityTest.restart(server);
        TextView search = (TextView) a.findViewById(R.id.etSearch);
        search.setText("周末");
        shadowOf(Looper.getMainLooper()).idle();
        // The last two searches are typed with no idling between them. Only the last search's
        // single result may show, even after waiting a further second for late answers.
        search.setText("夏令");
        search.setText("夏令营");
        ListView list = list(a, 1);
        settle(1000);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("2", startedBy(a).getStringExtra("id"));

        search.setText("");
        list(a, 15);
        // A failed pull-up shows the second toast. After the restart the same page is asked for
        // again, and the remaining rows load.
        server.stop();
        dragUp(a, list);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        MessageCenterActivityTest.restart(server);
        dragUp(a, list);
        list(a, 20);
    }
}
