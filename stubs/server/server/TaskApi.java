package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Store.Row;

// Tasks and the users' task videos (table "videos"), and the banners of the home tab.
public class TaskApi {
	/** A task as the task lists read it. */
	public static Map<String, Object> task(Store store, Row t) {
		Map<String, Object> m = t.pick("class_id", "vpic", "examiner");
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
			for (Row t : req.page(newest(req.store.t("tasks")), 20)) tasks.add(task(req.store, t));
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
	}
}
