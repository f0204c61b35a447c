/*
 * Checks the red packet screen for sending money from user 1 to user 2. A chosen amount and WeChat
 * build a charge and an unpaid red_orders row. A "fail" answer, or a lost server, toasts "支付失败".
 * Paying from the balance goes through InputPayPassActivity, and only the right password moves
 * money.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class RedPaperActivityTest extends AppTest {

    @Test
    public void aChosenRedPacketGoesToPingppUnpaid() {
        Store.Row u = login("1");
        RedPaperActivity a = open(RedPaperActivity.class, new Intent().putExtra("token", u.s("token"))
                .putExtra("uid", "2").putExtra("targetName", "小红"));
        // The second amount option is ¥5.00, which the charge carries as 500 cents with the wx
        // channel.
        a.findViewById(R.id.redPaperCount2).performClick();
        assertEquals("￥5.00", ((TextView) a.findViewById(R.id.redPaperCountTv)).getText().toString());
        a.findViewById(R.id.payByWechat).performClick();
        a.findViewById(R.id.commitBtn).performClick();
        Intent charge = startedBy(a);
        String json = charge.getStringExtra("charge");
        assertTrue(json, json.contains("\"amount\":500") && json.contains("\"channel\":\"wx\""));
        Store.Row order = server.store.t("red_orders").get(0);
        // The order row records sender, receiver, amount and state 0 before any payment answer.
        assertEquals("1 2 5 0", order.s("uid") + " " + order.s("to_uid") + " " + order.s("money") + " " + order.s("state"));
        // RESULT_OK alone is not success; a pay_result of "fail" gives the failure toast.
        shadowOf(a).receiveResult(charge, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void twoTapsSendOneRedPacketAndALostConnectionSaysThePaymentFailed() {
        Store.Row u = login("1");
        RedPaperActivity a = open(RedPaperActivity.class, new Intent().putExtra("token", u.s("token"))
                .putExtra("uid", "2").putExtra("targetName", "小红"));
        // The shared helper taps pay twice and returns the one charge started; only one order row
        // may result.
        Intent charge = BuyGoodsPayActivityTest.onePaymentForTwoTaps(a, server.store);
        assertEquals(1, server.store.t("red_orders").size());
        shadowOf(a).receiveResult(charge, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        PayPasswordTest.toast("支付失败");
        server.stop();
        // With the server stopped, a new commit also ends in "支付失败".
        a.findViewById(R.id.commitBtn).performClick();
        PayPasswordTest.toast("支付失败");
    }

    @Test
    public void aRedPacketFromTheBalanceNeedsTheRightPayPassword() {
        // The balance is set to 100 and the pay password is stored as its MD5 hash, the form the
        // backend checks against.
        Store.Row u = login("1").set("balance", "100").set("pay_pass", Store.md5("123456"));
        RedPaperActivity a = open(RedPaperActivity.class, new Intent().putExtra("token", u.s("token"))
                .putExtra("uid", "2").putExtra("targetName", "小红"));
        a.findViewById(R.id.redPaperCount3).performClick();
        a.findViewById(R.id.payByOver).performClick();
        a.findViewById(R.id.commitBtn).performClick();
        Intent request = startedBy(a);
        // Paying from the balance starts the password screen with WHERE_ABOUTS_TYPE 3.
        assertEquals(3, request.getIntExtra("WHERE_ABOUTS_TYPE", 0));
        InputPayPassActivity pass = open(InputPayPassActivity.class, request);
        PayPasswordTest.type(pass, R.id.et_myinfo_modify, "654321");
        pass.findViewById(R.id.btn_modify_commit).performClick();
        // A wrong password leaves the balance at 100.
        PayPasswordTest.toast("支付密码错误");
        assertEquals("100", u.s("balance"));
        PayPasswordTest.type(pass, R.id.et_myinfo_modify, "123456");
        pass.findViewById(R.id.btn_modify_commit).performClick();
        waitFor(pass::isFinishing);
        // Only the password screen's result code is handed back. The red packet screen finishes
        // and the sender's balance drops from 100 to 90, so the third option is 10.
        shadowOf(a).receiveResult(request, shadowOf(pass).getResultCode(), null);
        assertTrue(a.isFinishing());
        assertEquals("90 60", u.s("balance") + " " + server.store.get("users", "2").s("balance"));
        assertEquals("来自小明的红包", server.store.first("wallet_records", "uid", "2").s("title"));
    }
}
