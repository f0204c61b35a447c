// Person pages and following (table "follows" {uid, fid}: uid follows fid), friends from contacts, honours (table "honors").
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class PersonApi {
	/** The follow row of a → b, or null. */
	static Row follow(Store store, Row a, Row b) {
		if (a == null) return null;
		for (Row f : store.where("follows", "uid", a.s("id"))) if (f.s("fid").equals(b.s("id"))) return f;
		return null;
	}

	/** A user as the follows and fans lists read them; following: whether the viewer follows them. */
	static Map<String, Object> person(Store store, Row u, Row viewer) {
		Map<String, Object> m = RankApi.ranked(u);
		m.put("uid", u.s("id"));
		m.put("following", follow(store, viewer, u) == null ? "0" : "1");
		return m;
	}

	/** One page of whom the user follows (from "uid" to "fid") or of their fans (from "fid" to "uid"), newest first. */
	static List<Object> people(Req req, Row u, String from, String to, Row viewer) {
		List<Row> rows = req.store.where("follows", from, u.s("id"));
		Collections.reverse(rows);
		List<Object> out = new ArrayList<>();
		for (Row f : req.page(rows, 10)) out.add(person(req.store, req.store.get("users", f.s(to)), viewer));
		return out;
	}

	static List<Object> honours(Req req, Row u) {
		List<Object> out = new ArrayList<>();
		for (Row h : req.page(req.store.where("honors", "uid", u.s("id")), 10))
			out.add(h.pick("honor_name", "honor_pic", "honor_time"));
		return out;
	}

	/** The user a list is about: "uid" when sent, else the token's user. */
	static Row subject(Req req) {
		return req.param("uid") != null ? req.store.get("users", req.param("uid")) : req.user();
	}

	/** friends/create (on), destroy (off) and swap (toggle): the token's user following "id". */
	static Object befriend(Req req, Boolean on) {
		Row u = req.user(), f = req.store.get("users", req.param("id", ""));
		if (u == null) return req.fail(401, "请登录");
		if (f == null) return req.fail(400, "用户不存在");
		if (f == u) return req.fail(400, "不能关注自己");
		Row row = follow(req.store, u, f);
		if (on == null) on = row == null;
		if (on == (row != null)) return req.fail(400, on ? "已经关注了" : "还没有关注");
		if (on) req.store.insert("follows", Row.of("uid", u.s("id"), "fid", f.s("id")));
		else req.store.t("follows").remove(row);
		return req.ok(on ? "关注成功" : "已取消关注", null);
	}

	public static void register(BackendServer s) {
		s.route("/port/dajiekou/user_home1", req -> {
			Row u = subject(req), viewer = req.user();
			if (u == null) return req.fail(400, "用户不存在");
			Map<String, Object> user = AccountApi.profile(u);
			user.remove("token");
			user.put("following", follow(req.store, viewer, u) == null ? "0" : "1");
			List<Object> tasks = new ArrayList<>();
			for (Row v : req.page(TaskApi.newest(req.store.where("videos", "uid", u.s("id"))), 10))
				tasks.add(TaskApi.video(req.store, v));
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("user", List.of(user));
			data.put("task", tasks);
			data.put("friend", people(req, u, "uid", "fid", viewer));
			data.put("fan", people(req, u, "fid", "uid", viewer));
			data.put("honor", honours(req, u));
			return req.ok(data);
		});
		for (String[] list : new String[][] {{"friends", "uid", "fid"}, {"followers", "fid", "uid"}})
			s.route("/port/user/" + list[0], req -> {
				Row u = subject(req);
				if (u == null) return req.fail(401, "请登录");
				List<Object> out = people(req, u, list[1], list[2], req.user());
				return out.isEmpty() ? req.fail(204, "没有更多了") : req.ok(out);
			});
		s.route("/port/friends/swap", req -> befriend(req, null));
		s.route("/port/friends/create", req -> befriend(req, true));
		s.route("/port/friends/destroy", req -> befriend(req, false));
		s.route("/port/Mail_list", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			List<Map<String, String>> contacts = new Gson().fromJson(req.param("phone", "[]"),
					new TypeToken<List<Map<String, String>>>() {}.getType());
			List<Object> ok = new ArrayList<>(), no = new ArrayList<>();
			for (Map<String, String> c : contacts) {
				Row f = req.store.userByName(c.get("phoneNum"));
				if (f == null) {
					no.add(c);
					continue;
				}
				Map<String, Object> m = f.pick("id", "logo", "nichen");
				m.put("peopleName", c.get("peopleName"));
				m.put("friend", follow(req.store, u, f) == null ? "0" : "1");
				ok.add(m);
			}
			return req.ok(Map.of("ok", ok, "no", no));
		});
		s.route("/port/honor/honor_list", req -> {
			Row u = subject(req);
			if (u == null) return req.fail(205, "用户不存在或未登录");
			List<Object> out = honours(req, u);
			return out.isEmpty() ? req.fail(204, "没有更多荣誉了") : req.ok(out);
		});
	}
}
