/*
 * Robolectric tests of the order list and order detail for user 1. Three orders are seeded, and
 * only user 1's two are expected in the list, each showing its state. The unpaid one is opened,
 * its detail is checked, and its pay button must start the pay screen with the order number. A
 * second test opens a detail while the server is stopped and checks that the buy-again tap starts
 * nothing.
 */
package com.bellevex.juniorstrong.Activity;

import static com.bellevex.juniorstrong.Activity.BuyGoodsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;

public class MyOrderFormActivityTest extends AppTest {

    @Test
    public void myOrdersShowTheirStateAndAnUnpaidOneIsPaidFromItsDetail() {
        login("1");
        // Judging by the list, an order with "1" as its second argument belongs to user 1, and a
        // last argument of "0" shows as 未付款 while "1" shows as 已支付; P3 is for another user and
        // must not appear.
        BuyGoodsPayActivityTest.order(server.store, "P1", "1", "0");
        BuyGoodsPayActivityTest.order(server.store, "P2", "1", "1");
        BuyGoodsPayActivityTest.order(server.store, "P3", "2", "0");
        MyOrderFormActivity a = open(MyOrderFormActivity.class);
        ListView lv = (ListView) a.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        // P2 (paid) is in row 0 and P1 (unpaid) is in row 1.
        assertEquals("跳绳\n总价：￥50\n状态：已支付\n", texts(lv.getAdapter().getView(0, null, lv)));
        assertEquals("跳绳\n总价：￥50\n状态：未付款\n", texts(lv.getAdapter().getView(1, null, lv)));
        lv.performItemClick(null, 1, 1);
        MyOrderFormDetailActivity d = open(MyOrderFormDetailActivity.class, startedBy(a));
        // The bottom button reads 去付款 only once the unpaid order's detail has loaded.
        waitFor(() -> text(d, R.id.bottomBtn).equals("去付款"));
        assertTrue(texts(d.getWindow().getDecorView()).contains("订单号：P1\n联系人：张三\n联系电话：13900000009\n备注：未填写\n地址：北京\n"));
        d.findViewById(R.id.bottomBtn).performClick();
        Intent pay = startedBy(d);
        assertEquals(BuyGoodsPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("P1", pay.getStringExtra("ORDER_NUMBER"));
    }

    @Test
    public void buyingAgainBeforeTheOrderHasComeDoesNothing() {
        login("1");
        server.stop();
        // With the server stopped, the detail for P1 never loads its order.
        MyOrderFormDetailActivity d = open(MyOrderFormDetailActivity.class, new Intent().putExtra("ORDER_NUMBER", "P1"));
        // The failure toast is awaited and cleared, so the order request has finished before
        // buying again is tried.
        PayPasswordTest.toast("网络请求失败，请查看你的网络连接！");
        d.findViewById(R.id.wantBuyAgainTv).performClick();
        // With no order loaded, the buy-again tap must start no screen.
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
