// Balance and pay password: users.balance (yuan), users.pay_tel, users.pay_pass (MD5); tlbProPay sets orders.state "1"
// (by order_number), tlbFairPay adds course_buys {uid, course_id}; wallet_records {uid, dir "in"/"out", kind, nums, title, addtime}.
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class WalletApi {
	static void record(Req req, Row u, String dir, String kind, String nums, String title) {
		req.store.insert("wallet_records", Row.of("uid", u.s("id"), "dir", dir, "kind", kind, "nums", nums, "title", title, "addtime", Store.now()));
	}

	static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** Takes the amount from the user's balance when the pay password is right: null, or the refusal. */
	static Map<String, Object> pay(Req req, Row u, BigDecimal amount, String kind, String title) {
		if (u.s("pay_pass").isEmpty()) return req.fail(400, "请先设置支付密码");
		if (!u.s("pay_pass").equalsIgnoreCase(Store.md5(req.param("pass", "")))) return req.fail(400, "支付密码错误");
		if (money(u.s("balance")).compareTo(amount) < 0) return req.fail(400, "余额不足");
		u.set("balance", money(u.s("balance")).subtract(amount).toPlainString());
		record(req, u, "out", kind, amount.toPlainString(), title);
		return null;
	}

	static boolean code(Req req, String phone, String key) {
		String code = req.store.sms.get(phone);
		return code != null && code.equals(req.param(key));
	}

	static Map<String, Object> records(Req req, String dir) {
		Row u = req.user();
		if (u == null) return req.fail(401, "请登录");
		List<Object> out = new ArrayList<>();
		for (Row r : req.store.where("wallet_records", "uid", u.s("id")))
			if (r.s("dir").equals(dir)) {
				Map<String, Object> m = r.pick("nums", "title", "addtime");
				m.put("dir", r.s("kind"));
				if (dir.equals("out")) m.put("title", "-" + r.s("nums") + "元");
				out.add(0, m);
			}
		List<Object> page = req.page(out, 10);
		return page.isEmpty() ? req.fail(204, "暂无更多记录") : req.ok(page);
	}

	public static void register(BackendServer s) {
		s.route("/port/balance_paid/issetEncrypted", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			boolean set = !u.s("pay_tel").isEmpty();
			return req.ok(set ? "已设置密保手机" : "请先设置密保手机", Map.of("state", set ? "1" : "0", "tel", u.s("pay_tel")));
		});
		s.route("/port/balance_paid/issetpwd", req -> {
			Row u = req.user();
			return u == null ? req.fail(401, "请登录") : req.ok(u.s("pay_pass").isEmpty() ? "0" : "1");
		});
		s.route("/port/balance_paid/get_Message", req -> {
			if (req.user() == null) return req.fail(401, "请登录");
			if (!AccountApi.phone(req.param("tel"))) return req.fail(400, "手机号格式不正确");
			req.store.sendSms(req.param("tel"));
			return req.ok("验证码已发送", null);
		});
		s.route("/port/balance_paid/binding", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			if (!code(req, req.param("telnumber", ""), "vift")) return req.fail(400, "验证码错误");
			u.set("pay_tel", req.param("telnumber"));
			return req.ok("密保手机设置成功", null);
		});
		s.route("/port/balance_paid/get_Vift", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			if (u.s("pay_tel").isEmpty()) return req.fail(400, "请先设置密保手机");
			req.store.sendSms(u.s("pay_tel"));
			return req.ok("验证码已发送", null);
		});
		s.route("/port/balance_paid/setPassword", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			if (!code(req, u.s("pay_tel"), "vift")) return req.fail(400, "验证码错误");
			if (!req.param("pass", "").matches("\\d{6}")) return req.fail(400, "请输入六位数字支付密码");
			u.set("pay_pass", Store.md5(req.param("pass")));
			return req.ok("支付密码设置成功", null);
		});
		s.route("/port/balance_paid/updatePassword", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			if (u.s("pay_pass").isEmpty()) return req.fail(400, "请先设置支付密码");
			if (!u.s("pay_pass").equalsIgnoreCase(Store.md5(req.param("pwd", "")))) return req.fail(400, "原支付密码错误");
			if (!req.param("pass", "").matches("\\d{6}")) return req.fail(400, "请输入六位数字支付密码");
			u.set("pay_pass", Store.md5(req.param("pass")));
			return req.ok("支付密码修改成功", null);
		});
		s.route("/port/balance_paid/tlbProPay", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row o = req.store.first("orders", "order_number", req.param("number", ""));
			if (o == null || !o.s("uid").equals(u.s("id"))) return req.fail(400, "订单不存在");
			if (o.s("state").equals("1")) return req.fail(400, "订单已支付");
			Map<String, Object> refused = pay(req, u, money(o.s("price")), "商品", o.s("order_number"));
			if (refused != null) return refused;
			o.set("state", "1");
			return req.ok("支付成功", null);
		});
		s.route("/port/balance_paid/tlbFairPay", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row c = req.store.get("courses", req.param("id", ""));
			if (c == null) return req.fail(400, "课程不存在");
			for (Row b : req.store.where("course_buys", "uid", u.s("id")))
				if (b.s("course_id").equals(c.s("id"))) return req.fail(400, "您已购买该课程");
			Map<String, Object> refused = pay(req, u, money(c.s("price")), "课程", c.s("name"));
			if (refused != null) return refused;
			req.store.insert("course_buys", Row.of("uid", u.s("id"), "course_id", c.s("id")));
			return req.ok("支付成功", null);
		});
		s.route("/port/balance_paid/tlbRedPay", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row to = req.store.get("users", req.param("id", ""));
			BigDecimal num = money(req.param("num", ""));
			if (to == null || num.signum() <= 0) return req.fail(400, "无效请求");
			Map<String, Object> refused = pay(req, u, num, "红包", to.s("nichen"));
			if (refused != null) return refused;
			to.set("balance", money(to.s("balance")).add(num).toPlainString());
			record(req, to, "in", "红包", num.toPlainString(), "来自" + u.s("nichen") + "的红包");
			return req.ok("红包已发出", null);
		});
		s.route("/pay/red", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row to = req.store.get("users", req.param("uid", ""));
			BigDecimal money = money(req.param("money", ""));
			if (to == null || money.signum() <= 0) return req.fail(400, "无效请求");
			Row o = req.store.insert("red_orders", Row.of("uid", u.s("id"), "to_uid", to.s("id"), "money", money.toPlainString(),
					"channel", req.param("channel", ""), "state", "0"));
			o.set("order_number", "red" + o.s("id") + o.s("created_at"));
			return Map.of("id", "ch_" + o.s("order_number"), "object", "charge", "order_no", o.s("order_number"), "channel", o.s("channel"),
					"amount", money.movePointRight(2).intValue(), "currency", "cny", "paid", false);
		});
		s.route("/port/wealth/incomeRecord", req -> records(req, "in"));
		s.route("/port/wealth/paidRecord", req -> records(req, "out"));
	}
}
