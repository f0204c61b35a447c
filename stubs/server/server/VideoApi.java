// Watching a task video: play page, comments ("comments": vid, uid, uidb, content), likes ("zans": uid, vid),
// shares, the channel list, uploads and deleting an own video.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class VideoApi {
	static String shown(Row u) {
		return u.s("nichen").isEmpty() ? u.s("name") : u.s("nichen");
	}

	public static void register(BackendServer s) {
		s.route("/port/dajiekou/user_task_play1", req -> {
			Row v = req.store.get("videos", req.param("taskid", ""));
			if (v == null) return req.fail(204, "视频已经被删除啦");
			Row owner = req.store.get("users", v.s("uid"));
			Map<String, Object> video = v.pick("uid");
			video.put("detail", v.s("describe"));
			video.put("ttitle", v.s("title"));
			List<Object> comments = new ArrayList<>();
			List<Row> rows = TaskApi.newest(req.store.where("comments", "vid", v.s("id")));
			comments.add(Map.of("count", String.valueOf(rows.size())));
			for (Row c : rows) {
				Row u = req.store.get("users", c.s("uid"));
				Map<String, Object> m = c.pick("id", "uid", "content");
				m.put("user", shown(u));
				m.put("nichen", c.s("uidb").isEmpty() ? "" : shown(req.store.get("users", c.s("uidb"))));
				m.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(c.s("created_at")) * 1000)));
				m.put("logo", u.s("logo"));
				comments.add(m);
			}
			return req.ok(Map.of("task_video", List.of(video), "videos", List.of(v.pick("vurl")),
					"user", List.of(owner.pick("name", "nichen", "zanhits", "qianm", "logo")), "comment", comments,
					"userid", List.of(Map.of("userid", v.s("uid")))));
		});
		s.route("/port/dajiekou/user_task_video_msg", req -> {
			Row v = req.store.get("videos", req.param("taskid", ""));
			return v == null ? req.fail(204, "视频已经被删除啦") : req.ok(List.of(v.pick("view", "zanhits", "share")));
		});
		s.route("/port/comment/create1", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请先登录");
			Row v = req.store.get("videos", req.param("id", ""));
			if (v == null) return req.fail(204, "视频已经被删除啦");
			if (req.param("status", "").trim().isEmpty()) return req.fail(400, "评论不能为空！");
			req.store.insert("comments", Row.of("vid", v.s("id"), "uid", u.s("id"), "uidb", req.param("uidb", ""),
					"content", req.param("status")));
			return req.ok("评论成功", null);
		});
		s.route("/port/comment/destroy", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请先登录");
			Row c = req.store.get("comments", req.param("id", ""));
			if (c == null) return req.fail(400, "评论不存在");
			if (!c.s("uid").equals(u.s("id"))) return req.fail(403, "只能删除自己的评论");
			req.store.t("comments").remove(c);
			return req.ok("删除成功", null);
		});
		s.route("/port/zan/new_create", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请先登录");
			Row v = req.store.get("videos", req.param("taskid", ""));
			if (v == null) return req.fail(204, "视频已经被删除啦");
			for (Row z : req.store.where("zans", "vid", v.s("id")))
				if (z.s("uid").equals(u.s("id"))) return req.fail(400, "您已经赞过了");
			req.store.insert("zans", Row.of("uid", u.s("id"), "vid", v.s("id")));
			v.add("zanhits", 1);
			req.store.get("users", v.s("uid")).add("zanhits", 1);
			return req.ok("点赞成功", null);
		});
		s.route("/port/share/create", req -> {
			Row v = req.store.get("videos", req.param("id", ""));
			if (v == null) return req.fail(204, "视频已经被删除啦");
			v.add("share", 1);
			return req.ok("分享成功", null);
		});
		s.route("/port/task/recommendvideo", req -> {
			List<Row> rows = new ArrayList<>(req.store.t("videos"));
			rows.sort((a, b) -> b.i("zanhits") - a.i("zanhits"));
			List<Object> out = new ArrayList<>();
			for (Row v : rows) {
				Row owner = req.store.get("users", v.s("uid"));
				Map<String, Object> m = v.pick("vurl");
				m.put("utid", v.s("id"));
				m.put("ttitle", v.s("title"));
				m.put("taskdetail", v.s("describe"));
				m.put("vpic", v.s("pic"));
				m.put("nichen", shown(owner));
				m.put("logo", owner.s("logo"));
				out.add(m);
			}
			return req.ok(out);
		});
		s.route("/port/task/upload_task_video", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请先登录");
			Req.Upload f = req.file("video");
			if (f == null || f.data.length == 0) return req.fail(400, "请选择视频");
			Row v = req.store.insert("videos", Row.of("uid", u.s("id"), "taskid", req.param("taskid", ""),
					"title", req.param("title"), "describe", req.param("detail", ""), "pic", "",
					"vurl", req.store.upload(f.filename, f.data), "zanhits", 0, "share", 0, "view", 0));
			for (String k : new String[]{"sch_id", "cid", "matchid"}) if (req.param(k) != null) v.set(k, req.param(k));
			return req.ok("上传成功", null);
		});
		s.route("/port/deletevideoo/deldir", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请先登录");
			Row v = req.store.get("videos", req.param("uid", ""));
			if (v == null) return req.fail(204, "视频已经被删除啦");
			if (!v.s("uid").equals(u.s("id"))) return req.fail(403, "只能删除自己的视频");
			req.store.t("videos").remove(v);
			req.store.t("comments").removeIf(c -> c.s("vid").equals(v.s("id")));
			req.store.t("zans").removeIf(z -> z.s("vid").equals(v.s("id")));
			return req.ok("删除成功", null);
		});
	}
}
