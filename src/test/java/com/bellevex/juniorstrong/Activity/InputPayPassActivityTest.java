/*
 * Tests paying by password. payer() gives user 1 a balance of 100, a pay phone and the MD5 of
 * 123456, and pay() opens the screen with a type, order number and price 5, then types a password
 * and submits. Each refusal is checked by its toast, and afterwards the balance and course
 * purchases must be unchanged. A double tap must charge only once.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;

import server.Store;

public class InputPayPassActivityTest extends AppTest {

    private Store.Row payer() {
        return login("1").set("balance", "100").set("pay_tel", "13900000001").set("pay_pass", Store.md5("123456"));
    }

    private InputPayPassActivity pay(int type, String orderNumber, String pass) {
        InputPayPassActivity a = open(InputPayPassActivity.class, new Intent().putExtra("WHERE_ABOUTS_TYPE", type)
                .putExtra("orderNumber", orderNumber).putExtra("secretPhone", "13900000001").putExtra("PAY_PRICE", "5"));
        PayPasswordTest.type(a, R.id.et_myinfo_modify, pass);
        a.findViewById(R.id.btn_modify_commit).performClick();
        return a;
    }

    @Test
    public void wrongPasswordShortBalanceAndOldTokenAreRefused() {
        Store.Row u = payer();
        InputPayPassActivity a = pay(2, "1", "");
        PayPasswordTest.toast("支付密码不能为空");
        pay(2, "1", "123457");
        PayPasswordTest.toast("支付密码错误");
        u.set("balance", "98.5");
        a = pay(2, "1", "123456");
        PayPasswordTest.toast("余额不足");
        assertFalse(a.isFinishing());
        u.set("token", "other");
        pay(2, "1", "123456");
        PayPasswordTest.toast("请登录");
        // None of the refused attempts may touch the balance or record a purchase.
        assertEquals("98.5", u.s("balance"));
        assertTrue(server.store.t("course_buys").isEmpty());
    }

    @Test
    public void twoTapsPayOnceAndALostConnectionIsTold() {
        Store.Row u = payer();
        InputPayPassActivity a = open(InputPayPassActivity.class, new Intent().putExtra("WHERE_ABOUTS_TYPE", 3)
                .putExtra("orderNumber", "2").putExtra("PAY_PRICE", "5"));
        PayPasswordTest.type(a, R.id.et_myinfo_modify, "123456");
        // Both taps land before the server answers. A balance of 100 − 5 = 95 shows only one
        // charge, and the settle(1000) lets a late second request arrive before the check.
        BuyGoodsPayActivityTest.tapTwiceBeforeTheAnswer(a.findViewById(R.id.btn_modify_commit), server.store);
        waitFor(a::isFinishing);
        settle(1000);
        assertEquals("95", u.s("balance"));
        server.stop();
        pay(2, "1", "123456");
        PayPasswordTest.toast("网络请求失败，请查看你的网络连接！");
    }
}
