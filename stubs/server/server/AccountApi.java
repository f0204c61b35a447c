// Accounts: version check, login (password or stored token), SMS codes, register, password reset/change, profile, VIP, push alias/tag, feedback.
package server;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Store.Row;

public class AccountApi {
	static final String[] PROFILE = {"id", "name", "nichen", "sex", "born", "city", "logo", "email", "qianm", "qq",
			"token", "zanhits", "vip", "tel", "match", "wealth", "heat"};
	static final String[] EDITABLE = {"nichen", "sex", "born", "city", "logo", "email", "qianm", "qq", "tel"};

	/** The login answer: the user's profile as strings, with age counted from born (unix seconds). */
	public static Map<String, Object> profile(Row u) {
		Map<String, Object> m = u.pick(PROFILE);
		int age = 0;
		if (!u.s("born").isEmpty()) {
			Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
			born.setTimeInMillis(Long.parseLong(u.s("born")) * 1000);
			age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
					- (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
		}
		m.put("age", String.valueOf(Math.max(0, age)));
		return m;
	}

	static boolean phone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	public static void register(BackendServer s) {
		s.route("/port/system/get_android_version2", req -> {
			Row v = req.store.t("version").get(0);
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("version", v.s("version"));
			data.put("dl", v.s("dl"));
			return req.ok(v.s("info"), data);
		});
		s.route("/port/account/verify_credentials1", req -> {
			if (req.param("token") != null) {
				Row u = req.user();
				return u == null ? req.fail(401, "登录已失效，请重新登录") : req.ok("登录成功", profile(u));
			}
			Row u = req.store.userByName(req.param("username", ""));
			if (u == null) return req.fail(400, "用户不存在");
			if (!u.s("pass").equalsIgnoreCase(req.param("password", ""))) return req.fail(400, "密码错误");
			return req.ok("登录成功", profile(u));
		});
		s.route("/port/account/get_Message", req -> {
			String phone = req.param("name");
			if (!phone(phone)) return req.fail(400, "手机号格式不正确");
			if (req.store.userByName(phone) != null) return req.fail(400, "该手机号已注册");
			req.store.sendSms(phone);
			return req.ok("验证码已发送", null);
		});
		s.route("/port/account/create2", req -> {
			String phone = req.param("name"), code = req.store.sms.get(phone);
			if (!phone(phone)) return req.fail(400, "手机号格式不正确");
			if (req.store.userByName(phone) != null) return req.fail(400, "该手机号已注册");
			if (code == null || !code.equals(req.param("vift"))) return req.fail(400, "验证码错误");
			if (req.param("pass", "").isEmpty()) return req.fail(400, "请输入密码");
			Row u = req.store.newUser(phone, req.param("pass"), req.param("city", ""));
			if (req.param("institution_id") != null) u.set("institution_id", req.param("institution_id"));
			req.store.sms.remove(phone);
			return req.ok("注册成功", null);
		});
		s.route("/port/account/get_Message1", req -> {
			String phone = req.param("username");
			if (req.store.userByName(phone == null ? "" : phone) == null) return req.fail(400, "该手机号未注册");
			req.store.sendSms(phone);
			return req.ok("验证码已发送", null);
		});
		s.route("/port/account/get_back_password1", req -> {
			String phone = req.param("username", ""), code = req.store.sms.get(phone);
			Row u = req.store.userByName(phone);
			if (u == null) return req.fail(400, "该手机号未注册");
			if (code == null || !code.equals(req.param("vift"))) return req.fail(400, "验证码错误");
			if (req.param("password", "").isEmpty()) return req.fail(400, "请输入新密码");
			u.set("pass", req.param("password"));
			req.store.sms.remove(phone);
			return req.ok("密码重置成功", null);
		});
		s.route("/port/account/update_password", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			if (!u.s("pass").equalsIgnoreCase(req.param("original_password", ""))) return req.fail(400, "原密码错误");
			if (req.param("new_password", "").isEmpty()) return req.fail(400, "请输入新密码");
			u.set("pass", req.param("new_password"));
			return req.ok("密码修改成功", null);
		});
		s.route("/port/account/update_profile2", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			boolean changed = false;
			for (String k : EDITABLE)
				if (req.param(k) != null) {
					u.set(k, req.param(k));
					changed = true;
				}
			return req.ok(changed ? "修改成功" : "获取成功", profile(u));
		});
		s.route("/port/account/apply_vip", req -> {
			Row u = req.user();
			if (u == null) return req.fail(401, "请登录");
			int age = Integer.parseInt((String) profile(u).get("age"));
			if (u.s("city").isEmpty() || u.s("tel").isEmpty() || age < 3 || age > 16)
				return req.fail(400, "请先完善城市、3-16岁的年龄和联系方式");
			u.set("vip", "1");
			return req.ok("申请成功", List.of(profile(u)));
		});
		s.route("/port/feedback/user_information", req -> {
			if (req.param("content", "").isEmpty()) return req.fail(400, "反馈意见不能为空！");
			req.store.insert("feedback", Row.of("content", req.param("content"), "name", req.param("name", ""), "tel", req.param("tel", "")));
			return req.ok("提交成功，感谢你的反馈", null);
		});
		s.route("/port/push/getAlias", req -> {
			Row u = req.user();
			return u == null ? req.fail(401, "请登录") : req.ok(Map.of("alias", "user" + u.s("id")));
		});
		s.route("/port/push/getTag", req -> {
			Row u = req.user();
			return u == null ? req.fail(401, "请登录") : req.ok(Map.of("tag", u.s("city").isEmpty() ? "all" : u.s("city")));
		});
	}
}
