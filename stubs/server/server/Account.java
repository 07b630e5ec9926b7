/*
 * install binds interface names to handlers on the server. Each handler reads request parameters
 * through q.p and q.has, reads or changes records in q.state, and either returns ok(...) or throws
 * Fail with a message. login and register both end with q.login(u), so later requests carry that
 * user. register and reSetPassword check a code against the phone and purpose that sendCode stored
 * it under ("register" or "resetPassword"), so that call must come first.
 */
package server;

import static server.StandInServer.ok;

import org.json.JSONObject;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：启动与账号的接口（J01 启动、J02 升级、J05 登录、J06 注册、
 * J07 重设密码、J08 退出、J10 协议）。
 */
final class Account {
	static final int GIFT = 3000; // 注册赠送的金豆
	private Account() {
	}

	static void install(StandInServer s) {
		s.on("checkVersion", Account::checkVersion);
		s.on("downLoadApk", Account::downLoadApk);
		s.on("getWelcomeAdv", Coll.list("welcomeAdvs").asData());
		s.on("login", Account::login);
		s.on("isLogin", Account::isLogin);
		s.on("logout", Account::logout);
		s.on("getOrdinaryUserInfo", q -> ok(StandInServer.without(q.user(), "password")));
		s.on("getCommercialUserInfo", Account::getCommercialUserInfo);
		s.on("registerCheck", q -> sendCode(q, "register", false));
		s.on("register", Account::register);
		s.on("reSetPasswordCheck", q -> sendCode(q, "resetPassword", true));
		s.on("reSetPassword", Account::reSetPassword);
		s.on("becomeUserAgreement", Account::agreement);
		s.on("becomeShopAgreement", Account::agreement);
		s.on("complyAgreement", Account::complyAgreement);
	}

	/** name、type 指定的程序的当前版本：id、version、fileName（程序与自己的版本比较，不同时提示升级） */
	static Object checkVersion(Req q) throws Exception {
		JSONObject v = q.state.version(q.p("name"), q.p("type"));
		if (v == null) {
			throw new Fail("没有版本信息");
		}
		return ok(v);
	}

	/** 版本 id 的安装包内容 */
	static Object downLoadApk(Req q) throws Exception {
		JSONObject v = q.state.get("versions", q.p("id"));
		if (v == null) {
			throw new Fail("没有这个版本", 404);
		}
		StandInServer.Download d = StandInServer.file(q, q.state.find("files", "url", v.optString("fileUrl")));
		return new StandInServer.Download(d.contentType, v.optString("fileName"), d.data);
	}

	/** 账号与 MD5 密码对时开会话，记下程序送来的推送 id */
	static Object login(Req q) throws Exception {
		JSONObject u = q.state.user(q.p("account"));
		if (u == null) {
			throw new Fail("账号不存在");
		}
		if (!u.optString("password").equalsIgnoreCase(q.p("password"))) {
			throw new Fail("密码错误");
		}
		for (String key : new String[] { "deviceType", "appId", "pushUserId", "channelId" }) {
			if (q.params.containsKey(key)) {
				u.put(key, q.p(key));
			}
		}
		q.login(u);
		return ok(StandInServer.without(u, "password"), "登录成功");
	}

	/** 会话有效时成功；无效时是普通失败（欢迎页据此当游客继续，不去登录页） */
	static Object isLogin(Req q) throws Exception {
		if (q.user == null) {
			throw new Fail("未登录");
		}
		return ok(new JSONObject().put("id", q.user.optString("id")).put("account", q.user.optString("account")));
	}

	static Object logout(Req q) throws Exception {
		if (q.session != null) {
			q.state.closeSession(q.session);
		}
		return ok(null, "已退出");
	}

	/** 会话用户的商户记录；不是商户时失败（程序据此删掉存的商户信息） */
	static Object getCommercialUserInfo(Req q) throws Exception {
		JSONObject shop = q.state.shopOf(q.user());
		if (shop == null) {
			throw new Fail("你还不是商户");
		}
		return ok(shop);
	}

	/** 发短信验证码（替身：存下并打印）；注册时手机号不能已注册，重设密码时必须已注册 */
	static Object sendCode(Req q, String purpose, boolean registered) throws Exception {
		String phone = q.p("phone");
		if ((q.state.user(phone) != null) != registered) {
			throw new Fail(registered ? "账号不存在" : "该手机号已注册");
		}
		q.state.makeSmsCode(phone, purpose);
		return ok(null, "验证码已发送到" + phone);
	}

	/** 用验证码注册：推荐码须是已有用户的推广码；新用户得注册赠送的金豆，并即登录 */
	static Object register(Req q) throws Exception {
		String phone = q.p("phone");
		if (q.state.user(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		if (q.has("refereeCode") && q.state.find("users", "extendCode", q.p("refereeCode")) == null) {
			throw new Fail("推荐码不存在");
		}
		if (!q.state.useSmsCode(phone, "register", q.p("code"))) {
			throw new Fail("验证码错误");
		}
		String id = q.state.newId("users");
		long now = System.currentTimeMillis();
		JSONObject u = new JSONObject().put("id", id).put("account", phone).put("phone", phone).put("password", q.p("password"))
				.put("name", "用户" + phone.substring(Math.max(0, phone.length() - 4))).put("gender", 0).put("birthday", 0)
				.put("portraitUrl", "").put("qrcodeUrl", "qrcode_user.png").put("extendCode", String.format("YM%06d", Long.parseLong(id)))
				.put("refereeCode", q.p("refereeCode")).put("vipLevel", 0).put("peopleId", id).put("paymentPassword", "")
				.put("beanFee", GIFT).put("beanInTotal", GIFT).put("beanOutTotal", 0);
		if (q.has("refereeCode")) {
			u.put("refereeTime", now);
		}
		for (String key : new String[] { "deviceType", "appId", "pushUserId", "channelId" }) {
			u.put(key, q.p(key));
		}
		q.state.add("users", u);
		q.state.add("beanRecords", new JSONObject().put("subjectType", "person").put("subjectId", id).put("objectType", 1)
				.put("amount", GIFT).put("note", "注册赠送").put("createtime", now));
		q.login(u);
		return ok(StandInServer.without(u, "password"), "注册成功");
	}

	static Object reSetPassword(Req q) throws Exception {
		JSONObject u = q.state.user(q.p("phone"));
		if (u == null) {
			throw new Fail("账号不存在");
		}
		if (!q.state.useSmsCode(q.p("phone"), "resetPassword", q.p("code"))) {
			throw new Fail("验证码错误");
		}
		u.put("password", q.p("password"));
		return ok(null, "密码已重设");
	}

	/** 协议（which = 接口名）：id、name、content（HTML） */
	static Object agreement(Req q) throws Exception {
		JSONObject a = q.state.find("agreements", "which", q.name);
		if (a == null) {
			throw new Fail("没有这个协议");
		}
		return ok(a);
	}

	/** 会话用户同意或不同意一份协议，每次记一条；最近一次是同意时再同意是失败“您已经同意过该协议！” */
	static Object complyAgreement(Req q) throws Exception {
		JSONObject me = q.user();
		if (q.state.get("agreements", q.p("agreementId")) == null) {
			throw new Fail("没有这个协议");
		}
		JSONObject last = null;
		for (JSONObject r : q.state.findAll("agreementConsents", "personId", me.optString("id"))) {
			if (State.same(r.opt("agreementId"), q.p("agreementId"))) {
				last = r;
			}
		}
		boolean agree = "true".equals(q.p("isAgree"));
		if (agree && last != null && last.optBoolean("isAgree")) {
			throw new Fail("您已经同意过该协议！");
		}
		q.state.add("agreementConsents", new JSONObject().put("personId", me.optString("id")).put("agreementId", q.p("agreementId")).put("isAgree", agree));
		return ok(null, agree ? "已同意该协议" : "已拒绝该协议");
	}
}
