package server;

import java.util.ArrayList;
import java.util.List;

import server.Store.Row;

// Races (table "matches") with their judges (table "judges").
public class RaceApi {
	public static void register(BackendServer s) {
		s.route("/port/match/match_list", req -> {
			List<Object> out = new ArrayList<>();
			for (Row m : req.page(req.store.t("matches"), 10)) out.add(m.pick("id", "name", "pic_url", "start_at", "end_at"));
			return req.ok(out);
		});
	}
}
