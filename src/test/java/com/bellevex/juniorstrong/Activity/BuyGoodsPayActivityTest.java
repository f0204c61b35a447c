/*
 * Tests paying an order with BuyGoodsPayActivity, either through the pingplusplus PaymentActivity,
 * whose charge JSON is checked, or from the balance after InputPayPassActivity accepts the pay
 * password. order inserts an order row straight into the store, and tapTwiceBeforeTheAnswer with
 * onePaymentForTwoTaps prove that a double tap starts one payment; BuyGoodsActivityTest reuses the
 * first. The last test checks that the balance path demands a secret phone first and then a pay
 * password.
 */
package com.bellevex.juniorstrong.Activity;

import static com.bellevex.juniorstrong.Activity.BuyGoodsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;

import server.Store;
import server.Store.Row;

public class BuyGoodsPayActivityTest extends AppTest {

    /**
     * Inserts an order for the given number and uid with goods 1, num 2 and price 50, returning
     * the row so tests can read its state after payment.
     */
    static Row order(Store store, String number, String uid, String state) {
        return store.insert("orders", Row.of("order_number", number, "uid", uid, "goods_id", "1", "num", "2", "price", "50",
                "contacts", "张三", "phone", "13900000009", "address", "北京", "detail", "", "state", state));
    }

    /** Two finger taps on the button while the backend has not answered the first (it waits for its store). */
    static void tapTwiceBeforeTheAnswer(View button, Store store) {
        // Both taps and their main-looper work run inside this lock, so whatever the first tap
        // triggers on the backend cannot complete before the second tap is handled.
        synchronized (store) {
            for (int i = 0; i < 2; i++) {
                // Each down and up pair shares one timestamp, so the view sees a quick tap rather
                // than a long press.
                long t = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    // The event goes back to the pool after dispatch and must not be used again.
                    MotionEvent ev = MotionEvent.obtain(t, t, action, 1, 1, 0);
                    button.dispatchTouchEvent(ev);
                    ev.recycle();
                }
                // Idling the main looper after each pair runs the click that the up event posts.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Two taps on the pay button start one payment, and only one: its intent. */
    static Intent onePaymentForTwoTaps(Activity a, Store store) {
        tapTwiceBeforeTheAnswer(a.findViewById(R.id.commitBtn), store);
        // The first started intent is the payment; after settle, assertNull proves no second start
        // followed.
        Intent ping = startedBy(a);
        settle(1000);
        assertNull(shadowOf(a).getNextStartedActivity());
        return ping;
    }

    @Test
    public void aSecondTapBeforeTheChargeComesStartsNoSecondPayment() {
        login("1");
        order(server.store, "P1", "1", "0");
        BuyGoodsPayActivity pay = open(BuyGoodsPayActivity.class, new Intent().putExtra("ORDER_NUMBER", "P1"));
        // The price is awaited because the order details arrive from the server after open.
        waitFor(() -> text(pay, R.id.priTv).equals("￥50"));
        Intent ping = onePaymentForTwoTaps(pay, server.store);
        PaymentActivity channel = open(PaymentActivity.class, ping);
        // Feeding the channel's result back by hand makes the pay screen handle a failed payment,
        // after which a tap must start a payment again.
        shadowOf(pay).receiveResult(ping, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        PayPasswordTest.toast("支付失败");
        tapTwiceBeforeTheAnswer(pay.findViewById(R.id.commitBtn), server.store);
        assertEquals(PaymentActivity.class.getName(), startedBy(pay).getComponent().getClassName());
    }

    @Test
    public void pingppLeavesTheOrderUnpaidAndTheBalancePaysIt() throws Exception {
        // Balance 80 plus a pay phone and a pay password hash let the balance path go straight to
        // the password screen.
        Row u = login("1").set("balance", "80").set("pay_tel", "13900000001").set("pay_pass", Store.md5("123456"));
        Row o = order(server.store, "P1", "1", "0");
        BuyGoodsPayActivity pay = open(BuyGoodsPayActivity.class, new Intent().putExtra("ORDER_NUMBER", "P1"));
        waitFor(() -> text(pay, R.id.priTv).equals("￥50"));
        assertEquals("P1", text(pay, R.id.orderNumTv));
        pay.findViewById(R.id.commitBtn).performClick();
        Intent ping = startedBy(pay);
        JSONObject charge = new JSONObject(ping.getStringExtra("charge"));
        // The amount is in the smallest unit, so 50 becomes 5000, and alipay is used since no
        // channel was picked.
        assertEquals("P1 alipay 5000", charge.getString("order_no") + " " + charge.getString("channel") + " " + charge.getInt("amount"));
        PaymentActivity channel = open(PaymentActivity.class, ping);
        shadowOf(pay).receiveResult(ping, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        PayPasswordTest.toast("支付失败");
        // A failed channel payment must leave state 0.
        assertEquals("0", o.s("state"));

        pay.findViewById(R.id.payByOver).performClick();
        pay.findViewById(R.id.commitBtn).performClick();
        Intent in = startedBy(pay);
        // getIntExtra returns 0 when the extra is missing, so reading 1 proves the pay screen set
        // WHERE_ABOUTS_TYPE.
        assertEquals(1, in.getIntExtra("WHERE_ABOUTS_TYPE", 0));
        InputPayPassActivity pass = open(InputPayPassActivity.class, in);
        PayPasswordTest.type(pass, R.id.et_myinfo_modify, "123456");
        pass.findViewById(R.id.btn_modify_commit).performClick();
        waitFor(pass::isFinishing);
        // Only the result code is passed back, so the result intent is null.
        shadowOf(pay).receiveResult(in, shadowOf(pass).getResultCode(), null);
        waitFor(pay::isFinishing);
        assertEquals("1", o.s("state"));
        // Paying 50 from 80 leaves 30, and the state moves from 0 to 1.
        assertEquals("30", u.s("balance"));
    }

    @Test
    public void theBalanceAsksForTheSecretPhoneThenForThePayPassword() {
        Row u = login("1");
        order(server.store, "P1", "1", "0");
        BuyGoodsPayActivity pay = open(BuyGoodsPayActivity.class, new Intent().putExtra("ORDER_NUMBER", "P1"));
        // nameTv joins the goods name and the row's num 2 as 跳绳×2.
        waitFor(() -> text(pay, R.id.nameTv).equals("跳绳×2"));
        pay.findViewById(R.id.payByOver).performClick();
        pay.findViewById(R.id.commitBtn).performClick();
        // With no pay_tel set, the balance path opens SetSecretPhoneActivity.
        assertEquals(SetSecretPhoneActivity.class.getName(), startedBy(pay).getComponent().getClassName());
        PayPasswordTest.toast("请先设置密保手机");
        // Once pay_tel is in the store, the next tap asks for a pay password instead and passes
        // the phone as SECRET_PHONE.
        u.set("pay_tel", "13900000001");
        pay.findViewById(R.id.commitBtn).performClick();
        Intent set = startedBy(pay);
        assertEquals(SetPayPasswdActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("13900000001", set.getStringExtra("SECRET_PHONE"));
        // The pay screen stays open through both redirects.
        assertFalse(pay.isFinishing());
    }
}
