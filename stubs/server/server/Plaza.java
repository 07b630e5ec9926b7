package server;

import static server.StandInServer.ok;
import static server.StandInServer.rows;
import static server.StandInServer.without;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：广场与发现的接口（J11–J30）。
 * 首页与商圈的轮播广告、活动与活动网页、热门服务、商品分类与商品列表、商品详情与评价、收藏、加入购物车、
 * 商圈与商户主页、广告墙与阅读广告（登录用户第一次阅读进行中的广告时得到广告的金豆，优惠券广告另得一张券）。
 */
final class Plaza {
	private Plaza() {
	}

	static void install(StandInServer s) {
		s.on("getFirstAdv", q -> banners(q, "first"));
		s.on("getShopPlazaAdv", q -> banners(q, "shopPlaza"));
		s.on("getAllActive", Plaza::getAllActive);
		s.on("active", Plaza::activePage);
		s.on("getHotService", Plaza::getHotService);
		s.on("getGoodsType", Plaza::getGoodsType);
		s.on("getGoodsByType", q -> goods(q, false));
		s.on("getGoodsByCondition", q -> goods(q, true));
		s.on("getGoodsInfo", Plaza::getGoodsInfo);
		s.on("getDiscussByProduct", q -> rows(newest(q.state.findAll("reviews", "productid", q.p("productId"))), q));
		s.on("colletProduct", q -> collect(q, 1, "goods", q.p("productId")));
		s.on("colletShop", q -> collect(q, 2, "shops", q.p("shopId")));
		s.on("colletAdv", q -> collect(q, 0, "adverts", q.p("advertId")));
		s.on("shopCarAdd", Plaza::shopCarAdd);
		s.on("getShopPlazaHotShop", q -> ok(new JSONArray(bySort(q.state.findAll("hotShops", "typeId", q.p("typeId"))))));
		s.on("getShopPlazaShop", Plaza::getShopPlazaShop);
		s.on("getCommercialUserInfoById", Plaza::getCommercialUserInfoById);
		s.on("getAllTicketAdvByShop", Plaza::getAllTicketAdvByShop);
		s.on("getRemainingCount", Plaza::getRemainingCount);
		s.on("getAdvByType", Plaza::getAdvByType);
		s.on("getAdvInfo", Plaza::getAdvInfo);
	}

	/** 轮播广告（place 为 first 或 shopPlaza，商圈的按 typeId），按 sort，取 page/pagesize 那一页，放在 data 里 */
	static Object banners(Req q, String place) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : q.state.findAll("banners", "place", place)) {
			if (!q.has("typeId") || State.same(b.opt("typeId"), q.p("typeId"))) {
				found.add(b);
			}
		}
		return ok(rows(bySort(found), q).get("Rows"));
	}

	/** 全部活动（不分页，新的在前），不带网页内容 */
	static Object getAllActive(Req q) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : newest(q.state.table("activities"))) {
			list.add(without(a, "content"));
		}
		return rows(list, q);
	}

	/** 活动网页 active?id=（Active 在 WebView 里打开，页面经 activeProvider 调用程序）；没有 id 时是活动首页 */
	static Object activePage(Req q) throws Exception {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><script>"
				+ "function getShop(id){return function(){activeProvider.openShop(id);};}</script></head><body>");
		if (!q.has("id")) {
			for (JSONObject a : newest(q.state.table("activities"))) {
				html.append("<p><a href=\"active?id=").append(a.optString("id")).append("\">").append(a.optString("name")).append("</a></p>");
			}
		} else {
			JSONObject a = q.state.get("activities", q.p("id"));
			if (a == null) {
				throw new Fail("活动不存在", 404);
			}
			html.append(a.optString("content"));
		}
		html.append("<p><button onclick=\"activeProvider.scan()\">扫码进店</button>"
				+ " <button onclick=\"activeProvider.showUserTicket()\">我的优惠券</button></p></body></html>");
		return new StandInServer.Download("text/html; charset=UTF-8", "active.html", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** 一个服务大类的热门服务（已上架的，按 sort，至多 6 个） */
	static Object getHotService(Req q) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject h : bySort(q.state.findAll("hotServices", "typeId", q.p("typeId")))) {
			JSONObject g = q.state.get("goods", h.optString("productid"));
			if (g != null && g.optInt("state") == 3 && data.length() < 6) {
				data.put(h);
			}
		}
		return ok(data);
	}

	/** flag（0 服务、1 实物）的一级分类，各带 children（二级分类），都按 sort */
	static Object getGoodsType(Req q) throws Exception {
		List<JSONObject> level1 = new ArrayList<JSONObject>();
		for (JSONObject t : bySort(q.state.findAll("goodsTypes", "parentId", "0"))) {
			if (!q.has("flag") || State.same(t.opt("flag"), q.p("flag"))) {
				level1.add(new JSONObject(t.toString()).put("children", new JSONArray(bySort(q.state.findAll("goodsTypes", "parentId", t.opt("id"))))));
			}
		}
		return rows(level1, q);
	}

	/**
	 * 商品列表：state（-1 或没有 = 除删除的全部）、shopId、isService、typeId（本类或它的子类）、name 包含；
	 * getGoodsByType 另按 cityId（0 = 不限，给了 shopId 时不限），getGoodsByCondition 不看城市。
	 * 按 sortname/sortorder 排序，没有时新的在前；每条带 allInsurance 与 isRelatedTicket。
	 */
	static Object goods(Req q, boolean byCondition) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		boolean anyCity = byCondition || q.has("shopId") || !q.has("cityId") || "0".equals(q.p("cityId"));
		for (JSONObject g : newest(q.state.table("goods"))) {
			String state = q.has("state") ? q.p("state") : "-1";
			if (g.optInt("state") == 6 || !"-1".equals(state) && !State.same(g.opt("state"), state)
					|| q.has("shopId") && !State.same(g.opt("shopId"), q.p("shopId"))
					|| !anyCity && !State.same(g.opt("cityId"), q.p("cityId"))
					|| q.has("isService") && g.optBoolean("isService") != Boolean.parseBoolean(q.p("isService"))
					|| q.has("typeId") && !ofType(q, g, q.p("typeId"))
					|| q.has("name") && !g.optString("name").contains(q.p("name"))) {
				continue;
			}
			found.add(goodsRow(q, g));
		}
		if (q.has("sortname")) {
			Comparator<JSONObject> by = Comparator.comparingDouble(g -> g.optDouble(q.p("sortname"), 0));
			found.sort("desc".equals(q.p("sortorder")) ? by.reversed() : by);
		}
		return rows(found, q);
	}

	/** 商品属于这个分类或它的子类 */
	static boolean ofType(Req q, JSONObject g, String typeId) {
		JSONObject t = q.state.get("goodsTypes", g.optString("typeId"));
		return State.same(g.opt("typeId"), typeId) || t != null && State.same(t.opt("parentId"), typeId);
	}

	static JSONObject goodsRow(Req q, JSONObject g) throws Exception {
		JSONArray insurances = new JSONArray();
		for (String id : Coll.split(g.optString("insuranceIds"))) {
			JSONObject i = q.state.get("insurances", id);
			if (i != null) {
				insurances.put(i);
			}
		}
		return new JSONObject(g.toString()).put("allInsurance", insurances)
				.put("isRelatedTicket", q.state.find("tickets", "productId", g.opt("id")) != null);
	}

	/** 商品详情：product（商品、商户 logoUrl、评价平均星级 evaluatelevel）与 productImg */
	static Object getGoodsInfo(Req q) throws Exception {
		JSONObject g = q.state.get("goods", q.p("id"));
		if (g == null || g.optInt("state") == 6) {
			throw new Fail("商品不存在");
		}
		JSONObject shop = q.state.get("shops", g.optString("shopId"));
		List<JSONObject> reviews = q.state.findAll("reviews", "productid", g.opt("id"));
		double sum = 0;
		for (JSONObject r : reviews) {
			sum += r.optInt("evaluatelevel");
		}
		JSONObject product = without(g, "productImg").put("logoUrl", shop == null ? "" : shop.optString("logoUrl"))
				.put("evaluatelevel", reviews.isEmpty() ? 0 : Math.round(sum / reviews.size()));
		JSONArray images = g.optJSONArray("productImg");
		return ok(new JSONObject().put("product", product).put("productImg", images == null ? new JSONArray() : images));
	}

	/** 收藏广告（targetType 0）、商品（1）或商户（2），同一个只收藏一次 */
	static Object collect(Req q, int targetType, String table, String targetId) throws Exception {
		JSONObject me = q.user();
		JSONObject target = q.state.get(table, targetId);
		if (target == null || target.optInt("state") == 6) {
			throw new Fail(new String[] { "广告不存在", "商品不存在", "商户不存在" }[targetType]);
		}
		for (JSONObject c : q.state.findAll("collections", "personId", me.opt("id"))) {
			if (c.optInt("targetType") == targetType && State.same(c.opt("targetId"), targetId)) {
				throw new Fail("已收藏");
			}
		}
		q.state.add("collections", new JSONObject().put("personId", me.optString("id")).put("targetType", targetType)
				.put("targetId", targetId).put("createtime", System.currentTimeMillis()));
		return ok(null, "收藏成功");
	}

	/** 加入购物车：已上架的商品；我的购物车里已有时加数量 */
	static Object shopCarAdd(Req q) throws Exception {
		JSONObject me = q.user();
		JSONObject g = q.state.get("goods", q.p("productId"));
		if (g == null || g.optInt("state") != 3) {
			throw new Fail("商品已下架");
		}
		int n = q.has("productNum") ? Integer.parseInt(q.p("productNum")) : 1;
		for (JSONObject c : q.state.findAll("cart", "personId", me.opt("id"))) {
			if (State.same(c.opt("productId"), g.opt("id"))) {
				c.put("productNum", c.optInt("productNum") + n);
				return ok(null, "已加入购物车");
			}
		}
		q.state.add("cart", new JSONObject().put("personId", me.optString("id")).put("shopId", g.optString("shopId"))
				.put("productId", g.optString("id")).put("productNum", n).put("createtime", System.currentTimeMillis()));
		return ok(null, "已加入购物车");
	}

	/** 商圈的商户：营业中（state 2），typeId，名称包含 shopName */
	static Object getShopPlazaShop(Req q) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject shop : q.state.findAll("shops", "state", 2)) {
			if ((!q.has("typeId") || State.same(shop.opt("typeId"), q.p("typeId")))
					&& shop.optString("name").contains(q.p("shopName"))) {
				found.add(without(shop, "paymentPassword"));
			}
		}
		return rows(found, q);
	}

	/** 商户主页的商户信息；hasTickets = 它进行中的优惠券广告数 */
	static Object getCommercialUserInfoById(Req q) throws Exception {
		JSONObject shop = q.state.get("shops", q.p("shopId"));
		if (shop == null) {
			throw new Fail("商户不存在");
		}
		shop.put("hasTickets", ticketAdverts(q, shop.optString("id")).size());
		return ok(without(shop, "paymentPassword"));
	}

	static Object getAllTicketAdvByShop(Req q) throws Exception {
		return rows(ticketAdverts(q, q.p("shopId")), q);
	}

	static List<JSONObject> ticketAdverts(Req q, String shopId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : newest(q.state.findAll("adverts", "shopid", shopId))) {
			if (a.optInt("type") == 3 && running(a)) {
				found.add(a);
			}
		}
		return found;
	}

	/** 广告墙：进行中的广告，type（-1 = 全部），cityId（0 = 不限）；精准广告只给问卷答案相合的登录用户 */
	static Object getAdvByType(Req q) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : newest(q.state.table("adverts"))) {
			if (running(a) && mayRead(q, a) && (!q.has("type") || "-1".equals(q.p("type")) || State.same(a.opt("type"), q.p("type")))
					&& (!q.has("cityId") || "0".equals(q.p("cityId")) || State.same(a.opt("cityId"), q.p("cityId")))) {
				found.add(a);
			}
		}
		return rows(found, q);
	}

	/** 还能读的广告数（我能看到、没读过的进行中广告）与我的金豆 */
	static Object getRemainingCount(Req q) throws Exception {
		JSONObject me = q.user();
		int count = 0;
		for (JSONObject a : q.state.table("adverts")) {
			if (running(a) && mayRead(q, a) && read(q, me, a) == null) {
				count++;
			}
		}
		return ok(new JSONObject().put("remainingCount", count).put("bean", me.optInt("beanFee")));
	}

	/**
	 * 广告详情。isAddClick 为 true 时，登录用户第一次读进行中的广告：剩余次数减一，记下阅读，
	 * 得到广告的金豆（余额、收入总数与金豆记录），优惠券广告另得一张它的优惠券；bean = 这次得到的金豆。
	 */
	static Object getAdvInfo(Req q) throws Exception {
		JSONObject a = q.state.get("adverts", q.p("advertId"));
		if (a == null) {
			throw new Fail("广告不存在");
		}
		int bean = 0;
		JSONObject me = q.user;
		if ("true".equals(q.p("isAddClick")) && me != null && running(a) && mayRead(q, a) && read(q, me, a) == null) {
			long now = System.currentTimeMillis();
			bean = a.optInt("rewardBean");
			a.put("remainnum", a.optInt("remainnum") - 1);
			q.state.add("advertReads", new JSONObject().put("personId", me.optString("id")).put("advertid", a.optString("id"))
					.put("bean", bean).put("seetime", now));
			me.put("beanFee", me.optInt("beanFee") + bean).put("beanInTotal", me.optInt("beanInTotal") + bean);
			q.state.add("beanRecords", new JSONObject().put("subjectType", "person").put("subjectId", me.optString("id"))
					.put("objectType", 2).put("amount", bean).put("note", "阅读广告：" + a.optString("name")).put("createtime", now));
			JSONObject ticket = a.optInt("type") == 3 ? q.state.get("tickets", a.optString("ticketid")) : null;
			if (ticket != null) {
				giveTicket(q, me, ticket);
			}
		}
		return ok(new JSONObject(a.toString()).put("bean", bean));
	}

	static void giveTicket(Req q, JSONObject me, JSONObject ticket) throws Exception {
		for (JSONObject t : q.state.findAll("userTickets", "personId", me.opt("id"))) {
			if (State.same(t.opt("ticketId"), ticket.opt("id"))) {
				t.put("quantity", t.optInt("quantity") + 1);
				return;
			}
		}
		JSONObject shop = q.state.get("shops", ticket.optString("shopId"));
		JSONObject t = new JSONObject().put("personId", me.optString("id")).put("ticketId", ticket.optString("id"))
				.put("shopName", shop == null ? "" : shop.optString("name")).put("quantity", 1);
		for (String k : Arrays.asList("shopId", "productId", "productName", "remark", "amount", "amountLimit", "validDateEnd")) {
			t.put(k, ticket.opt(k));
		}
		q.state.add("userTickets", t);
	}

	/** 进行中：已通过（state 2）、在起止时间内、还有剩余次数 */
	static boolean running(JSONObject a) {
		long now = System.currentTimeMillis();
		return a.optInt("state") == 2 && a.optLong("begintime") <= now && now <= a.optLong("endtime") && a.optInt("remainnum") > 0;
	}

	/** 精准广告（type 1）有问题时，只给每个问题的答案都与广告的选项有相同项的登录用户 */
	static boolean mayRead(Req q, JSONObject a) {
		JSONArray questions = a.optJSONArray("questions");
		if (a.optInt("type") != 1 || questions == null || questions.length() == 0) {
			return true;
		}
		if (q.user == null) {
			return false;
		}
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = questions.optJSONObject(i);
			boolean shared = false;
			for (JSONObject answer : q.state.findAll("questionAnswers", "personId", q.user.opt("id"))) {
				if (State.same(answer.opt("questionId"), question.opt("questionid"))) {
					List<String> options = Arrays.asList(question.optString("answer").split("\\|"));
					for (String option : answer.optString("answer").split("\\|")) {
						shared |= options.contains(option);
					}
				}
			}
			if (!shared) {
				return false;
			}
		}
		return true;
	}

	/** 我读这个广告的记录，没读过时 null */
	static JSONObject read(Req q, JSONObject me, JSONObject a) {
		for (JSONObject r : q.state.findAll("advertReads", "personId", me.opt("id"))) {
			if (State.same(r.opt("advertid"), a.opt("id"))) {
				return r;
			}
		}
		return null;
	}

	static List<JSONObject> bySort(List<JSONObject> rows) {
		List<JSONObject> list = new ArrayList<JSONObject>(rows);
		list.sort(Comparator.comparingInt(r -> r.optInt("sort")));
		return list;
	}

	/** 新的在前（createtime，没有时 createTime） */
	static List<JSONObject> newest(List<JSONObject> rows) {
		List<JSONObject> list = new ArrayList<JSONObject>(rows);
		list.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("createtime", r.optLong("createTime"))).reversed());
		return list;
	}
}
