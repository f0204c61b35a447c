// Gift packages (table "packages"; state "1" = sent by its company); "package_users" rows (package_id, uid) mark packages a user has opened;
// "package_gifts" rows (package_id, gift_id, num left) are what a package holds; "gift_records" (uid, package_id, gift_id) what users took.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class GiftApi {
	static List<Object> current(Req req, Row u, boolean all) {
		List<Object> out = new ArrayList<>();
		long now = Long.parseLong(Store.now());
		for (Row p : req.store.t("packages")) {
			boolean opened = false;
			for (Row r : req.store.where("package_users", "package_id", p.s("id"))) opened |= r.s("uid").equals(u.s("id"));
			if ((all || !opened) && p.s("state").equals("1") && Long.parseLong(p.s("due_at")) > now)
				out.add(p.pick("id", "name", "ad", "pic_url", "created_at", "due_at", "num"));
		}
		return out;
	}

	public static void register(BackendServer s) {
		s.route("/port/gift_feed/receive_package_one", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			List<Object> out = current(req, u, false);
			return out.isEmpty() ? req.fail(204, "暂无礼包") : req.ok(out);
		});
		s.route("/port/gift_feed/receive_package", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			List<Object> out = current(req, u, true);
			return out.isEmpty() ? req.fail(204, "暂无礼包") : req.ok(out);
		});
		s.route("/port/gift_feed/receive_gift1", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row p = req.store.get("packages", req.param("package_id", ""));
			if (p == null || !p.s("state").equals("1") || Long.parseLong(p.s("created_at")) > Long.parseLong(Store.now())) return req.fail(400, "无效请求");
			if (Long.parseLong(p.s("due_at")) <= Long.parseLong(Store.now())) return req.fail(205, "活动已结束");
			int taken = 0;
			for (Row r : req.store.where("gift_records", "uid", u.s("id"))) if (r.s("package_id").equals(p.s("id"))) taken++;
			if (taken >= p.i("num")) return req.fail(204, "你的领取次数已用完");
			Row left = null;
			for (Row r : req.store.where("package_gifts", "package_id", p.s("id"))) if (left == null && r.i("num") > 0) left = r;
			if (left == null) return req.fail(204, "礼包里的礼物已被领完");
			Row g = req.store.get("gifts", left.s("gift_id"));
			left.add("num", -1);
			u.add("wealth", g.i("value_wealth")).add("heat", g.i("value_heat"));
			req.store.insert("gift_records", Row.of("uid", u.s("id"), "package_id", p.s("id"), "gift_id", g.s("id")));
			WalletApi.record(req, u, "in", "gift", g.s("value_wealth"), g.s("name"));
			if (taken == 0) req.store.insert("package_users", Row.of("package_id", p.s("id"), "uid", u.s("id")));
			return req.ok(g.pick("value_wealth", "value_heat", "pic_url"));
		});
		s.route("/port/gift_records/get_infomation", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			List<Object> out = new ArrayList<>();
			for (Row r : req.store.where("gift_records", "uid", u.s("id"))) {
				Map<String, Object> m = req.store.get("gifts", r.s("gift_id")).pick("name", "value_heat", "value_wealth", "pic_url");
				m.put("created_at", r.s("created_at"));
				out.add(0, m);
			}
			List<Object> page = req.page(out, 15);
			return page.isEmpty() ? req.fail(204, "暂无更多记录") : req.ok(page);
		});
	}
}
