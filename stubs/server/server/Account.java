package server;

import static server.StandInServer.ok;

import org.json.JSONObject;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：启动与账号的接口（J01 启动、J02 升级、J05 登录、J08 退出）。
 */
final class Account {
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
}
