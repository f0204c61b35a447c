package server;

import java.util.ArrayList;
import java.util.List;

import server.Store.Row;

// Gift packages (table "packages"); "package_users" rows (package_id, uid) mark packages a user has opened.
public class GiftApi {
	public static void register(BackendServer s) {
		s.route("/port/gift_feed/receive_package_one", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			List<Object> out = new ArrayList<>();
			long now = Long.parseLong(Store.now());
			for (Row p : req.store.t("packages")) {
				boolean opened = false;
				for (Row r : req.store.where("package_users", "package_id", p.s("id"))) opened |= r.s("uid").equals(u.s("id"));
				if (!opened && Long.parseLong(p.s("due_at")) > now)
					out.add(p.pick("id", "name", "ad", "pic_url", "created_at", "due_at", "num"));
			}
			return out.isEmpty() ? req.fail(204, "暂无礼包") : req.ok(out);
		});
	}
}
