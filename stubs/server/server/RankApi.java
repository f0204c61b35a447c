// Temperature (zanhits) rankings of users: VIPs, a city's users, the cities, an institution's students.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Store.Row;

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
		s.route("/port/rank/user_of_city", req -> {
			List<Object> out = new ArrayList<>();
			for (Row u : req.page(hottest(req.store.where("users", "city", req.param("city", ""))), 10)) out.add(ranked(u));
			return req.ok(out);
		});
		s.route("/port/rank/city", req -> {
			Map<String, Integer> heat = new HashMap<>();
			for (Row u : req.store.t("users")) if (!u.s("city").isEmpty()) heat.merge(u.s("city"), u.i("zanhits"), Integer::sum);
			List<String> cities = new ArrayList<>(heat.keySet());
			cities.sort((a, b) -> heat.get(b) - heat.get(a));
			return req.ok(Map.of("city", cities));
		});
		s.route("/port/rank/user_of_institution1", req -> {
			Map<String, Row> joined = new HashMap<>();
			for (Row r : req.store.where("institution_users", "institution_id", req.param("institution_id", "")))
				if (r.s("state").equals("2")) joined.put(r.s("uid"), r);
			List<Row> users = new ArrayList<>(req.store.t("users"));
			users.removeIf(u -> !joined.containsKey(u.s("id")));
			List<Object> out = new ArrayList<>();
			for (Row u : req.page(hottest(users), 10)) {
				Map<String, Object> m = ranked(u);
				m.put("xname", joined.get(u.s("id")).s("name"));
				m.put("class", joined.get(u.s("id")).s("class"));
				out.add(m);
			}
			return out.isEmpty() ? req.fail(204, "没有更多学生了") : req.ok(out);
		});
	}
}
