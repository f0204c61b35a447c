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
        a.findViewById(R.id.redPaperCount2).performClick();
        assertEquals("￥5.00", ((TextView) a.findViewById(R.id.redPaperCountTv)).getText().toString());
        a.findViewById(R.id.payByWechat).performClick();
        a.findViewById(R.id.commitBtn).performClick();
        Intent charge = startedBy(a);
        String json = charge.getStringExtra("charge");
        assertTrue(json, json.contains("\"amount\":500") && json.contains("\"channel\":\"wx\""));
        Store.Row order = server.store.t("red_orders").get(0);
        assertEquals("1 2 5 0", order.s("uid") + " " + order.s("to_uid") + " " + order.s("money") + " " + order.s("state"));
        shadowOf(a).receiveResult(charge, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
