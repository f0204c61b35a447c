// Store and orders: goods {id, pro_name, pro_price, pro_num, pro_detail, pic_url}; orders {order_number, uid, goods_id,
// num, price (total), contacts, phone, address, detail, state "0" unpaid / "1" paid}.
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class ShopApi {
	static final String[] GOODS = {"id", "pro_name", "pro_price", "pro_num", "pro_detail", "pic_url"};

	/** The user's order named by "order_number", or the refusal. */
	static Object own(Req req) {
		Row u = req.user(), o = req.store.first("orders", "order_number", req.param("order_number", ""));
		if (u == null) return req.fail(401, "请先登录");
		if (o == null || !o.s("uid").equals(u.s("id"))) return req.fail(400, "订单不存在");
		return o;
	}

	/** An order with its goods, in the fields the order screens read. */
	static Map<String, Object> order(Req req, Row o) {
		Row g = req.store.get("goods", o.s("goods_id"));
		Map<String, Object> m = o.pick("id", "order_number");
		m.put("pro_id", g.s("id"));
		m.put("pro_name", g.s("pro_name"));
		m.put("pro_price", g.s("pro_price"));
		m.put("pro_img", g.s("pic_url"));
		m.put("pro_detail", g.s("pro_detail"));
		m.put("buy_num", o.s("num"));
		m.put("pay_money", o.s("price"));
		m.put("order_contacts", o.s("contacts"));
		m.put("contacts_phone", o.s("phone"));
		m.put("address", o.s("address"));
		m.put("order_detail", o.s("detail"));
		m.put("pay_state", o.s("state"));
		return m;
	}

	public static void register(BackendServer s) {
		s.route("/port/home_page/product_details", req -> {
			String id = req.param("id");
			List<Object> out = new ArrayList<>();
			for (Row g : req.store.t("goods")) if (id == null || g.s("id").equals(id)) out.add(g.pick(GOODS));
			return out.isEmpty() ? req.fail(id == null ? 204 : 400, id == null ? "暂无商品" : "商品不存在") : req.ok(out);
		});
		s.route("/port/pro_order/order", req -> {
			Row u = req.user(), g = req.store.get("goods", req.param("pro_id", ""));
			int n = req.intParam("buy_num", 0);
			if (u == null) return req.fail(401, "请先登录");
			if (g == null) return req.fail(400, "商品不存在");
			if (n < 1 || n > g.i("pro_num")) return req.fail(400, "库存不足");
			if (req.param("address", "").trim().isEmpty()) return req.fail(400, "请填写收货地址");
			if (req.param("contacts", "").trim().isEmpty()) return req.fail(400, "请填写联系人");
			if (!AccountApi.phone(req.param("phone"))) return req.fail(400, "请填写正确的联系电话");
			Row o = req.store.insert("orders", Row.of("uid", u.s("id"), "goods_id", g.s("id"), "num", n,
					"price", WalletApi.money(g.s("pro_price")).multiply(BigDecimal.valueOf(n)).toPlainString(),
					"contacts", req.param("contacts"), "phone", req.param("phone"), "address", req.param("address"),
					"detail", req.param("detail", ""), "state", "0"));
			o.set("order_number", "pro" + o.s("id") + o.s("created_at"));
			return req.ok("下单成功", List.of(o.pick("order_number")));
		});
		for (String path : new String[]{"/port/pro_order/pay_page", "/port/pro_order/user_order_msg"})
			s.route(path, req -> {
				Object o = own(req);
				return o instanceof Row r ? req.ok(List.of(order(req, r))) : o;
			});
		s.route("/port/pro_order/user_order_list", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请先登录");
			List<Object> out = new ArrayList<>();
			for (Row o : req.store.where("orders", "uid", u.s("id"))) out.add(0, order(req, o));
			List<Object> page = req.page(out, 10);
			return page.isEmpty() ? req.fail(204, "暂无订单") : req.ok(page);
		});
		s.route("/pay/pro_pay/index", req -> {
			Object o = own(req);
			if (!(o instanceof Row r)) return o;
			if (r.s("state").equals("1")) return req.fail(400, "订单已支付");
			return Map.of("id", "ch_" + r.s("order_number"), "object", "charge", "paid", false, "channel", req.param("channel", ""),
					"order_no", r.s("order_number"), "amount", WalletApi.money(r.s("price")).movePointRight(2).intValue(),
					"currency", "cny", "subject", req.store.get("goods", r.s("goods_id")).s("pro_name"));
		});
	}
}
