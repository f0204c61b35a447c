package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Row;

// Temperature (zanhits) rankings of users.
public class RankApi {
	/** A user in a ranking: "name" is the nickname, or the account name when there is none. */
	public static Map<String, Object> ranked(Row u) {
		Map<String, Object> m = u.pick("id", "city", "zanhits", "qianm", "logo");
		m.put("name", u.s("nichen").isEmpty() ? u.s("name") : u.s("nichen"));
		return m;
	}

	/** Users hottest first. */
	public static List<Row> hottest(List<Row> users) {
		List<Row> out = new ArrayList<>(users);
		out.sort((a, b) -> b.i("zanhits") - a.i("zanhits"));
		return out;
	}

	public static void register(BackendServer s) {
		s.route("/port/rank/all_vip_user", req -> {
			List<Object> out = new ArrayList<>();
			for (Row u : req.page(hottest(req.store.where("users", "vip", "1")), 10)) out.add(ranked(u));
			return out.isEmpty() ? req.fail(204, "没有更多了") : req.ok(out);
		});
	}
}
