/*
 * Runs the race-fee payment screen against the in-process backend in server.store, with a
 * logged-in user and a sign-up row for race 1 created first. The first test reaches the screen
 * from the race detail screen after a recording is handed back, pays by WeChat and feeds the
 * channel's answer back. That ends in a failure toast, a sign-up that stays unpaid, and a detail
 * screen that still offers the recorder. The second test opens the screen directly, pays with the
 * channel picked when none is chosen, and hands back a success answer, which closes it.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.pingplusplus.android.PaymentActivity;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store.Row;

public class PayRaceActivityTest extends AppTest {

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecordingBeforePayingLeadsToTheFeeWhichStaysUnpaid() throws Exception {
        login("1");
        // The sign-up has to exist before the detail screen loads, so that its button leads to the
        // recorder rather than to the sign-up form.
        Row signup = RaceDetailActivityTest.signUp(server.store, "1");
        ActivityController<RaceDetailActivity> c = RaceDetailActivityTest.detail();
        RaceDetailActivity race = c.get();
        RaceDetailActivityTest.clickWhenReady(race);
        Intent rec = startedBy(race);
        MediaRecorderActivity recorder = open(MediaRecorderActivity.class, rec);
        // The recorder's result only reaches the detail screen through the pause, stop, restart
        // and resume cycle in returnFrom.
        RaceDetailActivityTest.returnFrom(c, rec, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("缴纳比赛费用后即可完成视频上传", shadowOf(ask).getMessage().toString());
        // Agreeing in the dialog that asks for the fee is what starts PayRaceActivity, as the next
        // assertion checks.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent i = startedBy(race);
        assertEquals(PayRaceActivity.class.getName(), i.getComponent().getClassName());

        PayRaceActivity pay = open(PayRaceActivity.class, i);
        // The race name, price and order number come from the server, so the test waits for the
        // name before reading the other two.
        waitFor(() -> text(pay, R.id.nameTv).equals("少年强才艺大赛"));
        assertEquals("￥20", text(pay, R.id.priTv));
        assertEquals(signup.s("order_no"), text(pay, R.id.orderNumTv));
        pay.setWayToPay(pay.findViewById(R.id.payByWechat));
        pay.findViewById(R.id.commitBtn).performClick();
        Intent ping = startedBy(pay);
        PaymentActivity channel = open(PaymentActivity.class, ping);
        // Whatever answer the payment channel gives is passed back unchanged; the failure toast
        // awaited below shows that it is not a success.
        shadowOf(pay).receiveResult(ping, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        JSONObject charge = new JSONObject(ping.getStringExtra("charge"));
        assertEquals("wx", charge.getString("channel"));
        // The charge amount is in cents, so the ¥20 shown on the screen becomes 2000.
        assertEquals(2000, charge.getInt("amount"));
        assertEquals(signup.s("order_no"), charge.getString("order_no"));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment keeps the screen open so the user can try again.
        assertFalse(pay.isFinishing());
        assertEquals("0", signup.s("paid"));
        // A fresh detail screen still sends the unpaid user to the recorder and labels its button
        // "上传作品".
        RaceDetailActivity again = RaceDetailActivityTest.detail().get();
        RaceDetailActivityTest.clickWhenReady(again);
        assertEquals(MediaRecorderActivity.class.getName(), startedBy(again).getComponent().getClassName());
        assertEquals("上传作品", RaceDetailActivityTest.button(again).getText().toString());
    }

    @Test
    public void aPaidAnswerClosesTheScreen() throws Exception {
        login("1");
        RaceDetailActivityTest.signUp(server.store, "1");
        // Opened without the detail screen, the race is given only through the RACE_ITEM_ID extra.
        PayRaceActivity pay = open(PayRaceActivity.class, new Intent().putExtra(RaceDetailActivity.RACE_ITEM_ID, "1"));
        // The order number is empty until the server answers, so paying waits for it.
        waitFor(() -> !text(pay, R.id.orderNumTv).isEmpty());
        pay.findViewById(R.id.commitBtn).performClick();
        Intent ping = startedBy(pay);
        // No payment way was chosen, so the charge carries the alipay channel.
        assertEquals("alipay", new JSONObject(ping.getStringExtra("charge")).getString("channel"));
        // Only RESULT_OK with pay_result "success" counts as paid; it finishes the screen and
        // shows "支付成功".
        shadowOf(pay).receiveResult(ping, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}
