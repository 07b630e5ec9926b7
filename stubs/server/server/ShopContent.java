package server;

import static server.StandInServer.ok;
import static server.StandInServer.rows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：商户的内容与经营（J89-J103）：广告、商品、优惠券、销售订单、
 * 服务卡验证、退货列表、粉丝、销售统计、推荐的商户、VIP、回复评价。
 * 新广告与新商品的审核是平台的事，程序里没有审核接口：提交后停在待审核。
 */
final class ShopContent {
	/** 广告类型 0..3 对应的商户广告条数字段 */
	static final String[] QUOTA = { "ordinaryNum", "accurateNum", "regardfulNum", "ticketNum" };
	/** 各级 VIP 的累计价格（云币），与程序 ShopBuyVip.shopVip 相同 */
	static final int[] VIP = { 0, 100, 300, 700, 1500, 3100 };
	/** 商品状态的变动：GoodsShow 的按钮（提交、撤销、上架、下架、删除） */
	static final Set<String> GOODS_MOVES = new HashSet<String>(java.util.Arrays.asList("0>1", "0>6", "1>0", "2>3", "2>6", "3>4", "4>6"));

	private ShopContent() {
	}

	static void install(StandInServer s) {
		s.on("getAdvQustion", Coll.list("questions").asData());
		s.on("createAdv", ShopContent::createAdv);
		s.on("updateAdv", ShopContent::updateAdv);
		s.on("getAdvImage", q -> StandInServer.file(q, q.state.get("files", q.p("id"))));
		s.on("getAdvByCondition", q -> rows(mine(q, "adverts", "shopid", r -> match(q, "state", r, "state") && match(q, "type", r, "type")), q));
		s.on("getAdvTofinish", q -> rows(mine(q, "adverts", "shopid", r -> r.optInt("state") == 2 && match(q, "type", r, "type")
				&& (r.optInt("remainnum") <= 0 || r.optLong("endtime") < System.currentTimeMillis())), q));
		s.on("commitAdv", ShopContent::commitAdv);
		s.on("advConfirmCancel", ShopContent::advConfirmCancel);
		s.on("deleteAdv", ShopContent::deleteAdv);
		s.on("advRecharge", ShopContent::advRecharge);
		s.on("advToFinish", ShopContent::advToFinish);
		s.on("createGoods", ShopContent::createGoods);
		s.on("updateGoods", ShopContent::updateGoods);
		s.on("changeGoodsState", ShopContent::changeGoodsState);
		s.on("getAllInsurance", Coll.list("insurances"));
		s.on("getAllInsuranceById", ShopContent::getAllInsuranceById);
		s.on("getAllTicket", q -> rows(mine(q, "tickets", "shopId", r -> true), q));
		s.on("createTicket", q -> ok(q.state.add("tickets", ticket(q, new JSONObject().put("shopId", shop(q).optString("id")))), "添加成功"));
		s.on("updateTicket", q -> ok(ticket(q, own(q, "tickets", "id", "shopId")), "修改成功"));
		s.on("deleteTicket", q -> {
			q.state.table("tickets").remove(own(q, "tickets", "id", "shopId"));
			return ok(null, "删除成功");
		});
		s.on("getShopSellOrder", q -> rows(mine(q, "orders", "shopid", r -> match(q, "payType", r, "paytype")
				&& match(q, "orderType", r, "ordertype") && match(q, "state", r, "state")), q));
		s.on("sendGoods", ShopContent::sendGoods);
		s.on("getShopServiceOrder", q -> rows(mine(q, "userServices", "shopid", r -> (r.optInt("remainnum") > 0) != "true".equals(q.p("isFinish"))
				&& (r.optString("productname").contains(q.p("keywords")) || r.optString("personname").contains(q.p("keywords")))), q));
		s.on("shopScanService", ShopContent::shopScanService);
		s.on("getShopScanServiceRecord", q -> rows(mine(q, "serviceUses", "shopId", r -> State.same(r.opt("cardId"), q.p("serviceId"))), q));
		s.on("getShopReturnOrder", q -> rows(mine(q, "returnOrders", "shopid", r -> match(q, "state", r, "state")), q));
		s.on("getUserOfCollectThisShop", ShopContent::getUserOfCollectThisShop);
		s.on("getUserStatistic", q -> statistic(q, "personid"));
		s.on("getGoodsStatistic", q -> statistic(q, "productid"));
		s.on("getShopExtendRecord", ShopContent::getShopExtendRecord);
		s.on("getShopExtendMap", q -> ok(referred(q, shop(q), new HashSet<String>())));
		s.on("shopBuyVip", ShopContent::shopBuyVip);
		s.on("replyDiscuss", ShopContent::replyDiscuss);
	}

	// ---- 共用 ----

	/** 会话用户的商户；不是商户时失败 */
	static JSONObject shop(Req q) {
		JSONObject shop = q.state.shopOf(q.user());
		if (shop == null) {
			throw new Fail("你还不是商户");
		}
		return shop;
	}

	/** 参数没送、为空或为 -1 时不过滤，否则字段等于参数 */
	static boolean match(Req q, String key, JSONObject row, String field) {
		return !q.has(key) || "-1".equals(q.p(key)) || State.same(row.opt(field), q.p(key));
	}

	/** 我的商户在表里的记录（shopField = 商户 id），按条件过滤，新的在前 */
	static List<JSONObject> mine(Req q, String table, String shopField, Predicate<JSONObject> test) {
		String shopId = shop(q).optString("id");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : q.state.table(table)) {
			if (State.same(r.opt(shopField), shopId) && test.test(r)) {
				found.add(r);
			}
		}
		return newest(found);
	}

	static List<JSONObject> newest(List<JSONObject> list) {
		Collections.sort(list, Comparator.comparingLong((JSONObject r) -> r.optLong("createtime", r.optLong("createTime"))).reversed());
		return list;
	}

	/** 参数 idKey 指定的、我的商户的记录；没有时失败 */
	static JSONObject own(Req q, String table, String idKey, String shopField) {
		JSONObject r = q.state.get(table, q.p(idKey));
		if (r == null || !State.same(r.opt(shopField), shop(q).opt("id"))) {
			throw new Fail("记录不存在");
		}
		return r;
	}

	static long number(Req q, String key, String fail) {
		try {
			return Math.round(Double.parseDouble(q.p(key)));
		} catch (NumberFormatException e) {
			throw new Fail(fail);
		}
	}

	/** 参数送了且不是 "0"（程序用 "0" 表示没有选） */
	static boolean chosen(Req q, String key) {
		return q.has(key) && !"0".equals(q.p(key)) && !"null".equals(q.p(key));
	}

	/** 整数值存为整数（JSON 里不写成 3.0） */
	static Object whole(double d) {
		return d == Math.rint(d) ? (Object) (long) d : (Object) d;
	}

	/** 存下上传的文件，返回文件记录 */
	static JSONObject store(Req q, Req.Part part) {
		return q.state.storeFile(part.fileName, part.contentType, part.data);
	}

	// ---- 广告 ----

	static Object createAdv(Req q) throws Exception {
		JSONObject shop = shop(q);
		JSONObject a = new JSONObject().put("shopid", shop.optString("id")).put("shopname", shop.optString("name"))
				.put("cityId", shop.optString("cityId")).put("state", 0).put("createtime", System.currentTimeMillis());
		fillAdv(q, shop, a, "remark");
		JSONArray images = new JSONArray();
		for (Map.Entry<String, Req.Part> e : q.files.entrySet()) {
			String id = store(q, e.getValue()).optString("id");
			// file0 是首推图；重新发布时以原图的 maxfileid 为键，原来是首推图的仍是首推图
			boolean cover = e.getKey().equals("file0") || wasCover(q, e.getKey());
			images.put(new JSONObject().put("type", cover ? 1 : 0).put("maxfileid", id).put("minfileid", id));
		}
		a.put("images", images);
		cover(a);
		q.state.add("adverts", a);
		return ok(null, "保存成功");
	}

	static Object updateAdv(Req q) throws Exception {
		JSONObject shop = shop(q);
		JSONObject a = own(q, "adverts", "id", "shopid");
		if (a.optInt("state") != 0) {
			throw new Fail("只能修改待提交的广告");
		}
		fillAdv(q, shop, a, "linkAddress");
		JSONArray images = a.optJSONArray("images");
		for (Map.Entry<String, Req.Part> e : q.files.entrySet()) {
			String id = store(q, e.getValue()).optString("id");
			JSONObject image = null;
			for (int i = 0; i < images.length(); i++) {
				if (images.getJSONObject(i).optString("maxfileid").equals(e.getKey())) {
					image = images.getJSONObject(i);
				}
			}
			if (image == null) {
				images.put(image = new JSONObject().put("type", 0));
			}
			image.put("maxfileid", id).put("minfileid", id);
		}
		cover(a);
		return ok(null, "修改成功");
	}

	/** 表单的字段写进广告 */
	static void fillAdv(Req q, JSONObject shop, JSONObject a, String remarkKey) throws Exception {
		int type = (int) number(q, "type", "广告类型不正确");
		if (type < 0 || type >= QUOTA.length) {
			throw new Fail("广告类型不正确");
		}
		long num = number(q, "num", "投放人次必须大于0");
		if (num <= 0) {
			throw new Fail("投放人次必须大于0");
		}
		long begin = number(q, "beginTime", "没有输入开始时间"), end = number(q, "endTime", "没有输入结束时间");
		if (end <= begin) {
			throw new Fail("结束时间应大于开始时间");
		}
		JSONObject category = q.state.get("goodsTypes", q.p("advertType"));
		a.put("type", type).put("name", q.p("name")).put("slogan", q.p("slogan")).put("description", q.p("description"))
				.put("remark", q.p(remarkKey)).put("num", num).put("remainnum", num).put("begintime", begin).put("endtime", end)
				.put("adverttype", category == null ? "" : category.optString("id"))
				.put("adverttypename", category == null ? "" : category.optString("name"))
				.put("rewardBean", q.state.get("advPrices", String.valueOf(type)).optInt("bean"));
		JSONObject goods = null, ticket = null;
		if (chosen(q, "productId") && ((goods = q.state.get("goods", q.p("productId"))) == null || !State.same(goods.opt("shopId"), shop.opt("id")))) {
			throw new Fail("关联商品不存在");
		}
		if (chosen(q, "ticketId") && ((ticket = q.state.get("tickets", q.p("ticketId"))) == null || !State.same(ticket.opt("shopId"), shop.opt("id")))) {
			throw new Fail("关联优惠券不存在");
		}
		a.put("productid", goods == null ? "" : goods.optString("id")).put("productname", goods == null ? "" : goods.optString("name"));
		a.put("ticketid", ticket == null || type != 3 ? "" : ticket.optString("id"));
		// 筛选条件 {"问题id":"选项|选项"} 只对精准广告
		JSONArray questions = new JSONArray();
		if (type == 1 && q.has("question")) {
			JSONObject picked = new JSONObject(q.p("question"));
			for (Iterator<String> it = picked.keys(); it.hasNext();) {
				String qid = it.next();
				if (q.state.get("questions", qid) == null) {
					throw new Fail("筛选问题不存在");
				}
				questions.put(new JSONObject().put("questionid", qid).put("answer", picked.optString(qid)));
			}
		}
		a.put("questions", questions);
	}

	/** 某条广告用过这个文件作首推图 */
	static boolean wasCover(Req q, String fileId) {
		for (JSONObject a : q.state.table("adverts")) {
			JSONArray images = a.optJSONArray("images");
			for (int i = 0; images != null && i < images.length(); i++) {
				if (images.optJSONObject(i).optInt("type") == 1 && images.optJSONObject(i).optString("maxfileid").equals(fileId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 没有首推图时第一张图是首推图；广告的 minfileid、maxfileid 是首推图的 */
	static void cover(JSONObject a) throws Exception {
		JSONArray images = a.getJSONArray("images");
		JSONObject cover = null;
		for (int i = 0; i < images.length(); i++) {
			if (images.getJSONObject(i).optInt("type") == 1) {
				cover = images.getJSONObject(i);
			}
		}
		if (cover == null && images.length() > 0) {
			cover = images.getJSONObject(0).put("type", 1);
		}
		a.put("minfileid", cover == null ? "" : cover.optString("minfileid")).put("maxfileid", cover == null ? "" : cover.optString("maxfileid"));
	}

	/** 我的广告，状态须为 state */
	static JSONObject advIn(Req q, int state) {
		JSONObject a = own(q, "adverts", "advertId", "shopid");
		if (a.optInt("state") != state) {
			throw new Fail("当前状态不能执行该操作");
		}
		return a;
	}

	/** 商户的广告条数（购买的）加 n 条（n 为负时扣除，不够时失败） */
	static void quota(Req q, JSONObject a, long n) throws Exception {
		JSONObject shop = shop(q);
		String field = QUOTA[a.optInt("type")];
		if (shop.optLong(field) + n < 0) {
			throw new Fail("广告条数不足，请先购买");
		}
		shop.put(field, shop.optLong(field) + n);
	}

	/** 提交审核：投放条数从购买的条数里扣除 */
	static Object commitAdv(Req q) throws Exception {
		JSONObject a = advIn(q, 0);
		quota(q, a, -a.optLong("remainnum"));
		a.put("state", 1);
		return ok(null, "提交成功，等待审核");
	}

	/** 撤销提交：条数退回 */
	static Object advConfirmCancel(Req q) throws Exception {
		JSONObject a = advIn(q, 1);
		quota(q, a, a.optLong("remainnum"));
		a.put("state", 0);
		return ok(null, "已撤销提交");
	}

	static Object deleteAdv(Req q) throws Exception {
		JSONObject a = own(q, "adverts", "advertId", "shopid");
		if (a.optInt("state") != 0 && a.optInt("state") != 3) {
			throw new Fail("当前状态不能删除");
		}
		q.state.table("adverts").remove(a);
		return ok(null, "删除成功");
	}

	/** 正在播出的广告追加条数（从购买的条数扣除）并改结束时间 */
	static Object advRecharge(Req q) throws Exception {
		JSONObject a = advIn(q, 2);
		long num = number(q, "num", "投放人次必须大于0"), end = number(q, "endTime", "设置的时间必须大于结束时间");
		if (num <= 0) {
			throw new Fail("投放人次必须大于0");
		}
		if (end <= a.optLong("endtime")) {
			throw new Fail("设置的时间必须大于结束时间");
		}
		quota(q, a, -num);
		a.put("num", a.optLong("num") + num).put("remainnum", a.optLong("remainnum") + num).put("endtime", end);
		return ok(null, "追加成功");
	}

	/** 结束广告：没有读完的条数退回商户 */
	static Object advToFinish(Req q) throws Exception {
		JSONObject a = advIn(q, 2);
		quota(q, a, Math.max(0, a.optLong("remainnum")));
		a.put("state", 3);
		return ok(null, "广告已结束");
	}

	// ---- 商品 ----

	static Object createGoods(Req q) throws Exception {
		JSONObject shop = shop(q);
		JSONObject g = new JSONObject().put("shopId", shop.optString("id")).put("shopName", shop.optString("name"))
				.put("cityId", shop.optString("cityId")).put("state", 0).put("version", 1).put("saleQuantity", 0);
		fillGoods(q, g);
		JSONArray images = new JSONArray();
		for (Map.Entry<String, Req.Part> e : q.files.entrySet()) {
			String url = store(q, e.getValue()).optString("url");
			// file0 是首推图；重新发布时以原图的 maxUrl 为键，沿用原图的类型
			int type = e.getKey().equals("file0") ? 1 : imgType(q, e.getKey());
			images.put(new JSONObject().put("imgType", type).put("maxUrl", url).put("minUrl", url));
		}
		g.put("productImg", images);
		goodsCover(g);
		q.state.add("goods", g);
		return ok(null, "保存成功");
	}

	static Object updateGoods(Req q) throws Exception {
		JSONObject g = own(q, "goods", "id", "shopId");
		if (g.optInt("state") == 6) {
			throw new Fail("记录不存在");
		}
		fillGoods(q, g);
		JSONArray images = g.optJSONArray("productImg");
		if (images == null) {
			g.put("productImg", images = new JSONArray());
		}
		for (Map.Entry<String, Req.Part> e : q.files.entrySet()) {
			String url = store(q, e.getValue()).optString("url");
			JSONObject image = null;
			for (int i = 0; i < images.length(); i++) {
				if (images.getJSONObject(i).optString("maxUrl").equals(e.getKey())) {
					image = images.getJSONObject(i);
				}
			}
			if (image == null) {
				images.put(image = new JSONObject().put("imgType", 0));
			}
			image.put("maxUrl", url).put("minUrl", url);
		}
		goodsCover(g);
		g.put("version", g.optInt("version") + 1);
		// 未通过审核的商品修改后回到待提交
		if (g.optInt("state") == 5) {
			g.put("state", 0);
		}
		return ok(null, "修改成功");
	}

	/** 表单的字段写进商品 */
	static void fillGoods(Req q, JSONObject g) throws Exception {
		JSONObject type = q.state.get("goodsTypes", q.p("typeId"));
		if (type == null) {
			throw new Fail("未选择商品类别");
		}
		boolean service = "true".equals(q.p("isService"));
		long times = service ? number(q, "serviceTimes", "服务次数输入不正确") : 0;
		long price = number(q, "price", "商品价格输入不正确"), discount = number(q, "discountPrice", "商品价格输入不正确");
		long quantity = number(q, "quantity", "商品数量输入不正确");
		if (price < 0 || discount < 0) {
			throw new Fail("商品价格输入不正确");
		}
		if (quantity < 0 || service && times <= 0) {
			throw new Fail(quantity < 0 ? "商品数量输入不正确" : "服务次数输入不正确");
		}
		Set<String> insurances = new LinkedHashSet<String>(Coll.split(q.p("insuranceIds")));
		for (String id : insurances) {
			if (q.state.get("insurances", id) == null) {
				throw new Fail("保险不存在");
			}
		}
		for (JSONObject i : q.state.table("insurances")) {
			if (i.optBoolean("mandatory")) {
				insurances.add(i.optString("id"));
			}
		}
		g.put("name", q.p("name")).put("typeId", type.optString("id")).put("typeName", type.optString("name")).put("isService", service)
				.put("serviceTimes", times).put("price", price).put("discountPrice", discount).put("beanDiscountPrice", discount)
				.put("quantity", quantity).put("unit", q.p("unit")).put("remark", q.p("remark")).put("insuranceIds", String.join(",", insurances));
	}

	/** 以 url 为图的商品图的类型（重新发布时沿用），没有时 0 */
	static int imgType(Req q, String url) {
		for (JSONObject g : q.state.table("goods")) {
			JSONArray images = g.optJSONArray("productImg");
			for (int i = 0; images != null && i < images.length(); i++) {
				if (images.optJSONObject(i).optString("maxUrl").equals(url)) {
					return images.optJSONObject(i).optInt("imgType");
				}
			}
		}
		return 0;
	}

	/** 没有首推图时第一张图是首推图；商品的 minUrl、maxUrl 是首推图的 */
	static void goodsCover(JSONObject g) throws Exception {
		JSONArray images = g.getJSONArray("productImg");
		JSONObject cover = null;
		for (int i = 0; i < images.length(); i++) {
			if (images.getJSONObject(i).optInt("imgType") == 1) {
				cover = images.getJSONObject(i);
			}
		}
		if (cover == null && images.length() > 0) {
			cover = images.getJSONObject(0).put("imgType", 1);
		}
		g.put("minUrl", cover == null ? "" : cover.optString("minUrl")).put("maxUrl", cover == null ? "" : cover.optString("maxUrl"));
	}

	/** 商品状态的变动，只许 GoodsShow 按钮的那些；审核（1 到 2 或 5）是平台的事 */
	static Object changeGoodsState(Req q) throws Exception {
		JSONObject g = own(q, "goods", "id", "shopId");
		if (!GOODS_MOVES.contains(g.optInt("state") + ">" + q.p("state"))) {
			throw new Fail("当前状态不能执行该操作");
		}
		g.put("state", Integer.parseInt(q.p("state")));
		return ok(null, "操作成功");
	}

	/** 商品的保险（不登录也可看）：顶层 all */
	static Object getAllInsuranceById(Req q) throws Exception {
		JSONObject g = q.state.get("goods", q.p("id"));
		if (g == null) {
			throw new Fail("商品不存在");
		}
		JSONArray all = new JSONArray();
		for (String id : Coll.split(g.optString("insuranceIds"))) {
			JSONObject i = q.state.get("insurances", id);
			if (i != null) {
				all.put(new JSONObject().put("insuranceid", id).put("name", i.optString("name")).put("mandatory", i.optBoolean("mandatory"))
						.put("price", i.opt("price")));
			}
		}
		return new JSONObject().put("status", true).put("all", all);
	}

	// ---- 优惠券 ----

	/** 表单的字段写进优惠券（满 amountLimit 减 amount 云币，关联我的商品） */
	static JSONObject ticket(Req q, JSONObject t) throws Exception {
		JSONObject goods = q.state.get("goods", q.p("productId"));
		if (goods == null || !State.same(goods.opt("shopId"), shop(q).opt("id"))) {
			throw new Fail("请选择关联商品");
		}
		long amount = number(q, "amount", "数量必须为正整数"), limit = number(q, "amountLimit", "数量必须为正整数");
		long begin = number(q, "validDateBegin", "没有输入开始时间"), end = number(q, "validDateEnd", "没有输入结束时间");
		if (amount < 0 || limit < 0) {
			throw new Fail("数量必须为正整数");
		}
		if (end <= begin) {
			throw new Fail("结束时间应大于开始时间");
		}
		return t.put("productId", goods.optString("id")).put("productName", goods.optString("name")).put("amount", amount)
				.put("amountLimit", limit).put("validDateBegin", begin).put("validDateEnd", end).put("remark", q.p("remark"));
	}

	// ---- 订单与服务卡 ----

	/** 发货：待发货的订单写上物流与照片，变为待收货 */
	static Object sendGoods(Req q) throws Exception {
		JSONObject o = own(q, "orders", "orderId", "shopid");
		if (o.optInt("state") != 1) {
			throw new Fail("当前状态不能发货");
		}
		Req.Part photo = q.files.get("file0");
		o.put("expressname", q.p("expressName")).put("waybillno", q.p("waybillNo")).put("state", 3);
		if (photo != null) {
			o.put("expressimage", store(q, photo).optString("url"));
		}
		return ok(null, "发货成功");
	}

	/** 扫码验证服务卡：用掉 num 次并记一条使用记录 */
	static Object shopScanService(Req q) throws Exception {
		JSONObject shop = shop(q);
		JSONObject card = q.state.find("userServices", "code", q.p("code"));
		if (card == null || !State.same(card.opt("shopid"), shop.opt("id"))) {
			throw new Fail("验证码无效");
		}
		long num = q.has("num") ? number(q, "num", "次数不正确") : 1;
		if (num <= 0 || card.optLong("remainnum") < num) {
			throw new Fail("服务次数已用完");
		}
		card.put("remainnum", card.optLong("remainnum") - num);
		q.state.add("serviceUses", new JSONObject().put("cardId", card.optString("id")).put("shopId", shop.optString("id"))
				.put("personId", card.optString("personid")).put("productId", card.optString("productid"))
				.put("personName", card.optString("personname")).put("shopName", shop.optString("name"))
				.put("productName", card.optString("productname")).put("times", num).put("minUrl", card.optString("minurl"))
				.put("minurl", card.optString("minurl")));
		return ok(null, "验证成功，" + card.optString("productname") + "剩余" + card.optLong("remainnum") + "次");
	}

	// ---- 粉丝、统计、推荐 ----

	/** 收藏了我的商户的用户 */
	static Object getUserOfCollectThisShop(Req q) throws Exception {
		String shopId = shop(q).optString("id");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : q.state.table("collections")) {
			JSONObject u = q.state.get("users", c.optString("personId"));
			if (c.optInt("targetType") == 2 && State.same(c.opt("targetId"), shopId) && u != null) {
				found.add(new JSONObject().put("id", u.optString("id")).put("name", u.optString("name"))
						.put("portraiturl", u.optString("portraitUrl")).put("favoritecreatetime", c.optLong("createtime"))
						.put("createtime", c.optLong("createtime")));
			}
		}
		return rows(newest(found), q);
	}

	/**
	 * 销售统计：我的商户在 detailSpan（yyyy-MM-dd、yyyy-MM 或 yyyy）里付款的订单（待发货到完成），
	 * 按买家（personid）或商品（productid）汇总件数与金额；金额是云币（金豆/100），Worth 是总金额
	 */
	static Object statistic(Req q, String by) throws Exception {
		String span = q.p("detailSpan");
		SimpleDateFormat format = new SimpleDateFormat(span.length() == 4 ? "yyyy" : span.length() == 7 ? "yyyy-MM" : "yyyy-MM-dd");
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		double worth = 0;
		for (JSONObject o : mine(q, "orders", "shopid", r -> r.optInt("state") >= 1 && r.optInt("state") <= 5 && r.optLong("paytime") > 0)) {
			if (!span.isEmpty() && !format.format(o.optLong("paytime")).equals(span)) {
				continue;
			}
			JSONArray items = o.optJSONArray("children");
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String key = by.equals("personid") ? o.optString("personid") : item.optString("productid");
				JSONObject g = groups.get(key);
				if (g == null) {
					groups.put(key, g = by.equals("personid")
							? new JSONObject().put("personid", key).put("personname", o.optString("personname")).put("portraiturl", o.optString("portraiturl"))
							: new JSONObject().put("productid", key).put("productname", item.optString("productname")).put("minurl", item.optString("minurl")));
					g.put("salenum", 0).put("saleworth", 0.0);
				}
				double value = item.optDouble("saleprice") * item.optInt("productnum") / 100;
				g.put("salenum", g.optInt("salenum") + item.optInt("productnum")).put("saleworth", g.optDouble("saleworth") + value);
				worth += value;
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>(groups.values());
		String sort = "saleworth".equals(q.p("sortname")) ? "saleworth" : "salenum";
		Comparator<JSONObject> order = Comparator.comparingDouble(r -> r.optDouble(sort));
		Collections.sort(list, "asc".equals(q.p("sortorder")) ? order : order.reversed());
		for (JSONObject g : list) {
			g.put("saleworth", whole(g.optDouble("saleworth")));
		}
		return rows(list, q).put("Worth", whole(worth));
	}

	/** 我推荐的商户（它们的推荐码是我的商户的推广码） */
	static Object getShopExtendRecord(Req q) throws Exception {
		JSONObject shop = shop(q);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject child : q.state.findAll("shops", "refereeCode", shop.optString("extendCode"))) {
			found.add(new JSONObject().put("parentname", shop.optString("name")).put("parentlogo", shop.optString("logoUrl"))
					.put("childname", child.optString("name")).put("childlogo", child.optString("logoUrl"))
					.put("createtime", child.optLong("refereeTime")));
		}
		return rows(newest(found), q);
	}

	/** 推荐关系树：shop 推荐的商户，各带它们推荐的 */
	static JSONArray referred(Req q, JSONObject shop, Set<String> seen) throws Exception {
		JSONArray tree = new JSONArray();
		seen.add(shop.optString("id"));
		for (JSONObject child : q.state.findAll("shops", "refereeCode", shop.optString("extendCode"))) {
			if (!seen.contains(child.optString("id"))) {
				tree.put(new JSONObject().put("id", child.optString("id")).put("name", child.optString("name"))
						.put("createtime", child.optLong("refereeTime")).put("logourl", child.optString("logoUrl"))
						.put("children", referred(q, child, seen)));
			}
		}
		return tree;
	}

	// ---- VIP 与回复评价 ----

	/** 购买更高的 VIP 等级，付差价（云币） */
	static Object shopBuyVip(Req q) throws Exception {
		JSONObject shop = shop(q);
		int level = (int) number(q, "vipLevel", "请选择vip等级");
		int now = Math.max(0, Math.min(shop.optInt("vipLevel"), VIP.length - 1));
		if (level < 1 || level >= VIP.length) {
			throw new Fail("请选择vip等级");
		}
		if (level <= now) {
			throw new Fail("只能购买比当前更高的等级");
		}
		int cost = VIP[level] - VIP[now];
		if (shop.optDouble("goldFee") < cost) {
			throw new Fail("云币余额不足");
		}
		shop.put("goldFee", whole(shop.optDouble("goldFee") - cost)).put("goldOutTotal", whole(shop.optDouble("goldOutTotal") + cost)).put("vipLevel", level);
		q.state.add("cloudRecords", new JSONObject().put("shopId", shop.optString("id")).put("objectType", 7).put("consumeType", 0)
				.put("num", 0).put("amount", -cost).put("note", "购买VIP" + level + "级").put("createtime", System.currentTimeMillis()));
		return ok(null, "购买成功");
	}

	/** 回复我的商户收到的评价 */
	static Object replyDiscuss(Req q) throws Exception {
		JSONObject r = own(q, "reviews", "evaluateId", "shopid");
		if (!q.has("replyContent")) {
			throw new Fail("评论不能为空");
		}
		r.put("replycontent", q.p("replyContent")).put("replylevel", (int) number(q, "replyLevel", "评分不正确"))
				.put("replytime", System.currentTimeMillis()).put("isreply", true);
		return ok(null, "回复成功");
	}
}
