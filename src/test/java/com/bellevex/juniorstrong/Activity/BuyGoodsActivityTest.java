/*
 * Tests the goods purchase path: ChildStoresActivity lists a good, StoresGoodsDetail shows it, and
 * BuyGoodsActivity sets the count and address and places the order, which starts both the pay
 * screen and the order detail. The helpers text and address read and fill TextViews, and text is
 * reused by BuyGoodsPayActivityTest. The other tests check that each refusal leaves the orders
 * table empty, that two fast taps create one order, and that a stopped server shows the network
 * failure toast.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.junit.Test;

import server.Store.Row;

public class BuyGoodsActivityTest extends AppTest {

    /**
     * Returns the TextView's text as a String; callers pair it with waitFor because screens fill
     * in only after the server answers.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fills et1, et2 and et3 in that order with address, contacts and phone, so the argument order
     * must match these ids.
     */
    private static void address(Activity a, String address, String contacts, String phone) {
        ((TextView) a.findViewById(R.id.et1)).setText(address);
        ((TextView) a.findViewById(R.id.et2)).setText(contacts);
        ((TextView) a.findViewById(R.id.et3)).setText(phone);
    }

    @Test
    public void aGoodIsBrowsedAndOrdered() {
        login("1");
        ChildStoresActivity stores = open(ChildStoresActivity.class);
        ListView lv = (ListView) stores.findViewById(R.id.lv_stores_goods);
        // Waiting for exactly one row relies on the store holding a single good.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // The row shows name then price; the expected string includes the trailing newline that
        // texts produces.
        assertEquals("跳绳\n¥ 25\n", texts(lv.getAdapter().getView(0, null, lv)));
        // Clicking position 0 makes the store list start the detail screen, whose intent startedBy
        // hands to open.
        lv.performItemClick(null, 0, 0);
        StoresGoodsDetail detail = open(StoresGoodsDetail.class, startedBy(stores));
        waitFor(() -> text(detail, R.id.detailTv).equals("儿童计数跳绳"));
        assertEquals("跳绳", text(detail, R.id.goodsDetTv));
        detail.findViewById(R.id.buyBtn).performClick();
        BuyGoodsActivity buy = open(BuyGoodsActivity.class, startedBy(detail));
        buy.findViewById(R.id.addBuyNum).performClick();
        // The count starts at 1 and one tap brings it to 2, so 2 × 25 gives ￥50.0.
        assertEquals("￥50.0", text(buy, R.id.finalPriceTv));
        address(buy, "北京市朝阳区", "张三", "13900000009");
        buy.findViewById(R.id.buyGoodsBtn).performClick();
        // The first intent taken must be BuyGoodsPayActivity and the second
        // MyOrderFormDetailActivity, so swapping the two declarations breaks the asserts.
        Intent pay = startedBy(buy), shown = startedBy(buy);
        assertEquals(MyOrderFormDetailActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(BuyGoodsPayActivity.class.getName(), pay.getComponent().getClassName());
        Row o = server.store.first("orders", "uid", "1");
        assertEquals(o.s("order_number"), pay.getStringExtra("ORDER_NUMBER"));
        // The stored row holds num 2, price 50, state 0 and the address, so price is the total
        // rather than the unit 25.
        assertEquals("2 50 0 北京市朝阳区", o.s("num") + " " + o.s("price") + " " + o.s("state") + " " + o.s("address"));
        MyOrderFormDetailActivity d = open(MyOrderFormDetailActivity.class, shown);
        waitFor(() -> text(d, R.id.bottomBtn).equals("去付款"));
        assertEquals("合计 ￥50", text(d, R.id.totalPriTv));
    }

    @Test
    public void theCountTheLoginTheAddressAndTheTokenAreChecked() {
        // Stock of 2 caps the count, so the second tap on add meets the upper-limit toast.
        server.store.get("goods", "1").set("pro_num", "2");
        BuyGoodsActivity buy = open(BuyGoodsActivity.class,
                new Intent().putExtra("GOODS_DETAIL", new String[]{"1", "跳绳", "2", "25", "儿童计数跳绳", ""}));
        // The count starts at 1, so cutting is refused, the first add reaches 2 and the second add
        // is refused.
        buy.findViewById(R.id.cutBuyNum).performClick();
        PayPasswordTest.toast("不能再少啦~");
        buy.findViewById(R.id.addBuyNum).performClick();
        buy.findViewById(R.id.addBuyNum).performClick();
        PayPasswordTest.toast("不能再多啦~");
        assertEquals("共2件商品", text(buy, R.id.botBuyNumTv));
        // Before login the button only opens ActivityLogin.
        buy.findViewById(R.id.buyGoodsBtn).performClick();
        PayPasswordTest.toast("请先登录！");
        assertEquals(ActivityLogin.class.getName(), startedBy(buy).getComponent().getClassName());
        login("1");
        // An address of a single space is refused like an empty one.
        address(buy, " ", "张三", "13900000009");
        buy.findViewById(R.id.buyGoodsBtn).performClick();
        PayPasswordTest.toast("请填写收货地址");
        // Stock lowered in the server store to 1, below the chosen 2, so the order is answered
        // with 库存不足.
        server.store.get("goods", "1").set("pro_num", "1");
        address(buy, "北京", "张三", "13900000009");
        buy.findViewById(R.id.buyGoodsBtn).performClick();
        PayPasswordTest.toast("库存不足");
        // A token the server does not know makes the order request answer as logged out.
        UserInfo.sharedUserInfo().setToken("stale");
        buy.findViewById(R.id.buyGoodsBtn).performClick();
        PayPasswordTest.toast("请先登录");
        // None of these refusals may leave an order row.
        assertTrue(server.store.t("orders").isEmpty());
    }

    @Test
    public void twoTapsOrderOnceAndALostConnectionIsTold() {
        login("1");
        Intent goods = new Intent().putExtra("GOODS_DETAIL", new String[]{"1", "跳绳", "2", "25", "儿童计数跳绳", ""});
        BuyGoodsActivity buy = open(BuyGoodsActivity.class, goods);
        address(buy, "北京", "张三", "13900000009");
        // Both taps happen while the store is locked, so the first cannot be answered before the
        // second; the two startedBy calls then drain the pay and detail intents.
        BuyGoodsPayActivityTest.tapTwiceBeforeTheAnswer(buy.findViewById(R.id.buyGoodsBtn), server.store);
        startedBy(buy);
        startedBy(buy);
        // settle gives any late second request time to land before the single order is counted.
        settle(1000);
        assertEquals(1, server.store.t("orders").size());

        // With the server stopped the detail screen fails to load, and its buy button must start
        // nothing.
        server.stop();
        StoresGoodsDetail detail = open(StoresGoodsDetail.class, new Intent().putExtra("GOODS_ID", "1"));
        PayPasswordTest.toast("网络请求失败，请查看你的网络连接！");
        detail.findViewById(R.id.buyBtn).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        // A fresh BuyGoodsActivity with the same intent must show the same failure toast when
        // ordering offline.
        buy = open(BuyGoodsActivity.class, goods);
        address(buy, "北京", "张三", "13900000009");
        buy.findViewById(R.id.buyGoodsBtn).performClick();
        PayPasswordTest.toast("网络请求失败，请查看你的网络连接！");
    }
}
