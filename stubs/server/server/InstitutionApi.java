// Institutions (campuses, table "institutions", uid = the owner), their members ("institution_users": institution_id,
// uid, name, class, state "1" applied / "2" joined) and videos (rows of "videos" with a sch_id); the child city's pictures.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class InstitutionApi {
	static final String[] INFO = {"name", "contacts", "institution_number", "city", "address", "email", "content"};

	static Row member(Store st, String schId, String uid) {
		for (Row r : st.where("institution_users", "institution_id", schId)) if (r.s("uid").equals(uid)) return r;
		return null;
	}

	/** The institution of "sch_id" when the token is its owner's; else the fail answer. */
	static Object owned(Req req) {
		Row u = req.user(), i = req.store.get("institutions", req.param("sch_id", ""));
		if (u == null) return req.fail(401, "请登录");
		if (i == null || !i.s("uid").equals(u.s("id"))) return req.fail(400, "无权操作该学校");
		return i;
	}

	static List<Object> listed(List<Row> rows) {
		List<Object> out = new ArrayList<>();
		for (Row i : rows) out.add(i.pick("id", "name", "city", "logo"));
		return out;
	}

	public static void register(BackendServer s) {
		s.route("/port/image/get_url", req -> {
			List<Object> out = new ArrayList<>();
			for (Row r : req.store.t("city_images")) out.add(r.pick("url"));
			return req.ok(out);
		});
		s.route("/port/institution/index1", req -> {
			List<Object> out = listed(req.page(req.store.t("institutions"), 15));
			return out.isEmpty() ? req.fail(204, "没有更多学校了") : req.ok(out);
		});
		s.route("/port/search/forInstitution", req -> {
			List<Row> rows = new ArrayList<>();
			for (Row i : req.store.t("institutions")) if (i.s("name").contains(req.param("query", ""))) rows.add(i);
			return rows.isEmpty() ? Req.reply(204, "没有找到相关学校", List.of()) : req.ok(listed(rows));
		});
		s.route("/port/institution/create1", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			if (req.param("name", "").isEmpty() || req.param("contacts", "").isEmpty() || req.param("institution_number", "").isEmpty())
				return req.fail(400, "带*的信息不能为空！");
			Row i = Row.of("uid", u.s("id"), "logo", "");
			for (String k : INFO) i.set(k, req.param(k, ""));
			req.store.insert("institutions", i);
			return req.ok("申请成功", Map.of("id", i.s("id")));
		});
		s.route("/port/institution/sch_content", req -> {
			Row i = req.store.get("institutions", req.param("sch_id", ""));
			if (i == null) return req.fail(400, "学校不存在");
			Map<String, Object> m = i.pick(INFO);
			m.put("logo", i.s("logo"));
			return req.ok(List.of(m));
		});
		s.route("/port/institution/sch_up", req -> {
			Object o = owned(req);
			if (!(o instanceof Row i)) return o;
			for (String k : INFO) if (req.param(k) != null) i.set(k, req.param(k));
			return req.ok("修改成功", null);
		});
		s.route("/port/institution/update_sch_avatar", req -> {
			Object o = owned(req);
			if (!(o instanceof Row i)) return o;
			Req.Upload f = req.file("image");
			if (f == null) return req.fail(400, "请选择图片");
			i.set("logo", req.store.upload("sch" + i.s("id") + ".jpg", f.data));
			return req.ok("上传成功", Map.of("url", i.s("logo")));
		});
		s.route("/port/institution/user_del", req -> {
			Object o = owned(req);
			if (!(o instanceof Row i)) return o;
			req.store.t("institutions").remove(o);
			req.store.t("institution_users").removeIf(r -> r.s("institution_id").equals(i.s("id")));
			return req.ok("学校已注销", null);
		});
		s.route("/port/institution/sch_list", req -> {
			List<Object> out = new ArrayList<>();
			for (Row v : req.page(TaskApi.newest(req.store.where("videos", "sch_id", req.param("sch_id", ""))), 10)) {
				Map<String, Object> m = v.pick("pic", "share", "view", "zanhits", "vurl");
				m.put("utid", v.s("id"));
				m.put("ttitle", v.s("title"));
				m.put("ptime", v.s("created_at"));
				m.put("uida", v.s("uid"));
				m.put("comment", String.valueOf(req.store.where("comments", "vid", v.s("id")).size()));
				out.add(m);
			}
			return out.isEmpty() ? req.fail(204, "没有更多视频了") : req.ok(out);
		});
		s.route("/port/institution/sch_state", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row m = member(req.store, req.param("institution_id", ""), u.s("id"));
			return req.ok(Map.of("state", m == null ? 0 : m.i("state")));
		});
		s.route("/port/institution/user_create1", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row i = req.store.get("institutions", req.param("institution_id", ""));
			if (i == null) return req.fail(400, "学校不存在");
			if (member(req.store, i.s("id"), u.s("id")) != null) return req.fail(400, "您已申请过该学校");
			req.store.insert("institution_users", Row.of("institution_id", i.s("id"), "uid", u.s("id"),
					"name", req.param("name", ""), "class", req.param("class", ""), "state", "1"));
			return req.ok("申请已提交，请等待审核", null);
		});
		s.route("/port/institution/sch_lis", req -> {
			List<Row> applied = req.store.where("institution_users", "institution_id", req.param("sch_id", ""));
			applied.removeIf(r -> !r.s("state").equals("1"));
			List<Object> out = new ArrayList<>();
			for (Row r : req.page(applied, 10)) {
				Row u = req.store.get("users", r.s("uid"));
				Map<String, Object> m = r.pick("id", "uid", "name", "class");
				m.put("logo", u.s("logo"));
				m.put("nichen", u.s("nichen"));
				out.add(m);
			}
			return req.ok(out);
		});
		s.route("/port/institution/sch_agree", req -> decide(req, "1", "2", "已同意加入"));
		s.route("/port/institution/sch_del2", req -> decide(req, "1", null, "已拒绝申请"));
		s.route("/port/institution/sch_del", req -> decide(req, "2", null, "已删除该学生"));
		s.route("/port/institution/user_institution_list", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			List<Object> out = new ArrayList<>();
			for (Row r : req.store.where("institution_users", "uid", u.s("id"))) {
				Row i = req.store.get("institutions", r.s("institution_id"));
				if (r.s("state").equals("2") && i != null) out.add(i.pick("id", "name"));
			}
			return req.ok(out);
		});
	}

	/** The owner moves the member "uidb" in state from to state to, or removes them (to null). */
	static Object decide(Req req, String from, String to, String message) {
		Object o = owned(req);
		if (!(o instanceof Row i)) return o;
		Row m = member(req.store, i.s("id"), req.param("uidb", ""));
		if (m == null || !m.s("state").equals(from)) return req.fail(400, "没有该学生");
		if (to == null) req.store.t("institution_users").remove(m);
		else m.set("state", to);
		return req.ok(message, null);
	}
}
