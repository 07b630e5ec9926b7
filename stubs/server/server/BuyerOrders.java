/*
 * Orders and return orders move between numbered states through move, which throws Fail unless the
 * record is in one of the allowed states. myOrder and myReturn throw "not found" for a record that
 * belongs to another user. createReturnOrder puts the order in state 7 and saves the earlier state
 * in prevstate. When the buyer withdraws that request in returnOrderCancel, the order goes back to
 * prevstate, or to 4 if none was saved. refund adds the amount to the buyer's beans and takes it
 * from the shop's beans, and writes one bean record for each side, with opposite signs.
 */
package server;

import static server.StandInServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：买家的订单与退货（J47-J54）。
 * 订单状态：0 未支付 1 待发货 2 待自取 3 待收货 4 待评价 5 完成 6 作废 7 退货处理；
 * 退货单状态：0 未处理 1 未同意 2 待发货 3 待收货 4 退货作废 5 申请介入 6 退货完成 7 介入中。
 * 退款按金豆记账（金豆记录 8 RETURN_PEOPLE）；退货单的 returnOrderCancel、callThrid 买家与商户都用。
 */
final class BuyerOrders {
	static final String[] REASONS = { "七天无理由", "宝贝与描述不符" };
	static final String[] ADDRESS = { "province", "city", "county", "detail", "postcode", "phone", "consignee" };

	private BuyerOrders() {
	}

	static void install(StandInServer s) {
		s.on("getUserSellOrder", q -> mine(q, "orders", "state=state,payType=paytype,orderType=ordertype"));
		s.on("sellOrderCancel", BuyerOrders::sellOrderCancel);
		s.on("sellOrderGet", BuyerOrders::sellOrderGet);
		s.on("sellOrderFinish", BuyerOrders::sellOrderFinish);
		s.on("buyAgain", BuyerOrders::buyAgain);
		s.on("createReturnOrder", BuyerOrders::createReturnOrder);
		s.on("getUserReturnOrder", q -> mine(q, "returnOrders", "state=state"));
		s.on("returnOrderCancel", BuyerOrders::returnOrderCancel);
		s.on("callThird", BuyerOrders::callThird);
		s.on("returnGoods", BuyerOrders::returnGoods);
		s.on("callThrid", BuyerOrders::callThrid);
	}

	/** 我的记录（personid），按参数过滤（"-1" 或空 = 不过滤），新的在前，分页 */
	static Object mine(Req q, String table, String filters) throws Exception {
		String me = q.user().optString("id");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : q.state.findAll(table, "personid", me)) {
			boolean keep = true;
			for (String pair : filters.split(",")) {
				String[] pf = pair.split("=");
				keep &= !q.has(pf[0]) || q.p(pf[0]).equals("-1") || State.same(row.opt(pf[1]), q.p(pf[0]));
			}
			if (keep) {
				found.add(row);
			}
		}
		found.sort((a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
		return StandInServer.rows(found, q);
	}

	static JSONObject myOrder(Req q) {
		JSONObject o = q.state.get("orders", q.p("orderId"));
		if (o == null || !State.same(o.opt("personid"), q.user().optString("id"))) {
			throw new Fail("订单不存在");
		}
		return o;
	}

	static JSONObject myReturn(Req q) {
		JSONObject r = q.state.get("returnOrders", q.p("returnId"));
		if (r == null || !State.same(r.opt("personid"), q.user().optString("id"))) {
			throw new Fail("退货单不存在");
		}
		return r;
	}

	/** 记录从 from 中的一个状态到 to；不在其中时失败 */
	static JSONObject move(JSONObject row, int to, int... from) throws Exception {
		for (int f : from) {
			if (row.optInt("state") == f) {
				return row.put("state", to);
			}
		}
		throw new Fail("当前状态不能执行该操作");
	}

	/** 金豆从商户退给买家：双方余额、累计与金豆记录（8 RETURN_PEOPLE） */
	static void refund(State st, JSONObject row, int amount, String note) throws Exception {
		if (amount <= 0) {
			return;
		}
		JSONObject user = st.get("users", row.optString("personid"));
		JSONObject shop = st.get("shops", row.optString("shopid"));
		user.put("beanFee", user.optInt("beanFee") + amount).put("beanInTotal", user.optInt("beanInTotal") + amount);
		shop.put("beanFee", shop.optInt("beanFee") - amount).put("beanOutTotal", shop.optInt("beanOutTotal") + amount);
		long now = System.currentTimeMillis();
		st.add("beanRecords", new JSONObject().put("subjectType", "person").put("subjectId", user.optString("id"))
				.put("objectType", 8).put("amount", amount).put("note", note).put("createtime", now));
		st.add("beanRecords", new JSONObject().put("subjectType", "shop").put("subjectId", shop.optString("id"))
				.put("objectType", 8).put("amount", -amount).put("note", note).put("createtime", now));
	}

	/** 取消未支付的订单，或为已支付未发出的订单退款（退回实付金豆） */
	static Object sellOrderCancel(Req q) throws Exception {
		JSONObject o = myOrder(q);
		int state = o.optInt("state");
		if (state != 0 && state != 1 && state != 2) {
			throw new Fail("当前状态不能取消");
		}
		o.put("state", 6).put("reason", q.p("reason"));
		if (state == 0) {
			return ok(null, "订单已取消");
		}
		refund(q.state, o, o.optInt("payamount"), "订单退款" + o.optString("no"));
		return ok(null, "退款成功");
	}

	/** 确认收货：买家或卖出它的商户 */
	static Object sellOrderGet(Req q) throws Exception {
		JSONObject o = q.state.get("orders", q.p("orderId"));
		JSONObject shop = q.state.shopOf(q.user());
		if (o == null || !State.same(o.opt("personid"), q.user.optString("id"))
				&& (shop == null || !State.same(o.opt("shopid"), shop.optString("id")))) {
			throw new Fail("订单不存在");
		}
		move(o, 4, 3);
		return ok(null, "已确认收货");
	}

	/** 关闭已收货（或待收货）的订单 */
	static Object sellOrderFinish(Req q) throws Exception {
		move(myOrder(q), 5, 4, 3);
		return ok(null, "订单已完成");
	}

	/** 按原订单的商品与收货信息、现在的价格生成一张新的未支付订单 */
	static Object buyAgain(Req q) throws Exception {
		JSONObject old = myOrder(q);
		String id = q.state.newId("orders");
		JSONObject me = q.user();
		JSONObject shop = q.state.get("shops", old.optString("shopid"));
		JSONObject o = new JSONObject().put("id", id).put("no", no("YM", id)).put("personid", me.optString("id"))
				.put("personname", me.optString("name")).put("portraiturl", me.optString("portraitUrl"))
				.put("shopid", shop.optString("id")).put("shopname", shop.optString("name")).put("logourl", shop.optString("logoUrl"))
				.put("ordertype", old.optInt("ordertype")).put("receivetype", old.optInt("receivetype")).put("paytype", -1)
				.put("state", 0).put("prevstate", -1).put("createtime", System.currentTimeMillis()).put("paytime", 0);
		for (String k : ADDRESS) {
			if (old.has(k)) {
				o.put(k, old.get(k));
			}
		}
		if (old.has("addressId")) {
			o.put("addressId", old.get("addressId"));
		}
		JSONArray items = old.optJSONArray("children"), children = new JSONArray();
		int amount = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject g = q.state.get("goods", item.optString("productid"));
			int num = item.optInt("productnum");
			if (g == null || g.optInt("state") != 3) {
				throw new Fail(item.optString("productname") + "已下架");
			}
			if (g.optInt("quantity") < num) {
				throw new Fail("库存不足");
			}
			children.put(new JSONObject().put("id", id + (i + 1)).put("productid", g.optString("id")).put("productname", g.optString("name"))
					.put("productversion", g.optInt("version")).put("saleprice", g.optInt("discountPrice")).put("productnum", num)
					.put("minurl", g.optString("minUrl")).put("shopid", o.get("shopid")).put("shopname", o.get("shopname"))
					.put("logourl", o.get("logourl")));
			amount += g.optInt("discountPrice") * num;
		}
		q.state.add("orders", o.put("saleamt", amount).put("children", children));
		return ok(o, "已生成新订单，请在订单中支付");
	}

	static String no(String prefix, String id) {
		return prefix + new SimpleDateFormat("yyyy").format(new Date()) + String.format("%06d", Long.parseLong(id));
	}

	/** 为已支付订单的部分商品申请退货：json [{shopId, productId, productPrice, productNum}]，amt 金豆，reason 原因序号 */
	static Object createReturnOrder(Req q) throws Exception {
		JSONObject o = myOrder(q);
		int state = o.optInt("state");
		if (state != 1 && state != 3 && state != 4 && state != 5) {
			throw new Fail("当前状态不能退货");
		}
		JSONArray wanted = new JSONArray(q.has("json") ? q.p("json") : "[]"), items = o.optJSONArray("children");
		JSONArray children = new JSONArray();
		for (int i = 0; i < wanted.length(); i++) {
			JSONObject w = wanted.getJSONObject(i);
			JSONObject item = null;
			for (int j = 0; j < items.length(); j++) {
				if (State.same(items.getJSONObject(j).opt("productid"), w.optString("productId"))) {
					item = items.getJSONObject(j);
				}
			}
			int num = w.optInt("productNum");
			if (item == null || num < 1 || num > item.optInt("productnum")) {
				throw new Fail("退货商品或数量不对");
			}
			children.put(new JSONObject(item.toString()).put("productnum", num));
		}
		if (children.length() == 0) {
			throw new Fail("请选择退货商品");
		}
		int amount;
		try {
			amount = (int) Math.round(Double.parseDouble(q.p("amt")));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0 || amount > o.optInt("saleamt")) {
			throw new Fail("退款金额不对");
		}
		int reason = "1".equals(q.p("reason")) ? 1 : 0;
		String id = q.state.newId("returnOrders");
		JSONObject r = new JSONObject().put("id", id).put("no", no("TH", id)).put("orderId", o.optString("id")).put("state", 0)
				.put("amount", amount).put("amt", amount).put("saleamt", o.optInt("saleamt")).put("reasontype", reason)
				.put("reason", REASONS[reason]).put("desc", q.p("desc")).put("createtime", System.currentTimeMillis())
				.put("children", children);
		for (String k : new String[] { "personid", "personname", "portraiturl", "shopid", "shopname", "logourl" }) {
			r.put(k, o.opt(k));
		}
		for (String k : ADDRESS) {
			if (o.has(k)) {
				r.put(k, o.get(k));
			}
		}
		q.state.add("returnOrders", r);
		o.put("prevstate", state).put("state", 7);
		return ok(null, "退货申请已提交");
	}

	/**
	 * 退货单改状态。买家：4 撤销（0、1、2 时，订单回到退货前的状态）；
	 * 商户：2 同意（0 时）、1 不同意（0 时，reason 记为 disagreereason）、6 收到退货（3 时，退款 amount）。
	 */
	static Object returnOrderCancel(Req q) throws Exception {
		JSONObject r = q.state.get("returnOrders", q.p("returnId"));
		JSONObject shop = q.state.shopOf(q.user());
		boolean buyer = r != null && State.same(r.opt("personid"), q.user.optString("id"));
		boolean seller = r != null && shop != null && State.same(r.opt("shopid"), shop.optString("id"));
		if (!buyer && !seller) {
			throw new Fail("退货单不存在");
		}
		switch (q.p("state")) {
		case "4":
			if (buyer) {
				move(r, 4, 0, 1, 2);
				JSONObject o = q.state.get("orders", r.optString("orderId"));
				if (o != null && o.optInt("state") == 7) {
					o.put("state", o.optInt("prevstate", 4)).put("prevstate", -1);
				}
				return ok(null, "退货申请已撤销");
			}
			break;
		case "2":
			if (seller) {
				move(r, 2, 0);
				return ok(null, "已同意退货");
			}
			break;
		case "1":
			if (seller) {
				move(r, 1, 0).put("disagreereason", q.p("reason"));
				return ok(null, "已拒绝退货");
			}
			break;
		case "6":
			if (seller) {
				move(r, 6, 3);
				refund(q.state, r, r.optInt("amount"), "退货退款" + r.optString("no"));
				return ok(null, "退货完成，已退款");
			}
			break;
		}
		throw new Fail("当前状态不能执行该操作");
	}

	/** 买家申请第三方介入（未处理或商户不同意时），reason 记为 thirdreason */
	static Object callThird(Req q) throws Exception {
		JSONObject r = myReturn(q);
		move(r, 5, 0, 1);
		r.put("thirdreason", q.p("reason"));
		return ok(null, "已申请第三方介入");
	}

	/** 买家寄回退货：物流公司、运单号与发货凭证照片（file0） */
	static Object returnGoods(Req q) throws Exception {
		JSONObject r = myReturn(q);
		move(r, 3, 2);
		r.put("expressname", q.p("expressName")).put("waybillno", q.p("waybillNo"));
		Req.Part photo = q.files.get("file0");
		if (photo != null) {
			r.put("expressimage", q.state.storeFile(photo.fileName, photo.contentType, photo.data).optString("url"));
		}
		return ok(null, "已提交发货信息");
	}

	/** 申请平台介入：sponsor person（买家）或 shop（商户），说明、诉求与至多 4 张凭证（file01..file31） */
	static Object callThrid(Req q) throws Exception {
		JSONObject r;
		if ("shop".equals(q.p("sponsor"))) {
			JSONObject shop = q.state.shopOf(q.user());
			r = q.state.get("returnOrders", q.p("returnId"));
			if (shop == null || r == null || !State.same(r.opt("shopid"), shop.optString("id"))) {
				throw new Fail("退货单不存在");
			}
		} else {
			r = myReturn(q);
		}
		int state = r.optInt("state");
		if (state == 4 || state == 6 || state == 7) {
			throw new Fail("当前状态不能申请介入");
		}
		List<String> urls = new ArrayList<String>();
		for (Req.Part p : new TreeMap<String, Req.Part>(q.files).values()) {
			urls.add(q.state.storeFile(p.fileName, p.contentType, p.data).optString("url"));
		}
		r.put("state", 7).put("intervention", new JSONObject().put("sponsor", q.p("sponsor").isEmpty() ? "person" : q.p("sponsor"))
				.put("remark", q.p("remark")).put("benefit", q.p("benefit")).put("urls", String.join(",", urls))
				.put("createtime", System.currentTimeMillis()));
		return ok(null, "已申请平台介入");
	}
}
