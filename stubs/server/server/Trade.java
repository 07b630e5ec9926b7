package server;

import static server.StandInServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：购物车、下单、金豆支付、优惠券、收货地址、身份认证与支付密码（J36–J46）。
 * 人民币支付（支付宝、微信）只有支付通知能标记已付，这里没有谁发通知，所以订单保持未支付。
 */
final class Trade {
	private static final String ADDR = "consignee,province,city,county,detail,postcode,phone";

	private Trade() {
	}

	static void install(StandInServer s) {
		s.on("shopCarQuery", Trade::shopCarQuery);
		s.on("shopCarUpdate", Trade::shopCarUpdate);
		s.on("shopCarDelete", Coll.delete("cart").mine("personId").id("trolleyIds"));
		s.on("createSellOrder", Trade::createSellOrder);
		s.on("sellOrderPay", Trade::sellOrderPay);
		s.on("getUserTicketByOrderId", Trade::getUserTicketByOrderId);
		s.on("getUserConfirm", q -> ok(q.state.find("userConfirms", "personId", q.user().optString("id"))));
		s.on("createUserConfirm", Trade::createUserConfirm);
		s.on("changeUserPayPassWord", Trade::changeUserPayPassWord);
		s.on("reSetUserPayPasswordCheck", q -> {
			q.state.makeSmsCode(q.user().optString("phone"), "userPayPassword");
			return ok(null, "验证码已发送");
		});
		s.on("reSetUserPayPassWord", Trade::reSetUserPayPassWord);
		s.on("getAllAddr", Trade::getAllAddr);
		s.on("createAddr", Coll.add("addresses").mine("receiverpeopleid").fields(ADDR));
		s.on("updateAddr", Coll.update("addresses").mine("receiverpeopleid").fields(ADDR));
		s.on("deleteAddr", Coll.delete("addresses").mine("receiverpeopleid"));
	}

	static long createtime(JSONObject row) {
		return row.has("createtime") ? row.optLong("createtime") : row.optLong("createTime");
	}

	/** 我的购物车按商户分组（按各组最早加入的时间），每组一行，分页按组 */
	static Object shopCarQuery(Req q) throws Exception {
		List<JSONObject> mine = q.state.findAll("cart", "personId", q.user().optString("id"));
		mine.sort((a, b) -> Long.compare(createtime(a), createtime(b)));
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		for (JSONObject c : mine) {
			JSONObject g = q.state.get("goods", c.optString("productId"));
			if (g == null) {
				continue;
			}
			String shopId = g.optString("shopId");
			JSONObject group = groups.get(shopId);
			if (group == null) {
				JSONObject shop = q.state.get("shops", shopId);
				groups.put(shopId, group = new JSONObject().put("shopid", shopId).put("shopname", g.optString("shopName"))
						.put("logourl", shop == null ? "" : shop.optString("logoUrl")).put("children", new JSONArray()));
			}
			group.getJSONArray("children").put(new JSONObject().put("id", c.optString("id")).put("productid", g.optString("id"))
					.put("productname", g.optString("name")).put("productprice", g.optInt("discountPrice"))
					.put("productnum", c.optInt("productNum")).put("productversion", g.optInt("version"))
					.put("minurl", g.optString("minUrl")).put("shopid", shopId));
		}
		return StandInServer.rows(new ArrayList<JSONObject>(groups.values()), q);
	}

	static Object shopCarUpdate(Req q) throws Exception {
		JSONObject c = q.state.get("cart", q.p("trolleyId"));
		if (c == null || !State.same(c.opt("personId"), q.user().optString("id"))) {
			throw new Fail("记录不存在");
		}
		c.put("productNum", count(q.p("productNum")));
		return ok(null, "修改成功");
	}

	/** 购买数量：正整数 */
	static int count(Object n) {
		try {
			int i = Integer.parseInt(String.valueOf(n).trim());
			if (i >= 1) {
				return i;
			}
		} catch (NumberFormatException e) {
			// 下面失败
		}
		throw new Fail("数量不正确");
	}

	/** 每个商户一张订单；价格取商品的 discountPrice（程序送来的 productPrice 不用） */
	static Object createSellOrder(Req q) throws Exception {
		JSONObject me = q.user();
		JSONArray lines;
		try {
			lines = new JSONArray(q.p("json"));
		} catch (Exception e) {
			throw new Fail("订单数据有误");
		}
		JSONObject addr = null;
		int receiveType = "1".equals(q.p("receiveType")) ? 1 : 0;
		if (receiveType == 0) {
			addr = q.state.get("addresses", q.p("addressId"));
			if (addr == null || !State.same(addr.opt("receiverpeopleid"), me.optString("peopleId"))) {
				throw new Fail("请选择收货地址");
			}
		}
		Map<String, List<JSONObject>> byShop = new LinkedHashMap<String, List<JSONObject>>();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject g = q.state.get("goods", line.optString("productId"));
			if (g == null || g.optInt("state") != 3) {
				throw new Fail("商品已下架");
			}
			int num = count(line.opt("productNum"));
			if (g.optInt("quantity") < num) {
				throw new Fail("库存不足：" + g.optString("name"));
			}
			byShop.computeIfAbsent(g.optString("shopId"), k -> new ArrayList<JSONObject>()).add(new JSONObject().put("g", g).put("n", num));
		}
		if (byShop.isEmpty()) {
			throw new Fail("请选择商品");
		}
		JSONArray made = new JSONArray();
		long now = System.currentTimeMillis();
		int item = maxItemId(q.state);
		for (Map.Entry<String, List<JSONObject>> e : byShop.entrySet()) {
			JSONObject shop = q.state.get("shops", e.getKey());
			String logo = shop == null ? "" : shop.optString("logoUrl");
			String id = q.state.newId("orders");
			JSONObject o = new JSONObject().put("id", id)
					.put("no", "YM" + new SimpleDateFormat("yyyy").format(new Date(now)) + String.format("%06d", Long.parseLong(id)))
					.put("personid", me.optString("id")).put("personname", me.optString("name")).put("portraiturl", me.optString("portraitUrl"))
					.put("shopid", e.getKey()).put("shopname", shop == null ? "" : shop.optString("name")).put("logourl", logo)
					.put("ordertype", "1".equals(q.p("orderType")) ? 1 : 0).put("receivetype", receiveType)
					.put("paytype", -1).put("state", 0).put("prevstate", -1).put("payamount", 0).put("ticketIds", "")
					.put("isUseInsurance", false).put("createtime", now).put("paytime", 0);
			if (addr != null) {
				o.put("addressId", addr.optString("id"));
				for (String f : ADDR.split(",")) {
					o.put(f, addr.optString(f));
				}
			}
			JSONArray children = new JSONArray();
			int saleamt = 0;
			for (JSONObject line : e.getValue()) {
				JSONObject g = line.getJSONObject("g");
				int num = line.getInt("n");
				saleamt += g.optInt("discountPrice") * num;
				children.put(new JSONObject().put("id", String.valueOf(++item)).put("productid", g.optString("id"))
						.put("productname", g.optString("name")).put("productversion", g.optInt("version"))
						.put("saleprice", g.optInt("discountPrice")).put("productnum", num).put("minurl", g.optString("minUrl"))
						.put("shopid", e.getKey()).put("shopname", o.optString("shopname")).put("logourl", logo));
				for (JSONObject c : q.state.findAll("cart", "productId", g.optString("id"))) {
					if (State.same(c.opt("personId"), me.optString("id"))) {
						q.state.table("cart").remove(c);
					}
				}
			}
			made.put(q.state.add("orders", o.put("saleamt", saleamt).put("children", children)));
		}
		return ok(made, "订单已生成");
	}

	private static int maxItemId(State state) {
		int max = 0;
		for (JSONObject o : state.table("orders")) {
			JSONArray children = o.optJSONArray("children");
			for (int i = 0; children != null && i < children.length(); i++) {
				max = Math.max(max, children.optJSONObject(i).optInt("id"));
			}
		}
		return max;
	}

	/** 我的订单，找不到时失败 */
	static JSONObject myOrder(Req q) {
		JSONObject o = q.state.get("orders", q.p("orderId"));
		if (o == null || !State.same(o.opt("personid"), q.user().optString("id"))) {
			throw new Fail("订单不存在");
		}
		return o;
	}

	/** 我持有的券还能用：有剩余、没过期 */
	static boolean usable(JSONObject t) {
		return t.optInt("quantity") > 0 && t.optLong("validDateEnd") >= System.currentTimeMillis();
	}

	/** 我持有的、能用的这张券 */
	static JSONObject myTicket(Req q, String ticketId) {
		for (JSONObject t : q.state.findAll("userTickets", "personId", q.user().optString("id"))) {
			if (State.same(t.opt("ticketId"), ticketId) && usable(t)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * 金豆支付：支付密码（MD5）对、券可用、余额够时，买家付出、商户收入，订单标为已付：
	 * 服务订单完成并给每个服务商品一张服务卡，实物订单待发货（送货）或待自取。
	 */
	static Object sellOrderPay(Req q) throws Exception {
		JSONObject me = q.user();
		JSONObject o = myOrder(q);
		if (o.optInt("state") != 0) {
			throw new Fail("订单不是待支付状态");
		}
		if (me.optString("paymentPassword").isEmpty()) {
			throw new Fail("请先设置支付密码");
		}
		if (!me.optString("paymentPassword").equalsIgnoreCase(q.p("paymentPassword"))) {
			throw new Fail("支付密码错误");
		}
		JSONArray items = o.getJSONArray("children");
		int amount = o.optInt("saleamt");
		List<JSONObject> used = new ArrayList<JSONObject>();
		boolean[] taken = new boolean[items.length()];
		for (String ticketId : Coll.split(q.p("ticketIds"))) {
			JSONObject ticket = q.state.get("tickets", ticketId);
			JSONObject mine = myTicket(q, ticketId);
			int i = 0;
			while (ticket != null && i < items.length() && (taken[i]
					|| !State.same(items.getJSONObject(i).opt("productid"), ticket.opt("productId"))
					|| items.getJSONObject(i).optInt("saleprice") * items.getJSONObject(i).optInt("productnum") < ticket.optDouble("amountLimit") * 100)) {
				i++;
			}
			if (ticket == null || mine == null || i == items.length() || Collections.frequency(used, mine) >= mine.optInt("quantity")) {
				throw new Fail("优惠券不可用");
			}
			taken[i] = true;
			used.add(mine);
			amount -= (int) Math.round(ticket.optDouble("amount") * 100);
		}
		amount = Math.max(0, amount);
		if (me.optInt("beanFee") < amount) {
			throw new Fail("金豆余额不足");
		}
		for (JSONObject t : used) {
			t.put("quantity", t.optInt("quantity") - 1);
		}
		long now = System.currentTimeMillis();
		move(q.state, me, "person", -amount, "支付订单" + o.optString("no"), now);
		JSONObject shop = q.state.get("shops", o.optString("shopid"));
		if (shop != null) {
			move(q.state, shop, "shop", amount, "订单收入" + o.optString("no"), now);
		}
		boolean service = o.optInt("ordertype") == 1;
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			JSONObject g = q.state.get("goods", it.optString("productid"));
			if (g == null) {
				continue;
			}
			g.put("quantity", g.optInt("quantity") - it.optInt("productnum")).put("saleQuantity", g.optInt("saleQuantity") + it.optInt("productnum"));
			if (service && g.optBoolean("isService")) {
				String id = q.state.newId("userServices");
				int total = g.optInt("serviceTimes") * it.optInt("productnum");
				q.state.add("userServices", new JSONObject().put("id", id).put("personid", me.optString("id")).put("personname", me.optString("name"))
						.put("orderId", o.optString("id")).put("productid", g.optString("id")).put("productname", g.optString("name"))
						.put("producttype", g.optString("typeName")).put("shopid", o.optString("shopid")).put("shopname", o.optString("shopname"))
						.put("totalnum", total).put("remainnum", total).put("code", "8000" + String.format("%04d", Long.parseLong(id)))
						.put("codeurl", "cardcode.png").put("minurl", it.optString("minurl")).put("createtime", now));
			}
		}
		o.put("paytype", 1).put("paytime", now).put("payamount", amount).put("ticketIds", q.p("ticketIds"))
				.put("isUseInsurance", "true".equals(q.p("isUseInsurance")))
				.put("state", service ? 5 : o.optInt("receivetype") == 0 ? 1 : 2);
		return ok(null, "支付成功");
	}

	/** 金豆进出：余额、累计与一条记录一起变 */
	static void move(State state, JSONObject who, String subjectType, int amount, String note, long now) throws Exception {
		who.put("beanFee", who.optInt("beanFee") + amount);
		String total = amount < 0 ? "beanOutTotal" : "beanInTotal";
		who.put(total, who.optInt(total) + Math.abs(amount));
		state.add("beanRecords", new JSONObject().put("subjectType", subjectType).put("subjectId", who.optString("id"))
				.put("objectType", 6).put("amount", amount).put("note", note).put("createtime", now));
	}

	/** 我能用在这张订单上的券：有剩余、没过期、对应订单里的商品 */
	static Object getUserTicketByOrderId(Req q) throws Exception {
		JSONArray items = myOrder(q).getJSONArray("children");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject t : q.state.findAll("userTickets", "personId", q.user().optString("id"))) {
			for (int i = 0; i < items.length(); i++) {
				if (State.same(items.getJSONObject(i).opt("productid"), t.opt("productId")) && usable(t)) {
					found.add(t);
					break;
				}
			}
		}
		return StandInServer.rows(found, q);
	}

	/** 我的收货地址，新的在前 */
	static Object getAllAddr(Req q) throws Exception {
		List<JSONObject> mine = q.state.findAll("addresses", "receiverpeopleid", q.user().optString("peopleId"));
		mine.sort((a, b) -> Long.compare(createtime(b), createtime(a)));
		return StandInServer.rows(mine, q);
	}

	static Object createUserConfirm(Req q) throws Exception {
		String me = q.user().optString("id");
		if (!q.has("name") || !q.has("cardNum") || !q.has("phone")) {
			throw new Fail("请填写完整的身份信息");
		}
		JSONObject c = q.state.find("userConfirms", "personId", me);
		if (c == null) {
			c = q.state.add("userConfirms", new JSONObject().put("personId", me));
		}
		c.put("name", q.p("name")).put("cardNum", q.p("cardNum")).put("phone", q.p("phone"));
		return ok(null, "身份信息已提交");
	}

	static Object changeUserPayPassWord(Req q) throws Exception {
		JSONObject me = q.user();
		if (!q.has("paymentPassword")) {
			throw new Fail("支付密码不能为空");
		}
		me.put("paymentPassword", q.p("paymentPassword"));
		return ok(null, "支付密码已设置");
	}

	static Object reSetUserPayPassWord(Req q) throws Exception {
		JSONObject me = q.user();
		if (!q.has("password")) {
			throw new Fail("支付密码不能为空");
		}
		if (!q.state.useSmsCode(me.optString("phone"), "userPayPassword", q.p("code"))) {
			throw new Fail("验证码错误");
		}
		me.put("paymentPassword", q.p("password"));
		return ok(null, "支付密码已重置");
	}
}
