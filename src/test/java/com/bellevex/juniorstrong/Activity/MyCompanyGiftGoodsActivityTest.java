/*
 * Robolectric tests for company 1's gift buying: the market grid, the buy screen's counts and
 * price, and placing an order only as the company's user. They also cover the payment screen
 * building a Ping++ charge and handling its answer, and the gift store, which lists stock or, when
 * there is none, offers the market. Orders, stock and state are read from the server store, and
 * payment results are passed back by hand with receiveResult.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store.Row;

public class MyCompanyGiftGoodsActivityTest extends AppTest {

    /**
     * Opens the screen with the given cid extra.
     */
    private static <T extends Activity> T company(Class<T> type, String cid) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("cid", cid));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aGiftIsOrderedAndItsPaymentGoesToPingppAndStaysUnpaid() {
        login("2");
        MyCompanyGiftGoodsActivity goods = company(MyCompanyGiftGoodsActivity.class, "1");
        GridView grid = goods.findViewById(R.id.goodsGrid);
        waitFor(() -> grid.getAdapter() != null && texts(grid).startsWith("鲜花\n￥1元\n奖杯\n￥10元\n"));
        grid.performItemClick(null, 1, 1);
        MyCompanyBuyGiftActivity buy = open(MyCompanyBuyGiftActivity.class, startedBy(goods));
        assertEquals("奖杯", text(buy, R.id.goodsNameTv));
        assertEquals("10童乐币", text(buy, R.id.tv11));
        // The count starts at its lowest value, so cutting is refused with a toast.
        buy.findViewById(R.id.cutBuyNum).performClick();
        assertEquals("不能再少啦~", ShadowToast.getTextOfLatestToast());
        buy.findViewById(R.id.addBuyNum).performClick();
        // One tap up gives 101 at 10 each, so 1010.00.
        assertEquals("￥1010.00", text(buy, R.id.finalPriceTv));
        buy.findViewById(R.id.buyGoodsBtn).performClick();
        waitFor(() -> "这不是您的企业".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.t("gift_orders").isEmpty());

        login("31");
        buy.findViewById(R.id.buyGoodsBtn).performClick();
        Intent payIntent = startedBy(buy);
        Row order = server.store.first("gift_orders", "order_number", payIntent.getStringExtra("order_number"));
        assertEquals("101", order.s("num"));
        assertEquals("1010.00", order.s("price"));
        MyCompanyBuyGiftPayActivity pay = open(MyCompanyBuyGiftPayActivity.class, payIntent);
        waitFor(() -> text(pay, R.id.priTv).equals("￥1010.00"));
        assertEquals("奖杯", text(pay, R.id.nameTv));
        assertEquals(order.s("order_number"), text(pay, R.id.orderNumTv));
        pay.findViewById(R.id.payByWechat).performClick();
        pay.findViewById(R.id.commitBtn).performClick();
        Intent charge = startedBy(pay);
        // The charge JSON carries the order number, the amount in cents (1010.00 gives 101000) and
        // channel "wx" after choosing WeChat.
        assertTrue(charge.getStringExtra("charge").contains("\"order_no\":\"" + order.s("order_number") + "\""));
        assertTrue(charge.getStringExtra("charge").contains("\"amount\":101000"));
        assertTrue(charge.getStringExtra("charge").contains("\"channel\":\"wx\""));
        PaymentActivity ping = open(PaymentActivity.class, charge);
        // PaymentActivity's own result is handed back; the payment screen reports "支付失败", stays
        // open and leaves the order in state "0".
        shadowOf(pay).receiveResult(charge, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals("0", order.s("state"));
    }

    @Test
    public void theGiftStoreShowsTheStockOrOffersTheMarket() {
        login("31");
        MyCompanyGiftStoreActivity store = company(MyCompanyGiftStoreActivity.class, "1");
        ListView lv = store.findViewById(R.id.lv);
        // Company 1's stock lists each gift with wealth, heat and stock: 鲜花 1/1/20 and 奖杯 10/10/5.
        waitFor(() -> lv.getAdapter() != null && texts(lv).equals("鲜花\n财富 \n1\n  热度 \n1\n库存 \n20\n奖杯\n财富 \n10\n  热度 \n10\n库存 \n5\n"));

        login("2");
        MyCompanyGiftStoreActivity empty = company(MyCompanyGiftStoreActivity.class, "2");
        // Company 2 has no stock, so a dialog offers the market; OK opens it with cid "2" and
        // finishes the store screen.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("库存中没有礼物,前往礼物商城购买。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent market = startedBy(empty);
        assertEquals(MyCompanyGiftGoodsActivity.class.getName(), market.getComponent().getClassName());
        assertEquals("2", market.getStringExtra("cid"));
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aLongCountIsCutToNineDigitsAndALostConnectionIsTold() {
        login("31");
        MyCompanyGiftGoodsActivity goods = company(MyCompanyGiftGoodsActivity.class, "1");
        GridView grid = goods.findViewById(R.id.goodsGrid);
        waitFor(() -> grid.getAdapter() != null && texts(grid).startsWith("鲜花\n"));
        grid.performItemClick(null, 0, 0);
        MyCompanyBuyGiftActivity buy = open(MyCompanyBuyGiftActivity.class, startedBy(goods));
        ((EditText) buy.findViewById(R.id.buyNumTv)).setText("12345678901");
        assertEquals("共123456789件商品", text(buy, R.id.botBuyNumTv));
        // With the server stopped, buying shows the timeout toast and starts nothing.
        server.stop();
        buy.findViewById(R.id.buyGoodsBtn).performClick();
        waitFor(() -> "连接超时，请检查你的网络！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void payingTakesOneTapUntilThePaymentAnswersOrItsRequestFails() {
        login("31");
        server.store.insert("gift_orders", Row.of("uid", "31", "cid", "1", "gift_id", "2", "num", 100, "price", "1000.00",
                "state", "0", "order_number", "gift-order-1"));
        MyCompanyBuyGiftPayActivity pay = open(MyCompanyBuyGiftPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCompanyBuyGiftPayActivity.class).putExtra("order_number", "gift-order-1"));
        waitFor(() -> text(pay, R.id.priTv).equals("￥1000.00"));
        View submit = pay.findViewById(R.id.commitBtn);
        touch(pay, submit, 0);
        touch(pay, submit, 0);
        Intent charge = startedBy(pay);
        settle(500);
        assertNull(shadowOf(pay).getNextStartedActivity());
        PaymentActivity ping = open(PaymentActivity.class, charge);
        shadowOf(pay).receiveResult(charge, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Toast counts are taken relative to this baseline, since earlier toasts remain counted.
        int toasts = ShadowToast.shownToastCount();
        server.stop();
        touch(pay, submit, 0);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        pay.findViewById(R.id.payByWechat).performClick();
        touch(pay, submit, 0);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
    }

    @Test
    public void theGiftStoreShownAgainIsEmptiedUntilItsNewAnswer() {
        login("31");
        ActivityController<MyCompanyGiftStoreActivity> c = Robolectric.buildActivity(MyCompanyGiftStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCompanyGiftStoreActivity.class).putExtra("cid", "1")).setup();
        ListView lv = c.get().findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null && texts(lv).startsWith("鲜花\n"));
        View row = lv.getChildAt(0);
        server.stop();
        c.pause().stop().restart().resume();
        touch(c.get(), row, 0);
        assertEquals(0, lv.getChildCount());
    }
}
