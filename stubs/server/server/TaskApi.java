// Tasks and the users' task videos (table "videos"), and the banners of the home tab.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Store.Row;

public class TaskApi {
	/** A task as the task lists read it. */
	public static Map<String, Object> task(Store store, Row t) {
		Map<String, Object> m = t.pick("class_id", "vpic", "vurl", "examiner");
		m.put("taskid", t.s("id"));
		m.put("taskname", t.s("name"));
		m.put("taskdetail", t.s("detail"));
		m.put("user_task_count", String.valueOf(store.where("videos", "taskid", t.s("id")).size()));
		return m;
	}

	/** A user's task video as the video lists read it; time as "MM月dd日". */
	public static Map<String, Object> video(Store store, Row v) {
		Map<String, Object> m = v.pick("uid", "taskid", "title", "describe", "pic", "vurl", "zanhits", "share", "view");
		m.put("user_taskid", v.s("id"));
		m.put("time", new SimpleDateFormat("MM月dd日").format(new Date(Long.parseLong(v.s("created_at")) * 1000)));
		m.put("comment", String.valueOf(store.where("comments", "vid", v.s("id")).size()));
		return m;
	}

	/** Rows newest first. */
	static List<Row> newest(List<Row> rows) {
		List<Row> out = new ArrayList<>(rows);
		out.sort((a, b) -> Long.compare(Long.parseLong(b.s("created_at")), Long.parseLong(a.s("created_at"))));
		return out;
	}

	/** The tasks to be done (not the teachers' view-only talks), newest first. */
	static List<Row> open(Store store) {
		List<Row> out = newest(store.t("tasks"));
		out.removeIf(t -> t.s("viewonly").equals("1"));
		return out;
	}

	/** The page of tasks, or 204 when there is none. */
	static Object tasks(Req req, List<Row> rows, int count) {
		List<Object> out = new ArrayList<>();
		for (Row t : req.page(rows, count)) out.add(task(req.store, t));
		return out.isEmpty() ? req.fail(204, "没有更多任务了") : req.ok(out);
	}

	public static void register(BackendServer s) {
		s.route("/port/task/taskOkList", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Set<String> ids = new LinkedHashSet<>();
			for (Row v : req.store.where("videos", "uid", u.s("id"))) ids.add(v.s("taskid"));
			return req.ok(Map.of("taskid", new ArrayList<>(ids)));
		});
		s.route("/port/dajiekou/homepage", req -> {
			List<Object> tasks = new ArrayList<>();
			for (Row t : req.page(open(req.store), 20)) tasks.add(task(req.store, t));
			return req.ok(Map.of("task", tasks));
		});
		s.route("/port/task/user_show", req -> {
			List<Row> rows = new ArrayList<>(req.store.t("videos"));
			if (req.param("uid") != null) rows = req.store.where("videos", "uid", req.param("uid"));
			else if (req.param("token") != null) {
				Row u = req.user();
				if (u == null) return req.fail(401, "请登录");
				rows = req.store.where("videos", "uid", u.s("id"));
			}
			if (req.param("tid") != null) rows.removeIf(v -> !v.s("taskid").equals(req.param("tid")));
			List<Object> out = new ArrayList<>();
			for (Row v : req.page(newest(rows), 10)) out.add(video(req.store, v));
			return out.isEmpty() ? req.fail(204, "没有更多视频了") : req.ok(out);
		});
		s.route("/port/pic", req -> {
			List<Object> out = new ArrayList<>();
			for (Row b : req.store.where("banners", "class_id", req.param("class_id", ""))) out.add(b.pick("id", "pic_url", "url"));
			return req.ok(out);
		});
		s.route("/port/dajiekou/task_center", req -> {
			List<Object> chat = new ArrayList<>();
			for (Row t : req.page(newest(req.store.where("tasks", "viewonly", "1")), 10)) chat.add(task(req.store, t));
			return req.ok(Map.of("chat", chat));
		});
		s.route("/port/task/show_all_class", req -> tasks(req, open(req.store), 10));
		s.route("/port/task/show_class", req -> {
			List<Row> rows = open(req.store);
			rows.removeIf(t -> !t.s("class_id").equals(req.param("classid")));
			return tasks(req, rows, 10);
		});
		s.route("/port/task/task_list_play", req -> {
			Row t = req.store.get("tasks", req.param("taskid", ""));
			return t == null ? req.fail(404, "任务不存在") : req.ok(task(req.store, t));
		});
		s.route("/port/task_list", req -> {
			List<Object> out = new ArrayList<>();
			for (Row v : req.page(newest(req.store.where("videos", "taskid", req.param("taskid", ""))), 10)) {
				Map<String, Object> m = v.pick("view", "zanhits", "share");
				m.put("utid", v.s("id"));
				m.put("uida", v.s("uid"));
				m.put("vpic", v.s("pic"));
				m.put("ttitle", v.s("title"));
				m.put("ptime", v.s("created_at"));
				m.put("comment", String.valueOf(req.store.where("comments", "vid", v.s("id")).size()));
				out.add(m);
			}
			return out.isEmpty() ? req.fail(204, "还没有人完成这个任务") : req.ok(out);
		});
	}
}
