// Races (table "matches") with their judges (table "judges"), sign-ups and fees (table "match_users":
// uid, match_id, the form, order_no, paid "1" when the fee is paid, passed "1" once judged) and
// entries (rows of "videos" with a matchid).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class RaceApi {
	static Row signup(Store st, Row u, String matchId) {
		for (Row r : st.where("match_users", "match_id", matchId)) if (r.s("uid").equals(u.s("id"))) return r;
		return null;
	}

	/** 0 not signed up, 1 fee unpaid, 2 no entry yet, 3 being judged, 4 judged. */
	static int state(Store st, Row u, String matchId) {
		Row r = signup(st, u, matchId);
		if (r == null) return 0;
		if (!r.s("paid").equals("1")) return 1;
		for (Row v : st.where("videos", "matchid", matchId))
			if (v.s("uid").equals(u.s("id"))) return r.s("passed").equals("1") ? 4 : 3;
		return 2;
	}

	/** The sign-up of the user whose fee this request is about, given an order number; or a fail answer. */
	static Object order(Req req) {
		Row u = req.user(), m = req.store.get("matches", req.param("matchid", ""));
		if (u == null) return req.fail(400, "登录异常，请重新登录");
		Row r = m == null ? null : signup(req.store, u, m.s("id"));
		if (r == null) return req.fail(400, "请先报名");
		if (r.s("order_no").isEmpty()) r.set("order_no", Store.now() + r.s("id"));
		return r;
	}

	public static void register(BackendServer s) {
		s.route("/port/match/match_list", req -> {
			List<Object> out = new ArrayList<>();
			for (Row m : req.page(req.store.t("matches"), 10)) out.add(m.pick("id", "name", "pic_url", "start_at", "end_at"));
			return req.ok(out);
		});
		s.route("/port/match/match_view", req -> {
			Row m = req.store.get("matches", req.param("id", ""));
			return m == null ? req.fail(400, "赛事不存在") : req.ok(List.of(m.pick("id", "name", "start_at", "end_at")));
		});
		s.route("/port/match/match_pic", req -> {
			List<Object> out = new ArrayList<>();
			for (Row m : req.store.where("matches", "id", req.param("match_id", "")))
				if (!m.s("pic_url").isEmpty()) out.add(Map.of("img_url", m.s("pic_url")));
			return req.ok(out);
		});
		s.route("/port/match/match_task", req -> {
			List<Object> out = new ArrayList<>();
			for (Row m : req.store.where("matches", "id", req.param("match_id", "")))
				if (!m.s("task_url").isEmpty()) out.add(Map.of("pic", m.s("pic_url"), "task_url", m.s("task_url")));
			return req.ok(out);
		});
		s.route("/port/match/match_judges", req -> {
			List<Object> out = new ArrayList<>();
			for (Row j : req.store.where("judges", "match_id", req.param("match_id", "")))
				out.add(j.pick("match_id", "judges_name", "pic_url"));
			return req.ok(out);
		});
		s.route("/port/match/match_work", req -> {
			List<Object> out = new ArrayList<>();
			for (Row v : req.page(TaskApi.newest(req.store.where("videos", "matchid", req.param("match_id", ""))), 10)) {
				Map<String, Object> m = v.pick("taskid", "view", "zanhits", "share");
				m.put("uida", v.s("uid"));
				m.put("match_task", v.s("id"));
				m.put("vpic", v.s("pic"));
				m.put("ttitle", v.s("title"));
				Row owner = req.store.get("users", v.s("uid"));
				m.put("name", owner == null ? "" : owner.s("nichen"));
				m.put("ptime", v.s("created_at"));
				m.put("comment", String.valueOf(req.store.where("comments", "vid", v.s("id")).size()));
				out.add(m);
			}
			return out.isEmpty() ? req.fail(204, "暂无参赛作品") : req.ok(out);
		});
		s.route("/port/match/user_state", req -> {
			Row u = req.user();
			if (u == null) return req.fail(400, "登录异常，请重新登录");
			if (req.param("match_id") != null) return req.ok(Map.of("state", state(req.store, u, req.param("match_id"))));
			List<Object> out = new ArrayList<>();
			for (Row m : req.store.t("matches")) {
				Map<String, Object> x = m.pick("id", "pic_url");
				x.put("state", String.valueOf(state(req.store, u, m.s("id"))));
				out.add(x);
			}
			return req.ok(out);
		});
		s.route("/port/match/create_user_information", req -> {
			Row u = req.user(), m = req.store.get("matches", req.param("match_id", ""));
			if (u == null) return req.fail(400, "请先登录");
			if (m == null) return req.fail(400, "赛事不存在");
			if (signup(req.store, u, m.s("id")) != null) return req.fail(400, "您已报名该赛事");
			if (req.param("name", "").trim().isEmpty()) return req.fail(400, "请输入姓名");
			if (!AccountApi.phone(req.param("tel"))) return req.fail(400, "请输入正确的手机号");
			Row r = Row.of("uid", u.s("id"), "match_id", m.s("id"), "order_no", "", "paid", "0", "passed", "0");
			for (String k : new String[]{"name", "sex", "age", "tel", "email", "zhuzhi", "techang"}) r.set(k, req.param(k, ""));
			req.store.insert("match_users", r);
			return req.ok("报名成功", null);
		});
		s.route("/pay/pay/dingdan", req -> {
			Object o = order(req);
			if (!(o instanceof Row r)) return o;
			Row m = req.store.get("matches", r.s("match_id"));
			return req.ok(Map.of("id", r.s("order_no"), "name", m.s("name"), "cost_price", m.s("cost_price")));
		});
		s.route("/pay/pay", req -> {
			Object o = order(req);
			if (!(o instanceof Row r)) return o;
			Row m = req.store.get("matches", r.s("match_id"));
			if (r.s("paid").equals("1")) return req.fail(400, "已缴费");
			return Map.of("id", "ch_" + r.s("order_no"), "object", "charge", "paid", false, "channel", req.param("channel", ""),
					"order_no", r.s("order_no"), "amount", Math.round(Double.parseDouble(m.s("cost_price")) * 100),
					"currency", "cny", "subject", m.s("name"));
		});
	}
}
