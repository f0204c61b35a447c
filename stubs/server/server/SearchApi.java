// Search of task videos, tasks and users (all, or those signed up for one race) by a word in their titles or names.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class SearchApi {
	/** The rows of the table with the "query" word in one of the fields, paged. */
	static List<Row> find(Req req, String table, String... fields) {
		List<Row> out = new ArrayList<>();
		for (Row r : req.store.t(table))
			for (String f : fields)
				if (r.s(f).contains(req.param("query", ""))) {
					out.add(r);
					break;
				}
		return req.page(out, 20);
	}

	public static void register(BackendServer s) {
		s.route("/port/search/forusertask", req -> {
			List<Object> out = new ArrayList<>();
			for (Row v : find(req, "videos", "title")) {
				Map<String, Object> m = v.pick("id", "pic");
				m.put("ttitle", v.s("title"));
				out.add(m);
			}
			return req.ok(out);
		});
		s.route("/port/search/fortasklist", req -> {
			List<Object> out = new ArrayList<>();
			for (Row t : find(req, "tasks", "name")) out.add(TaskApi.task(req.store, t));
			return req.ok(out);
		});
		s.route("/port/search/foruser", req -> {
			List<Object> out = new ArrayList<>();
			for (Row u : find(req, "users", "name", "nichen")) out.add(u.pick("id", "name", "nichen", "logo"));
			return req.ok(out);
		});
		// the users signed up for the race whose id is "rcode"
		s.route("/port/search/foruser_race", req -> {
			List<Object> out = new ArrayList<>();
			for (Row u : find(req, "users", "name", "nichen"))
				if (RaceApi.signup(req.store, u, req.param("rcode", "")) != null) out.add(u.pick("id", "name", "nichen", "logo"));
			return req.ok(out);
		});
	}
}
