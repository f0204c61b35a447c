// Companies ("companies": uid, name, contact, tel, logo, about, state "0" in review / "1" approved, wealth) and their
// videos (rows of "videos" with a cid); gifts they bought ("company_gifts": uid, gid, num in stock), gift orders
// ("gift_orders": order_number, uid, cid, gift_id, num, price, state "0" unpaid) and the packages they send
// ("packages" with cid, pub and state "0" being filled / "1" sent; "package_gifts": package_id, gift_id, num left).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class CompanyApi {
	static String day(String unix) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(unix) * 1000));
	}

	/** The token user's company named by "cid", or a fail answer. */
	static Object own(Req req) {
		Row u = req.user(), c = req.store.get("companies", req.param("cid", ""));
		if (u == null) return req.fail(401, "请先登录");
		if (c == null || !c.s("uid").equals(u.s("id"))) return req.fail(403, "这不是您的企业");
		return c;
	}

	/** The company's package named by "package_id", or a fail answer. */
	static Object pack(Req req) {
		Object c = own(req);
		if (!(c instanceof Row company)) return c;
		Row p = req.store.get("packages", req.param("package_id", ""));
		return p == null || !p.s("cid").equals(company.s("id")) ? req.fail(400, "礼包不存在") : p;
	}

	public static void register(BackendServer s) {
		s.route("/port/ordinary_user_Ent/show_list", req -> {
			List<Row> rows = new ArrayList<>();
			for (Row c : req.store.where("companies", "state", "1")) if (c.s("name").contains(req.param("key", ""))) rows.add(c);
			rows.sort((a, b) -> b.i("wealth") - a.i("wealth"));
			List<Object> out = new ArrayList<>();
			for (Row c : req.page(rows, 70)) out.add(c.pick("id", "name", "wealth", "logo"));
			return out.isEmpty() ? req.fail(204, "未找到企业") : req.ok(out);
		});
		s.route("/port/ordinary_user_Ent/msg_vod_page", req -> {
			Row c = req.store.get("companies", req.param("cid", ""));
			if (c == null || !c.s("state").equals("1")) return req.fail(400, "企业不存在");
			List<Row> rows = TaskApi.newest(req.store.where("videos", "cid", c.s("id")));
			List<Object> vod = new ArrayList<>();
			for (Row v : req.page(rows, 10)) {
				Map<String, Object> m = v.pick("vurl", "view", "zanhits", "share");
				m.put("ttitle", v.s("title"));
				m.put("ptime", day(v.s("created_at")));
				m.put("vpic", v.s("pic"));
				m.put("utid", v.s("id"));
				m.put("comment", String.valueOf(req.store.where("comments", "vid", v.s("id")).size()));
				vod.add(m);
			}
			Map<String, Object> data = c.pick("name", "about", "uid");
			data.put("vod", vod);
			return Req.reply(vod.isEmpty() ? 204 : 200, vod.isEmpty() ? "该企业未上传视频" : "成功", data);
		});
		s.route("/port/ordinary_user_Ent/apply", req -> {
			Row u = req.user();
			if (u == null) return req.fail(400, "请先登录");
			String name = req.param("name", "").trim();
			if (name.isEmpty() || req.param("contacts", "").trim().isEmpty() || req.param("phone", "").trim().isEmpty())
				return req.fail(400, "请填写公司名称、联系人和联系电话");
			if (req.store.first("companies", "name", name) != null) return req.fail(400, "该公司已注册");
			req.store.insert("companies", Row.of("uid", u.s("id"), "name", name, "contact", req.param("contacts"),
					"tel", req.param("phone"), "logo", "", "about", "", "state", "0", "wealth", "0"));
			return req.ok("申请已提交，请等待审核", null);
		});
		s.route("/port/mycompany/companyList", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请先登录");
			List<Object> out = new ArrayList<>();
			for (Row c : req.store.where("companies", "uid", u.s("id"))) {
				Map<String, Object> m = c.pick("uid", "id", "logo", "tel", "name", "state", "about", "contact");
				m.put("numbers", String.valueOf(req.store.where("videos", "cid", c.s("id")).size()));
				m.put("create_at", c.s("created_at"));
				out.add(m);
			}
			return out.isEmpty() ? req.fail(204, "暂无企业") : req.ok(out);
		});
		s.route("/port/mycompany/companyInfo", req -> {
			Object c = own(req);
			return c instanceof Row company ? req.ok(company.pick("name", "logo", "about")) : c;
		});
		s.route("/port/qiye_upload/update_profile_qiye_logo", req -> {
			Object c = own(req);
			if (!(c instanceof Row company)) return c;
			Req.Upload f = req.file("image");
			if (f == null || f.data.length == 0) return req.fail(400, "请选择图片");
			company.set("logo", req.store.upload(f.filename, f.data));
			return req.ok("上传成功", Map.of("url", company.s("logo")));
		});
		s.route("/port/mycompany/change_company", req -> {
			Object c = own(req);
			if (!(c instanceof Row company)) return c;
			boolean changed = false;
			for (String k : new String[]{"name", "contact", "tel", "about"})
				if (!req.param(k, "").trim().isEmpty()) {
					company.set(k, req.param(k).trim());
					changed = true;
				}
			return changed ? req.ok("修改成功", null) : req.fail(400, "请填写要修改的信息");
		});
		s.route("/port/mycompany/giftList", req -> {
			List<Object> out = new ArrayList<>();
			for (Row g : req.page(req.store.t("gifts"), 20)) {
				Map<String, Object> m = g.pick("id", "created_at", "value_heat", "price", "pic_url", "name");
				m.put("value_wealth", String.format("%.2f", Double.parseDouble(g.s("value_wealth"))));
				out.add(m);
			}
			return req.ok(out);
		});
		s.route("/port/mycompany/giftOrder", req -> {
			Object c = own(req);
			if (!(c instanceof Row company)) return c;
			Row g = req.store.get("gifts", req.param("gift_id", ""));
			int n = req.intParam("buy_num", 0);
			if (g == null) return req.fail(400, "礼物不存在");
			if (n < 1) return req.fail(400, "请输入购买数量");
			Row o = req.store.insert("gift_orders", Row.of("uid", company.s("uid"), "cid", company.s("id"),
					"gift_id", g.s("id"), "num", n, "price", String.format("%.2f", n * Double.parseDouble(g.s("price"))), "state", "0"));
			o.set("order_number", "gift" + o.s("id") + o.s("created_at"));
			return req.ok("下单成功", List.of(o.pick("order_number")));
		});
		s.route("/port/mycompany/pay_page", req -> {
			Row u = req.user(), o = req.store.first("gift_orders", "order_number", req.param("order_number", ""));
			if (u == null) return req.fail(401, "请先登录");
			if (o == null || !o.s("uid").equals(u.s("id"))) return req.fail(400, "订单不存在");
			Map<String, Object> m = o.pick("order_number");
			m.put("name", req.store.get("gifts", o.s("gift_id")).s("name"));
			m.put("pay_money", o.s("price"));
			return req.ok(List.of(m));
		});
		s.route("/pay/giftpay", req -> {
			Row u = req.user(), o = req.store.first("gift_orders", "order_number", req.param("order_number", ""));
			if (u == null) return req.fail(401, "请先登录");
			if (o == null || !o.s("uid").equals(u.s("id"))) return req.fail(400, "订单不存在");
			if (o.s("state").equals("1")) return req.fail(400, "订单已支付");
			return Map.of("id", "ch_" + o.s("order_number"), "object", "charge", "paid", false, "channel", req.param("channel", ""),
					"order_no", o.s("order_number"), "amount", Math.round(Double.parseDouble(o.s("price")) * 100),
					"currency", "cny", "subject", req.store.get("gifts", o.s("gift_id")).s("name"));
		});
		s.route("/port/mycompany/myGift", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请先登录");
			List<Object> out = new ArrayList<>();
			for (Row r : req.store.where("company_gifts", "uid", u.s("id"))) {
				if (r.i("num") < 1) continue;
				Row g = req.store.get("gifts", r.s("gid"));
				Map<String, Object> m = r.pick("id", "num", "gid", "created_at");
				m.put("name", g.s("name"));
				m.put("wealth", String.valueOf(g.i("value_wealth")));
				m.put("heat", String.valueOf(g.i("value_heat")));
				m.put("pic", g.s("pic_url"));
				m.put("price", g.s("price"));
				out.add(m);
			}
			return out.isEmpty() ? req.fail(204, "库存中没有礼物") : req.ok(out);
		});
		s.route("/port/mycompany/createPackage", req -> {
			Object c = own(req);
			if (!(c instanceof Row company)) return c;
			String start = req.param("start_time", ""), end = req.param("end_time", "");
			if (req.param("name", "").trim().isEmpty()) return req.fail(400, "请输入礼包名称");
			if (req.param("pic", "").isEmpty()) return req.fail(400, "请添加礼包图片");
			if (start.isEmpty() || end.isEmpty()) return req.fail(400, "请选择礼包开始和结束时间");
			if (Long.parseLong(end) <= Long.parseLong(start)) return req.fail(400, "结束时间要晚于开始时间");
			if (req.intParam("num", 0) < 1) return req.fail(400, "礼包数量至少为1");
			String pic = req.store.upload("package.jpg", Base64.getDecoder().decode(req.param("pic")));
			req.store.insert("packages", Row.of("cid", company.s("id"), "name", req.param("name").trim(), "ad", req.param("ad", ""),
					"pub", req.param("pub", ""), "pic_url", pic, "created_at", start, "due_at", end, "num", req.intParam("num", 1), "state", "0"));
			return req.ok("礼包创建成功", null);
		});
		s.route("/port/mycompany/myPackage", req -> {
			Object c = own(req);
			if (!(c instanceof Row company)) return c;
			List<Object> out = new ArrayList<>();
			for (Row p : req.store.where("packages", "cid", company.s("id"))) {
				Map<String, Object> m = p.pick("id", "name", "state");
				m.put("pic", p.s("pic_url"));
				m.put("start_time", day(p.s("created_at")));
				m.put("end_time", day(p.s("due_at")));
				out.add(0, m);
			}
			return out.isEmpty() ? req.fail(204, "还没有创建礼包") : req.ok(req.page(out, 10));
		});
		s.route("/port/mycompany/addGift", req -> {
			Object p = pack(req);
			if (!(p instanceof Row pkg)) return p;
			Row r = req.store.get("company_gifts", req.param("gift_id", ""));
			int n = req.intParam("num", 0);
			if (!pkg.s("state").equals("0")) return req.fail(400, "礼包已发送，不能再添加礼物");
			if (r == null || !r.s("uid").equals(req.user().s("id"))) return req.fail(400, "库存中没有这种礼物");
			if (n < 1) return req.fail(400, "请选择礼物数量");
			if (n > r.i("num")) return req.fail(400, "库存不足");
			r.add("num", -n);
			Row in = null;
			for (Row x : req.store.where("package_gifts", "package_id", pkg.s("id"))) if (x.s("gift_id").equals(r.s("gid"))) in = x;
			if (in == null) req.store.t("package_gifts").add(Row.of("package_id", pkg.s("id"), "gift_id", r.s("gid"), "num", n));
			else in.add("num", n);
			return req.ok("添加成功", null);
		});
		s.route("/port/mycompany/packageQueue", req -> {
			Object p = pack(req);
			if (!(p instanceof Row pkg)) return p;
			if (!pkg.s("state").equals("0")) return req.fail(400, "礼包已发送");
			if (req.store.where("package_gifts", "package_id", pkg.s("id")).isEmpty()) return req.fail(400, "礼包里还没有礼物");
			pkg.set("state", "1");
			return req.ok("礼包发送成功", null);
		});
		s.route("/port/mycompany/package_details", req -> {
			Row p = req.store.get("packages", req.param("package_id", ""));
			if (p == null) return req.fail(400, "礼包不存在");
			int left = 0, leftWealth = 0, got = 0, gotWealth = 0;
			List<Row> gifts = req.store.where("package_gifts", "package_id", p.s("id"));
			for (Row x : gifts) {
				left += x.i("num");
				leftWealth += x.i("num") * req.store.get("gifts", x.s("gift_id")).i("value_wealth");
			}
			for (Row r : req.store.where("gift_records", "package_id", p.s("id"))) {
				got++;
				gotWealth += req.store.get("gifts", r.s("gift_id")).i("value_wealth");
			}
			Map<String, Object> m = p.pick("id", "name", "state", "ad");
			m.put("start_time", day(p.s("created_at")));
			m.put("end_time", day(p.s("due_at")));
			m.put("gift_type", String.valueOf(gifts.size()));
			m.put("num", String.valueOf(left + got));
			m.put("num_surplus", String.valueOf(left));
			m.put("receive_num", String.valueOf(got));
			m.put("wealth", String.valueOf(leftWealth + gotWealth));
			m.put("wealth_surplus", String.valueOf(leftWealth));
			m.put("receive_wealth", String.valueOf(gotWealth));
			return req.ok(List.of(m));
		});
		s.route("/port/mycompany/package_result", req -> {
			Object p = pack(req);
			if (!(p instanceof Row pkg)) return p;
			if (pkg.s("state").equals("0")) return req.fail(400, "礼包还未发送");
			int users = req.store.where("package_users", "package_id", pkg.s("id")).size();
			int got = req.store.where("gift_records", "package_id", pkg.s("id")).size();
			return req.ok(users + "位用户领取了" + got + "件礼物", null);
		});
	}
}
