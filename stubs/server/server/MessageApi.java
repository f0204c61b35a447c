// Messages (table "messages" {id, uid: to, uidb: from, neir, did: "1" once read}): list, mark read, reply, delete.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class MessageApi {
	/** The token's user's message "id", or null. */
	static Row mine(Req req, Row u) {
		Row m = req.store.get("messages", req.param("id", ""));
		return m != null && m.s("uid").equals(u.s("id")) ? m : null;
	}

	public static void register(BackendServer s) {
		s.route("/port/msg/show_list", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			List<Object> out = new ArrayList<>();
			for (Row m : req.page(TaskApi.newest(req.store.where("messages", "uid", u.s("id"))), 10)) {
				Row from = req.store.get("users", m.s("uidb"));
				Map<String, Object> o = m.pick("id", "uidb", "neir", "did");
				o.putAll(from.pick("logo", "nichen"));
				o.put("name", RankApi.ranked(from).get("name"));
				o.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(m.s("created_at")) * 1000)));
				out.add(o);
			}
			return out.isEmpty() ? req.fail(204, "没有更多消息了") : req.ok(out);
		});
		s.route("/port/msg/m_state", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row m = mine(req, u);
			if (m == null) return req.fail(400, "消息不存在");
			m.set("did", "1");
			return req.ok(null);
		});
		s.route("/port/msg/m_receive", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row m = mine(req, u);
			if (m == null) return req.fail(400, "消息不存在");
			if (req.param("content", "").isEmpty()) return req.fail(400, "回复内容不能为空");
			req.store.insert("messages", Row.of("uid", m.s("uidb"), "uidb", u.s("id"), "neir", req.param("content"), "did", "0"));
			return req.ok("回复成功", null);
		});
		s.route("/port/msg/m_destroy", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			Row m = mine(req, u);
			if (m == null) return req.fail(400, "消息不存在");
			req.store.t("messages").remove(m);
			return req.ok("删除成功", null);
		});
		s.route("/port/msg/m_destroy1", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			req.store.t("messages").removeAll(req.store.where("messages", "uid", u.s("id")));
			return req.ok("已清空消息", null);
		});
	}
}
