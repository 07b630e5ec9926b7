package server;

import static server.StandInServer.ok;
import static server.StandInServer.rows;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：商户的一面（J74–J88）：申请开通与修改、资料、支付密码、注销、
 * 云币金库（充值只生成未支付的账单）、结算兑换、广告条数的购买与记录。
 * 审核是平台的事：这里没有审核接口，申请停在审核等待（state 0），由种子数据或测试改它的 state。
 */
final class ShopAdmin {
	/** 开通、修改时送来的资料（图片另见 IMAGES） */
	static final String[] KEYS = { "name", "signature", "person", "phone", "address", "provinceId", "cityId", "countyId",
			"typeId", "introduce", "businessNum" };
	static final String[] IMAGES = { "bgUrl", "logoUrl", "businessUrl", "taxLicenseUrl", "placeUrl" };
	/** 广告类型 0..3 的条数字段与名称 */
	static final String[] QUOTA = { "ordinaryNum", "accurateNum", "regardfulNum", "ticketNum" };
	static final String[] ADV_NAMES = { "标准", "精准", "关注", "优惠券" };
	/** 云币收支类型（CloudBeanType）的名称 */
	static final String[] CLOUD_KINDS = { "充值云币", "系统赠送", "购买标准广告", "购买精准广告", "购买关注广告", "购买优惠券广告",
			"购买游戏广告", "购买VIP", "推荐商户提成", "推荐购买广告提成", "销售收入", "转换", "结算兑换", "投放广告", "临时投入", "临时支出" };
	static final Map<String, String> PERIODS = new HashMap<String, String>();
	static {
		PERIODS.put("date", "yyyy-MM-dd");
		PERIODS.put("month", "yyyy-MM");
		PERIODS.put("year", "yyyy");
	}
	private static Map<String, String> areas; // 地区代码 -> 名称（src/main/assets/area_code.xml）

	private ShopAdmin() {
	}

	static void install(StandInServer s) {
		s.on("getShopType", Coll.list("shopTypes"));
		s.on("shopCreate", ShopAdmin::shopCreate);
		s.on("shopUpdate", ShopAdmin::shopUpdate);
		s.on("shopClose", ShopAdmin::shopClose);
		s.on("changeShopPayPassWord", ShopAdmin::changePayPassword);
		s.on("reSetShopPayPasswordCheck", q -> {
			shop(q);
			q.state.makeSmsCode(q.user().optString("phone"), "shopPayPassword");
			return ok(null, "验证码已发送");
		});
		s.on("reSetShopPayPassWord", ShopAdmin::resetPayPassword);
		s.on("getCommercialUserTreasuryInfo",
				q -> ok(pick(shop(q), "id,beanFee,goldFee,beanInTotal,beanOutTotal,goldInTotal,goldOutTotal,vipLevel")));
		s.on("rechargeCloud", ShopAdmin::rechargeCloud);
		s.on("getCloudInfo", ShopAdmin::getCloudInfo);
		s.on("getShopBankAccountInfo", q -> ok(q.state.find("bankAccounts", "shopId", shop(q).optString("id"))));
		s.on("changeShopBankAccount", ShopAdmin::changeBankAccount);
		s.on("settleAccounts", ShopAdmin::settleAccounts);
		s.on("getSettleRecoder", q -> rows(newest(q.state.findAll("settlements", "shopId", shop(q).optString("id")),
				"confirmtime"), q));
		s.on("getCommercialUserAdvAccount", q -> ok(pick(shop(q), String.join(",", QUOTA))));
		s.on("getAdvPrice", q -> {
			JSONObject prices = new JSONObject();
			for (JSONObject p : q.state.table("advPrices")) {
				prices.put(p.optString("id"), p.opt("price"));
			}
			return ok(prices);
		});
		s.on("shopBuyAdv", ShopAdmin::shopBuyAdv);
		s.on("getShopBuyAdvRecord", q -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject r : q.state.findAll("cloudRecords", "shopId", shop(q).optString("id"))) {
				if (q.has("consumeType") ? State.same(r.opt("consumeType"), q.p("consumeType")) : r.optInt("consumeType", -1) >= 0) {
					found.add(r);
				}
			}
			return rows(newest(found, "createtime"), q);
		});
	}

	/** 会话用户的商户，不是商户时失败 */
	static JSONObject shop(Req q) {
		JSONObject shop = q.state.shopOf(q.user());
		if (shop == null) {
			throw new Fail("你还不是商户");
		}
		return shop;
	}

	/** 新申请：审核等待，余额、条数为 0，推广码 YS+6 位 id */
	static Object shopCreate(Req q) throws Exception {
		JSONObject me = q.user();
		if (q.state.shopOf(me) != null) {
			throw new Fail("你已经是商户了");
		}
		JSONObject shop = new JSONObject().put("userId", me.optString("id")).put("state", 0).put("opinion", "")
				.put("credit", 0).put("qrcodeUrl", "qrcode_shop.png").put("paymentPassword", "").put("refereeCode", "")
				.put("refereeTime", 0).put("vipLevel", 0).put("hasTickets", 0);
		for (String f : "goldFee,goldInTotal,goldOutTotal,beanFee,beanInTotal,beanOutTotal".split(",")) {
			shop.put(f, 0);
		}
		for (String f : QUOTA) {
			shop.put(f, 0);
		}
		for (String f : IMAGES) {
			shop.put(f, "");
		}
		if (!q.has("typeId")) {
			throw new Fail("请选择商户类别");
		}
		fill(q, shop);
		String id = q.state.newId("shops");
		shop.put("id", id).put("extendCode", String.format("YS%06d", Long.parseLong(id)));
		q.state.add("shops", shop);
		return ok(shop, "申请已提交，请等待平台审核");
	}

	/** 修改资料；未通过的申请改后重新等待审核 */
	static Object shopUpdate(Req q) throws Exception {
		JSONObject shop = shop(q);
		fill(q, shop);
		if (shop.optInt("state") == 1) {
			shop.put("state", 0);
			return ok(shop, "已重新提交，请等待平台审核");
		}
		return ok(shop, "修改成功");
	}

	/** 送来的资料与图片写进商户记录，补上地区名、类别名与别名 */
	private static void fill(Req q, JSONObject shop) throws Exception {
		for (String k : KEYS) {
			if (q.params.containsKey(k)) {
				shop.put(k, q.p(k));
			}
		}
		for (String k : new String[] { "longitude", "latitude" }) {
			if (q.has(k)) {
				try {
					shop.put(k, Double.parseDouble(q.p(k)));
				} catch (NumberFormatException e) {
					throw new Fail("地理位置不正确");
				}
			}
		}
		for (String k : IMAGES) {
			Req.Part p = q.files.get(k);
			if (p != null) {
				shop.put(k, q.state.storeFile(p.fileName, p.contentType, p.data).optString("url"));
			}
		}
		if (q.has("typeId")) {
			JSONObject type = q.state.get("shopTypes", q.p("typeId"));
			if (type == null) {
				throw new Fail("请选择商户类别");
			}
			shop.put("typeName", type.optString("name")).put("typename", type.optString("name"));
		}
		for (String level : new String[] { "province", "city", "county" }) {
			if (q.params.containsKey(level + "Id")) {
				shop.put(level + "Name", area(q.p(level + "Id")));
			}
		}
		shop.put("countyname", shop.optString("countyName")).put("logourl", shop.optString("logoUrl"));
	}

	private static synchronized String area(String code) throws Exception {
		if (areas == null) {
			areas = new HashMap<String, String>();
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/assets/area_code.xml")).getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				areas.put(e.getAttribute("code"), e.getAttribute("name"));
			}
		}
		String name = areas.get(code);
		return name == null ? "" : name;
	}

	static Object shopClose(Req q) throws Exception {
		JSONObject shop = shop(q);
		if (shop.optInt("state") != 2) {
			throw new Fail("当前状态不能注销");
		}
		shop.put("state", 3);
		return ok(null, "注销申请已提交");
	}

	// ---- 支付密码 ----

	static Object changePayPassword(Req q) throws Exception {
		JSONObject shop = shop(q);
		String old = shop.optString("paymentPassword");
		if (!old.isEmpty() && !old.equalsIgnoreCase(q.p("oldPaymentPassword"))) {
			throw new Fail("原支付密码错误");
		}
		setPayPassword(q, shop);
		return ok(null, old.isEmpty() ? "支付密码设置成功" : "支付密码修改成功");
	}

	static Object resetPayPassword(Req q) throws Exception {
		JSONObject shop = shop(q);
		if (!q.p("newPaymentPassword").equals(q.p("repeatPaymentPassword"))) {
			throw new Fail("两次密码不一致");
		}
		if (!q.state.useSmsCode(q.user().optString("phone"), "shopPayPassword", q.p("code"))) {
			throw new Fail("验证码错误");
		}
		setPayPassword(q, shop);
		return ok(null, "支付密码已重置");
	}

	private static void setPayPassword(Req q, JSONObject shop) throws Exception {
		if (!q.has("newPaymentPassword")) {
			throw new Fail("新密码不能为空");
		}
		if (!q.p("newPaymentPassword").equals(q.p("repeatPaymentPassword"))) {
			throw new Fail("两次密码不一致");
		}
		shop.put("paymentPassword", q.p("newPaymentPassword").toLowerCase());
	}

	/** 用云币付款前：商户的支付密码（MD5）要对 */
	private static void checkPayPassword(Req q, JSONObject shop) {
		String pw = shop.optString("paymentPassword");
		if (pw.isEmpty()) {
			throw new Fail("请先设置支付密码");
		}
		if (!pw.equalsIgnoreCase(q.p("paymentPassword"))) {
			throw new Fail("支付密码错误");
		}
	}

	// ---- 云币 ----

	/** 充值云币：只生成账单（用途 1），钱款支付在这里永远不会成功，余额不变 */
	static Object rechargeCloud(Req q) throws Exception {
		JSONObject me = q.user();
		JSONObject shop = shop(q);
		double amount = positive(q, "amount");
		String id = q.state.newId("bills");
		JSONObject bill = new JSONObject().put("id", id).put("no", "YC" + System.currentTimeMillis() + id).put("purpose", 1)
				.put("personId", me.optString("id")).put("shopId", shop.optString("id")).put("account", me.optString("account"))
				.put("amount", num(amount)).put("remark", q.p("remark")).put("state", 0);
		q.state.add("bills", bill);
		return ok(bill, "订单已生成");
	}

	/** 云币收支：按日、月、年合计（statisticsType），或某一时段（detailSpan）的明细（isDetail） */
	static Object getCloudInfo(Req q) throws Exception {
		String period = PERIODS.containsKey(q.p("statisticsType")) ? q.p("statisticsType") : "date";
		SimpleDateFormat f = new SimpleDateFormat(PERIODS.get(period));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : newest(q.state.findAll("cloudRecords", "shopId", shop(q).optString("id")), "createtime")) {
			if (!q.has("objectType") || State.same(r.opt("objectType"), q.p("objectType"))) {
				found.add(r);
			}
		}
		if ("true".equals(q.p("isDetail"))) {
			List<JSONObject> detail = new ArrayList<JSONObject>();
			for (JSONObject r : found) {
				if (f.format(new Date(r.optLong("createtime"))).equals(q.p("detailSpan"))) {
					detail.add(r);
				}
			}
			return rows(detail, q);
		}
		Map<String, JSONObject> spans = new LinkedHashMap<String, JSONObject>();
		for (JSONObject r : found) {
			String span = f.format(new Date(r.optLong("createtime")));
			JSONObject sum = spans.get(span);
			if (sum == null) {
				int kind = r.optInt("objectType");
				spans.put(span, sum = new JSONObject().put(period, span).put("amount", 0)
						.put("note", kind >= 0 && kind < CLOUD_KINDS.length ? CLOUD_KINDS[kind] : ""));
			}
			sum.put("amount", num(sum.optDouble("amount") + r.optDouble("amount")));
		}
		return rows(new ArrayList<JSONObject>(spans.values()), q);
	}

	/** 云币进出：余额与收入、支出合计随一条记录变 */
	private static void cloud(Req q, JSONObject shop, int objectType, int consumeType, int n, double amount, String note)
			throws Exception {
		shop.put("goldFee", num(shop.optDouble("goldFee", 0) + amount));
		String total = amount >= 0 ? "goldInTotal" : "goldOutTotal";
		shop.put(total, num(shop.optDouble(total, 0) + Math.abs(amount)));
		q.state.add("cloudRecords", new JSONObject().put("shopId", shop.optString("id")).put("objectType", objectType)
				.put("consumeType", consumeType).put("num", n).put("amount", num(amount)).put("note", note)
				.put("createtime", System.currentTimeMillis()));
	}

	// ---- 结算 ----

	static Object changeBankAccount(Req q) throws Exception {
		JSONObject shop = shop(q);
		JSONObject row = q.state.find("bankAccounts", "shopId", shop.optString("id"));
		String[] keys = { "payee", "account", "bank" };
		if (q.has("id")) {
			if (row == null || !State.same(row.opt("id"), q.p("id"))) {
				throw new Fail("账户不存在");
			}
		} else {
			for (String k : keys) {
				if (!q.has(k)) {
					throw new Fail("请填写完整的账户信息");
				}
			}
			if (row == null) {
				row = q.state.add("bankAccounts", new JSONObject().put("shopId", shop.optString("id")));
			}
		}
		for (String k : keys) {
			if (q.has(k)) {
				row.put(k, q.p(k));
			}
		}
		return ok(row, q.has("id") ? "修改成功" : "添加成功");
	}

	/** 云币兑换现金：查支付密码与收款账户，扣云币，记下结算（手续费 1%）；汇款是平台的事 */
	static Object settleAccounts(Req q) throws Exception {
		JSONObject shop = shop(q);
		checkPayPassword(q, shop);
		JSONObject bank = q.state.find("bankAccounts", "shopId", shop.optString("id"));
		if (bank == null) {
			throw new Fail("请先绑定银行账户");
		}
		double gold = positive(q, "goldAmount");
		if (gold > shop.optDouble("goldFee", 0)) {
			throw new Fail("云币余额不足");
		}
		double charges = Math.round(gold) / 100.0; // 1%，到分
		double pay = Math.round((gold - charges) * 100) / 100.0;
		cloud(q, shop, 12, -1, 0, -gold, "结算兑换");
		q.state.add("settlements", new JSONObject().put("shopId", shop.optString("id")).put("goldAmount", num(gold))
				.put("payamount", num(pay)).put("charges", num(charges)).put("bankAccountId", bank.optString("id"))
				.put("confirmtime", System.currentTimeMillis()));
		String remark = "兑换" + num(gold) + "云币，手续费" + num(charges) + "元，" + num(pay) + "元将汇入" + bank.optString("bank");
		return ok(new JSONObject().put("remark", remark), remark);
	}

	// ---- 广告条数 ----

	/** 用云币买某类广告的条数：单价见 advPrices */
	static Object shopBuyAdv(Req q) throws Exception {
		JSONObject shop = shop(q);
		JSONObject price = q.state.get("advPrices", q.p("advertType"));
		if (price == null || price.optInt("type", -1) < 0 || price.optInt("type") >= QUOTA.length) {
			throw new Fail("广告类型不正确");
		}
		int type = price.optInt("type");
		int n;
		try {
			n = Integer.parseInt(q.p("advertNum"));
		} catch (NumberFormatException e) {
			n = 0;
		}
		if (n <= 0) {
			throw new Fail("数量必须为正整数");
		}
		checkPayPassword(q, shop);
		double cost = n * price.optDouble("price");
		if (cost > shop.optDouble("goldFee", 0)) {
			throw new Fail("云币余额不足");
		}
		cloud(q, shop, 2 + type, 1 + type, n, -cost, "购买" + ADV_NAMES[type] + "广告" + n + "条");
		shop.put(QUOTA[type], shop.optInt(QUOTA[type]) + n);
		return ok(null, "购买成功");
	}

	// ---- 小工具 ----

	/** 正数参数，不是时失败 */
	private static double positive(Req q, String key) {
		try {
			double v = Double.parseDouble(q.p(key));
			if (v > 0 && v < 1e12) {
				return v;
			}
		} catch (NumberFormatException e) {
			// 下面失败
		}
		throw new Fail("请输入正确的数量");
	}

	/** 金额保留两位小数；整数存成 JSON 整数 */
	static Number num(double v) {
		double r = Math.round(v * 100) / 100.0;
		return r == Math.rint(r) ? (Number) Long.valueOf((long) r) : (Number) Double.valueOf(r);
	}

	static JSONObject pick(JSONObject row, String fields) throws Exception {
		JSONObject c = new JSONObject();
		for (String f : fields.split(",")) {
			c.put(f, row.opt(f));
		}
		return c;
	}

	/** 按时间字段从新到旧 */
	static List<JSONObject> newest(List<JSONObject> list, String field) {
		list.sort((a, b) -> Long.compare(b.optLong(field), a.optLong(field)));
		return list;
	}
}
