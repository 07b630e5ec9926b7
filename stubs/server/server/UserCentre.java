/*
 * Imitates the mall server's user-centre endpoints by registering named handlers on a
 * StandInServer through install, which has to run before any of these names can be served. Most
 * handlers read parameters with q.p, get the session user from q.user(), then read or change
 * in-memory tables held by q.state and return an ok or rows result, or throw Fail with a message.
 * Shared helpers give sorted copies by a numeric field, cut a page from page and pagesize, copy
 * picked fields, and select the session user's own rows. The collection helper registers a list
 * and a delete handler for favourite types 0, 1 and 2.
 */
package server;

import static server.StandInServer.ok;
import static server.StandInServer.rows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：个人中心的接口（J55-J73）：个人资料、账号与登录密码、偏好问卷、
 * 金豆与收支、观看记录、优惠券、服务卡与评价、收藏、推荐人与推荐记录、反馈、常见问题。
 */
final class UserCentre {
	/** 金豆收支的种类名（UserTreasury.GoldBeanType 的顺序） */
	static final String[] BEAN_KINDS = { "充值", "系统赠送", "阅读广告", "推荐的人阅读广告", "购买VIP", "推荐他人", "购买商品", "兑换", "退款",
			"发放", "临时收入", "临时支出" };

	private UserCentre() {
	}

	static void install(StandInServer s) {
		s.on("updateUserHead", q -> {
			Req.Part p = q.files.get("peopleLogUrl");
			if (p == null) {
				throw new Fail("请选择头像");
			}
			return set(q, "portraitUrl", q.state.storeFile(p.fileName, p.contentType, p.data).optString("url"), "头像修改成功");
		});
		s.on("updateUserSex", q -> set(q, "gender", Integer.parseInt(q.p("gender")), "修改成功"));
		s.on("updateUserBirthday", q -> set(q, "birthday", Long.parseLong(q.p("birthday")), "修改成功"));
		s.on("updateUserNickName", q -> set(q, "name", q.p("name"), "修改成功"));
		s.on("changeAccountCheck", q -> {
			q.user();
			if (q.state.user(q.p("phone")) != null) {
				throw new Fail("该手机号已注册");
			}
			q.state.makeSmsCode(q.p("phone"), "changeAccount");
			return ok(null, "验证码已发送");
		});
		s.on("changeAccount", UserCentre::changeAccount);
		s.on("changePassWord", q -> {
			if (!q.user().optString("password").equalsIgnoreCase(q.p("oldPassword"))) {
				throw new Fail("原密码错误");
			}
			return set(q, "password", q.p("password").toLowerCase(), "密码修改成功");
		});
		s.on("getDescribleQuestion", q -> ok(new JSONArray(page(sorted(q.state.table("questions"), "sort", false), q))));
		s.on("getDescrible", UserCentre::getDescrible);
		s.on("setDescribleAnswer", UserCentre::setDescribleAnswer);
		s.on("getOrdinaryUserTreasuryInfo", q -> ok(pick(q.user(), "id,beanFee,beanInTotal,beanOutTotal")));
		s.on("rechargeBean", UserCentre::rechargeBean);
		s.on("getTreasuryInfo", UserCentre::getTreasuryInfo);
		s.on("getSeeAdvRecord", q -> rows(joined(q, "advertReads", "personId", "seetime", "advertid", "adverts",
				(r, a) -> advert(a).put("seetime", r.opt("seetime"))), q));
		s.on("getUserTicket", q -> rows(sorted(where(mine(q, "userTickets", "personId"), r -> r.optInt("quantity") > 0), "createTime", true), q));
		s.on("getUserHavedService", q -> rows(sorted(mine(q, "userServices", "personid"), "createtime", true), q));
		s.on("getDiscussByCard", q -> {
			q.user();
			return rows(q.state.findAll("reviews", "cardId", q.p("couponId")), q);
		});
		s.on("cardAddDiscuss", UserCentre::cardAddDiscuss);
		s.on("resetDiscuss", q -> {
			JSONObject r = q.state.get("reviews", q.p("evaluateId"));
			if (r == null || !State.same(r.opt("personid"), q.user().opt("id"))) {
				throw new Fail("评论不存在");
			}
			r.put("evaluatecontent", q.p("evaluateContent")).put("evaluatelevel", Integer.parseInt(q.p("evaluateLevel")));
			if (!q.files.isEmpty()) {
				r.put("urls", uploaded(q));
			}
			return ok(null, "修改成功");
		});
		s.on("getUserUseServiceRecord", q -> rows(sorted(where(mine(q, "serviceUses", "personId"),
				r -> !q.has("productId") || State.same(r.opt("productId"), q.p("productId"))), "createTime", true), q));
		collection(s, "Adv", 0, "advertId", "adverts", a -> advert(a));
		collection(s, "Product", 1, "productId", "goods", g -> new JSONObject().put("productid", g.opt("id")).put("name", g.opt("name"))
				.put("beandiscountprice", g.opt("beanDiscountPrice")).put("minurl", g.opt("minUrl")));
		collection(s, "Shop", 2, "shopId", "shops", h -> new JSONObject().put("id", h.opt("id")).put("shopid", h.opt("id"))
				.put("name", h.opt("name")).put("credit", h.opt("credit")).put("logourl", h.opt("logoUrl")));
		s.on("userExtend", q -> extend(q, "users", q.user()));
		s.on("shopExtend", q -> {
			JSONObject shop = q.state.shopOf(q.user());
			if (shop == null) {
				throw new Fail("你还不是商户");
			}
			return extend(q, "shops", shop);
		});
		s.on("getUserExtendRecord", q -> {
			JSONObject me = q.user();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject u : sorted(referred(q.state, "users", me), "refereeTime", true)) {
				found.add(new JSONObject().put("refereename", me.opt("name")).put("refereeportraiturl", me.opt("portraitUrl"))
						.put("refereetime", u.opt("refereeTime")).put("name", u.opt("name")).put("portraiturl", u.opt("portraitUrl")));
			}
			return rows(found, q);
		});
		s.on("getUserExtendMap", q -> ok(tree(q.state, q.user(), new HashSet<String>())));
		s.on("getFeedback", q -> rows(sorted(mine(q, "feedback", "personId"), "createTime", true), q));
		s.on("createFeedback", q -> {
			if (q.p("content").trim().isEmpty()) {
				throw new Fail("反馈内容不能为空");
			}
			q.state.add("feedback", new JSONObject().put("personId", q.user().opt("id")).put("content", q.p("content")).put("state", 0));
			return ok(null, "反馈已提交");
		});
		s.on("getFeedbackReply", q -> {
			JSONObject f = q.state.get("feedback", q.p("feedbackId"));
			JSONObject r = q.state.find("feedbackReplies", "feedbackId", q.p("feedbackId"));
			if (f == null || !State.same(f.opt("personId"), q.user().opt("id")) || r == null) {
				throw new Fail("暂无回复");
			}
			return ok(pick(r, "content,userName,createTime"));
		});
		s.on("getExplain", q -> rows(sorted(q.state.findAll("explains", "type", q.p("type")), "sort", false), q));
	}

	/** 改会话用户的一个字段 */
	private static Object set(Req q, String field, Object value, String message) throws Exception {
		q.user().put(field, value);
		return ok(null, message);
	}

	/** 换绑手机：登录密码（明文发来，与存的 MD5 比较）与发到新手机的验证码都对时，账号与手机号都换成新号 */
	static Object changeAccount(Req q) throws Exception {
		JSONObject me = q.user();
		String phone = q.p("phone");
		if (!me.optString("password").equalsIgnoreCase(State.md5(q.p("password")))) {
			throw new Fail("密码错误");
		}
		if (q.state.user(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		if (!q.state.useSmsCode(phone, "changeAccount", q.p("code"))) {
			throw new Fail("验证码错误");
		}
		me.put("account", phone).put("phone", phone);
		return ok(null, "账号已更换");
	}

	/** 每个问题一行，带上我的答案（没答过是 ""） */
	static Object getDescrible(Req q) throws Exception {
		String me = q.user().optString("id");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject question : page(sorted(q.state.table("questions"), "sort", false), q)) {
			JSONObject mine = answer(q.state, me, question.optString("id"));
			found.add(new JSONObject().put("questionId", question.opt("id")).put("name", question.opt("name"))
					.put("answer", question.opt("answer")).put("personAnswer", mine == null ? "" : mine.optString("answer")));
		}
		return new JSONObject().put("status", true).put("Rows", new JSONArray(found)).put("total", q.state.table("questions").size());
	}

	static Object setDescribleAnswer(Req q) throws Exception {
		String me = q.user().optString("id");
		if (q.state.get("questions", q.p("questionId")) == null) {
			throw new Fail("问题不存在");
		}
		JSONObject a = answer(q.state, me, q.p("questionId"));
		if (a == null) {
			a = q.state.add("questionAnswers", new JSONObject().put("personId", me).put("questionId", q.p("questionId")));
		}
		a.put("answer", q.p("answer"));
		return ok(null, "保存成功");
	}

	private static JSONObject answer(State state, String personId, String questionId) {
		for (JSONObject a : state.findAll("questionAnswers", "personId", personId)) {
			if (State.same(a.opt("questionId"), questionId)) {
				return a;
			}
		}
		return null;
	}

	/** 买金豆：记一张未付的账单（purpose 2），钱付了才会有通知来加金豆，这里没有 */
	static Object rechargeBean(Req q) throws Exception {
		JSONObject me = q.user();
		double amount;
		try {
			amount = Double.parseDouble(q.p("amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			throw new Fail("金额不正确");
		}
		String id = q.state.newId("bills");
		JSONObject bill = q.state.add("bills", new JSONObject().put("id", id).put("no", "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id)
				.put("purpose", 2).put("personId", me.opt("id")).put("account", me.opt("account")).put("amount", q.p("amount"))
				.put("remark", q.p("remark")).put("state", 0));
		return ok(bill);
	}

	/**
	 * 金豆收支：subjectType person（我）或 shop（我的商户）的某种记录，按 statisticsType（date|month|year）每期一行、新的在前；
	 * isDetail 为 true 时是 detailSpan 那一期的每笔记录
	 */
	static Object getTreasuryInfo(Req q) throws Exception {
		String subject = "shop".equals(q.p("subjectType")) ? "shop" : "person";
		JSONObject owner = q.user();
		if (subject.equals("shop") && (owner = q.state.shopOf(owner)) == null) {
			throw new Fail("你还不是商户");
		}
		String key = q.p("statisticsType").equals("year") ? "year" : q.p("statisticsType").equals("month") ? "month" : "date";
		SimpleDateFormat span = new SimpleDateFormat(key.equals("year") ? "yyyy" : key.equals("month") ? "yyyy-MM" : "yyyy-MM-dd");
		boolean detail = "true".equals(q.p("isDetail"));
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (JSONObject r : sorted(q.state.findAll("beanRecords", "subjectId", owner.optString("id")), "createtime", true)) {
			if (subject.equals(r.optString("subjectType"))
					&& (!q.has("objectType") || q.p("objectType").equals("-1") || State.same(r.opt("objectType"), q.p("objectType")))
					&& (!detail || span.format(new Date(r.optLong("createtime"))).equals(q.p("detailSpan")))) {
				records.add(r);
			}
		}
		if (detail) {
			return rows(records, q);
		}
		Map<String, JSONObject> periods = new LinkedHashMap<String, JSONObject>();
		for (JSONObject r : records) {
			String s = span.format(new Date(r.optLong("createtime")));
			JSONObject p = periods.get(s);
			if (p == null) {
				int kind = r.optInt("objectType");
				periods.put(s, p = new JSONObject().put(key, s).put("amount", 0)
						.put("note", q.has("objectType") && kind >= 0 && kind < BEAN_KINDS.length ? BEAN_KINDS[kind] : "金豆收支"));
			}
			p.put("amount", p.optLong("amount") + r.optLong("amount"));
		}
		return rows(new ArrayList<JSONObject>(periods.values()), q);
	}

	/** 服务卡的评价：每张卡一条，带上传的图片 */
	static Object cardAddDiscuss(Req q) throws Exception {
		JSONObject me = q.user();
		JSONObject card = q.state.get("userServices", q.p("couponId"));
		if (card == null || !State.same(card.opt("personid"), me.opt("id"))) {
			throw new Fail("服务不存在");
		}
		if (q.state.find("reviews", "cardId", card.optString("id")) != null) {
			throw new Fail("已经评价过了");
		}
		q.state.add("reviews", new JSONObject().put("cardId", card.opt("id")).put("productid", card.opt("productid")).put("shopid", card.opt("shopid"))
				.put("personid", me.opt("id")).put("personname", me.opt("name")).put("portraiturl", me.opt("portraitUrl"))
				.put("evaluatelevel", Integer.parseInt(q.p("evaluateLevel"))).put("evaluatecontent", q.p("evaluateContent"))
				.put("urls", uploaded(q)).put("isreply", false).put("createtime", System.currentTimeMillis()));
		return ok(null, "评价成功");
	}

	/** 评价上传的图片（按字段名的次序）存下，给出它们的 url，逗号隔开 */
	static String uploaded(Req q) throws Exception {
		List<String> urls = new ArrayList<String>();
		for (Map.Entry<String, Req.Part> e : new TreeMap<String, Req.Part>(q.files).entrySet()) {
			urls.add(q.state.storeFile(e.getValue().fileName, e.getValue().contentType, e.getValue().data).optString("url"));
		}
		return String.join(",", urls);
	}

	/** 收藏的一类（0 广告、1 商品、2 商户）：列表 getCollectX（对象的字段 + favoritecreatetime）与删除 deleteCollectX（参数是对象 id） */
	private static void collection(StandInServer s, String name, int type, String idKey, String table, Shape shape) {
		s.on("getCollect" + name, q -> rows(joined(q, "collections", "personId", "createtime", "targetId", table,
				(c, t) -> State.same(c.opt("targetType"), type) ? shape.of(t).put("favoritecreatetime", c.opt("createtime")) : null), q));
		s.on("deleteCollect" + name, q -> {
			for (JSONObject c : mine(q, "collections", "personId")) {
				if (State.same(c.opt("targetType"), type) && State.same(c.opt("targetId"), q.p(idKey))) {
					q.state.table("collections").remove(c);
					return ok(null, "已取消收藏");
				}
			}
			throw new Fail("没有收藏");
		});
	}

	interface Shape {
		JSONObject of(JSONObject row) throws Exception;
	}

	interface Join {
		JSONObject of(JSONObject mine, JSONObject target) throws Exception;
	}

	/** 我的记录（新的在前）各接上它指向的那条（没有了的跳过），join 给 null 的也跳过 */
	private static List<JSONObject> joined(Req q, String table, String owner, String time, String link, String target, Join join) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : sorted(mine(q, table, owner), time, true)) {
			JSONObject t = q.state.get(target, r.optString(link));
			JSONObject row = t == null ? null : join.of(r, t);
			if (row != null) {
				found.add(row);
			}
		}
		return found;
	}

	/** 广告列表行：id 与 advertid 都是广告 id */
	private static JSONObject advert(JSONObject a) throws Exception {
		return pick(a, "type,name,slogan,minfileid").put("id", a.opt("id")).put("advertid", a.opt("id"));
	}

	/**
	 * 绑定推荐人（users 或 shops 表）：推荐码要存在，不是自己的，也不是自己推荐出去的人的（不然推荐关系成环），
	 * 已有推荐人的不能再绑
	 */
	private static Object extend(Req q, String table, JSONObject me) throws Exception {
		JSONObject referee = q.state.find(table, "extendCode", q.p("refereeCode"));
		if (!q.has("refereeCode") || referee == null) {
			throw new Fail("推荐码不存在");
		}
		if (!me.optString("refereeCode").isEmpty()) {
			throw new Fail("你已经有推荐人了");
		}
		for (JSONObject r = referee; r != null; r = r.optString("refereeCode").isEmpty() ? null : q.state.find(table, "extendCode", r.optString("refereeCode"))) {
			if (r == me) {
				throw new Fail("不能绑定自己或自己推荐的人");
			}
		}
		me.put("refereeCode", referee.optString("extendCode")).put("refereeTime", System.currentTimeMillis());
		return ok(null, "绑定成功");
	}

	/** 推荐码填的是 me 的推广码的那些用户 */
	private static List<JSONObject> referred(State state, String table, JSONObject me) {
		return me.optString("extendCode").isEmpty() ? new ArrayList<JSONObject>() : state.findAll(table, "refereeCode", me.optString("extendCode"));
	}

	/** 推荐图谱：我推荐的人，各带他们推荐的人 */
	private static JSONArray tree(State state, JSONObject me, Set<String> seen) throws Exception {
		JSONArray nodes = new JSONArray();
		seen.add(me.optString("id"));
		for (JSONObject u : sorted(referred(state, "users", me), "refereeTime", false)) {
			if (!seen.contains(u.optString("id"))) {
				nodes.put(pick(u, "id,name").put("createtime", u.opt("refereeTime")).put("portraiturl", u.opt("portraitUrl"))
						.put("children", tree(state, u, seen)));
			}
		}
		return nodes;
	}

	// ---- 小工具 ----

	private static List<JSONObject> mine(Req q, String table, String owner) {
		return q.state.findAll(table, owner, q.user().optString("id"));
	}

	private static List<JSONObject> where(List<JSONObject> rows, Predicate<JSONObject> test) {
		rows.removeIf(test.negate());
		return rows;
	}

	/** 按数字字段排序的副本（desc 为新的在前） */
	static List<JSONObject> sorted(List<JSONObject> rows, String field, boolean desc) {
		List<JSONObject> copy = new ArrayList<JSONObject>(rows);
		Comparator<JSONObject> c = Comparator.comparingLong(r -> r.optLong(field));
		Collections.sort(copy, desc ? c.reversed() : c);
		return copy;
	}

	/** page、pagesize 指定的一页（不分页的接口也按它们切） */
	private static List<JSONObject> page(List<JSONObject> all, Req q) {
		if (!q.has("pagesize")) {
			return all;
		}
		int size = Math.max(1, Integer.parseInt(q.p("pagesize")));
		int from = (Math.max(1, q.has("page") ? Integer.parseInt(q.p("page")) : 1) - 1) * size;
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	/** 记录里几个字段的副本 */
	private static JSONObject pick(JSONObject row, String fields) throws Exception {
		JSONObject c = new JSONObject();
		for (String f : fields.split(",")) {
			c.put(f, row.opt(f));
		}
		return c;
	}
}
