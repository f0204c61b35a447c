// Courses (courses.sort_id/class_id, course_classes, bought = course_buys), events (activities, activity_users), their web page and their charges.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class CourseApi {
	static boolean bought(Req req, Row u, Row c) {
		if (u != null)
			for (Row b : req.store.where("course_buys", "uid", u.s("id")))
				if (b.s("course_id").equals(c.s("id"))) return true;
		return false;
	}

	/** The course as the detail and order screens read it; school_id carries the school's name. */
	static Map<String, Object> course(Req req, Row c, String... keys) {
		Map<String, Object> m = c.pick(keys);
		Row school = req.store.get("institutions", c.s("school_id"));
		m.put("school_id", school == null ? "" : school.s("name"));
		return m;
	}

	static Map<String, Object> charge(String orderNo, String channel, String price, String subject) {
		return Map.of("id", "ch_" + orderNo, "object", "charge", "paid", false, "channel", channel, "order_no", orderNo,
				"amount", WalletApi.money(price).movePointRight(2).intValue(), "currency", "cny", "subject", subject);
	}

	static Row entry(Req req, Row u, String actId) {
		for (Row r : req.store.where("activity_users", "uid", u.s("id")))
			if (r.s("act_id").equals(actId)) return r;
		return null;
	}

	static List<Object> activities(List<Row> rows) {
		List<Object> out = new ArrayList<>();
		for (Row a : rows) out.add(a.pick("id", "name", "pic", "jump_url", "end_at"));
		return out;
	}

	public static void register(BackendServer s) {
		s.route("/port/fairCourse/flList", req -> {
			String sort = req.param("id", "");
			List<Row> classes = req.store.where("course_classes", "sort_id", sort);
			if (classes.isEmpty()) return req.fail(400, "分类不存在");
			List<Object> cl = new ArrayList<>(), co = new ArrayList<>(), sc = new ArrayList<>();
			for (Row r : classes) cl.add(Map.of("id", r.s("id"), "name", r.s("name")));
			for (Row c : req.store.where("courses", "sort_id", sort)) {
				co.add(Map.of("course_id", c.s("id"), "course_name", c.s("name")));
				Row school = req.store.get("institutions", c.s("school_id"));
				Object k = school == null ? null : Map.of("school_id", school.s("id"), "school_name", school.s("name"));
				if (k != null && !sc.contains(k)) sc.add(k);
			}
			return req.ok(Map.of("sort", List.of(Map.of("name", "类别", "paramname", "class_id", "keywords", cl),
					Map.of("name", "课程", "paramname", "course_id", "keywords", co), Map.of("name", "学校", "paramname", "school_id", "keywords", sc))));
		});
		s.route("/port/fairCourse/newList2", req -> {
			List<Object> out = new ArrayList<>();
			for (Row c : req.store.where("courses", "sort_id", req.param("id", "")))
				if (req.param("class_id", c.s("class_id")).equals(c.s("class_id")) && req.param("course_id", c.s("id")).equals(c.s("id"))
						&& req.param("school_id", c.s("school_id")).equals(c.s("school_id")))
					out.add(c.pick("id", "name", "teacher", "price", "pic_url"));
			return out.isEmpty() ? req.fail(204, "暂无相关课程") : req.ok(out);
		});
		s.route("/port/fairCourse/course_in", req -> {
			Row c = req.store.get("courses", req.param("id", ""));
			if (c == null) return req.fail(400, "课程不存在");
			boolean bought = bought(req, req.user(), c);
			Map<String, Object> m = course(req, c, "id", "name", "teacher", "introduce", "price", "pic_url");
			m.put("state", bought ? "1" : "0");
			m.put("task_url", bought ? c.s("task_url") : "");
			return req.ok(List.of(m));
		});
		s.route("/port/fairCourse/purchase_in", req -> {
			Row u = req.user(), c = req.store.get("courses", req.param("id", ""));
			if (u == null) return req.fail(401, "请登录");
			if (c == null) return req.fail(400, "课程不存在");
			if (bought(req, u, c)) return req.fail(400, "您已购买该课程");
			return req.ok(List.of(course(req, c, "id", "name", "teacher", "price", "pic_url")));
		});
		s.route("/pay/fair", req -> {
			Row u = req.user(), c = req.store.get("courses", req.param("course_id", ""));
			if (u == null) return req.fail(401, "请登录");
			if (c == null) return req.fail(400, "课程不存在");
			if (bought(req, u, c)) return req.fail(400, "您已购买该课程");
			return charge("fair" + u.s("id") + "c" + c.s("id") + Store.now(), req.param("channel", ""), c.s("price"), c.s("name"));
		});
		s.route("/port/activity/activity_list", req -> {
			List<Object> page = req.page(activities(req.store.t("activities")), 15);
			return page.isEmpty() ? req.fail(204, "暂无更多活动") : req.ok(page);
		});
		s.route("/webapp/web/hx.html", req -> {
			StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>活动</title></head><body><h1>活动</h1><ul>");
			for (Row a : req.store.t("activities"))
				b.append("<li><b>").append(a.s("name").replace("&", "&amp;").replace("<", "&lt;")).append("</b><br>活动费用：¥ ")
						.append(a.s("cost").isEmpty() ? "0" : a.s("cost")).append("<br>报名截止日期：").append(CompanyApi.day(a.s("end_at"))).append("</li>");
			return b.append("</ul></body></html>").toString();
		});
		s.route("/port/search/activity", req -> {
			List<Row> found = new ArrayList<>();
			for (Row a : req.store.t("activities")) if (a.s("name").contains(req.param("query", ""))) found.add(a);
			return found.isEmpty() ? Req.reply(204, "没有找到相关活动", List.of()) : req.ok(activities(found));
		});
		s.route("/port/activity/user_state", req -> {
			Row u = req.user(), a = req.store.get("activities", req.param("act_id", ""));
			if (u == null) return Req.reply(401, "请登录", Map.of());
			if (a == null) return Req.reply(400, "活动不存在", Map.of());
			Row e = entry(req, u, a.s("id"));
			int state = e == null ? 0 : e.s("paid").equals("1") ? 2 : 1;
			return Req.reply(200 + state, "成功", Map.of("state", state, "pay", a.s("cost").isEmpty() ? "0" : a.s("cost")));
		});
		s.route("/port/activity/activity_information", req -> {
			Row u = req.user(), a = req.store.get("activities", req.param("act_id", ""));
			if (u == null) return req.fail(401, "请登录");
			if (a == null) return req.fail(400, "活动不存在");
			if (entry(req, u, a.s("id")) != null) return req.fail(400, "您已报名该活动");
			Row r = Row.of("uid", u.s("id"), "act_id", a.s("id"), "paid", "0");
			for (String k : new String[]{"name", "sex", "age", "tel", "address", "email", "remarks"}) r.set(k, req.param(k, ""));
			req.store.insert("activity_users", r);
			return req.ok("报名成功", null);
		});
		s.route("/pay/activity_pay", req -> {
			Row u = req.user(), a = req.store.get("activities", req.param("act_id", ""));
			if (u == null) return req.fail(401, "请登录");
			Row e = a == null ? null : entry(req, u, a.s("id"));
			if (e == null) return req.fail(400, "请先填写报名信息");
			if (e.s("paid").equals("1")) return req.fail(400, "已缴费");
			return charge("act" + e.s("id") + e.s("created_at"), req.param("channel", ""), a.s("cost"), a.s("name"));
		});
	}
}
