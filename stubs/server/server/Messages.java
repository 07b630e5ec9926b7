package server;

import static server.StandInServer.ok;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import server.StandInServer.Fail;

/**
 * 示例商城服务器的替身（不是真正的服务器）：发现页（J31 附近商户、J32 附近评价）与消息（J33 会话、J34 聊天、
 * J35 推送）。消息 type 1 = 用户发给商户，2 = 商户发给用户；会话 type 1 属于用户（对方是商户），2 属于商户。
 * pushMessages 是推送替身（stubs/android PushManager）来取的：某个推送频道的新消息，每条只给一次。
 */
final class Messages {
	private Messages() {
	}

	static void install(StandInServer s) {
		s.on("showShopNearby", Messages::showShopNearby);
		s.on("showDiscussNearby", Messages::showDiscussNearby);
		s.on("getAllSession", Messages::getAllSession);
		s.on("deleteSession", Messages::deleteSession);
		s.on("listMessage", Messages::listMessage);
		s.on("readAllNewMessage", Messages::readAllNewMessage);
		s.on("sendMessage", Messages::sendMessage);
		s.on("readNewMessage", Messages::readNewMessage);
		s.on("getNewMessage", Messages::getNewMessage);
		s.on("pushMessages", Messages::pushMessages);
	}

	// ---- 发现 ----

	/** 两点间的距离（米，球面） */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double from(Req q, JSONObject shop) {
		return distance(num(q.p("latitude")), num(q.p("longitude")), shop.optDouble("latitude", 0), shop.optDouble("longitude", 0));
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 营业中的商户，加上离送来的位置的距离，近的在前 */
	static Object showShopNearby(Req q) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject shop : q.state.table("shops")) {
			if (State.same(shop.opt("state"), 2)) {
				found.add(StandInServer.without(shop, "paymentPassword").put("distance", from(q, shop)));
			}
		}
		found.sort(Comparator.comparingDouble(r -> r.optDouble("distance")));
		return StandInServer.rows(found, q);
	}

	/** 评价按其商户离送来的位置的远近排，同一距离新的在前 */
	static Object showDiscussNearby(Req q) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject review : q.state.table("reviews")) {
			JSONObject shop = q.state.get("shops", review.optString("shopid"));
			if (shop != null && State.same(shop.opt("state"), 2)) {
				found.add(new JSONObject(review.toString()).put("distance", from(q, shop)));
			}
		}
		found.sort(Comparator.<JSONObject>comparingDouble(r -> r.optDouble("distance"))
				.thenComparing(Comparator.<JSONObject>comparingLong(r -> r.optLong("createtime")).reversed()));
		return StandInServer.rows(found, q);
	}

	// ---- 会话与消息 ----

	/** type 1 时我这一方是会话用户，2 时是他的商户；返回我这一方的 id */
	private static String side(Req q, int type) {
		JSONObject me = q.user();
		if (type == 2) {
			JSONObject shop = q.state.shopOf(me);
			if (shop == null) {
				throw new Fail("你还不是商户");
			}
			return shop.optString("id");
		}
		if (type != 1) {
			throw new Fail("会话类型不对");
		}
		return me.optString("id");
	}

	private static int type(Req q) {
		return (int) num(q.p("type"));
	}

	/** 我这一方（type）与对方 other 的会话里的消息 */
	private static List<JSONObject> conversation(Req q, int type, String other) {
		String mine = side(q, type);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : q.state.table("messages")) {
			if (State.same(m.opt(type == 1 ? "personid" : "shopid"), mine) && State.same(m.opt(type == 1 ? "shopid" : "personid"), other)) {
				found.add(m);
			}
		}
		found.sort(Comparator.<JSONObject>comparingLong(m -> m.optLong("createtime")).reversed());
		return found;
	}

	/** 消息是发给我这一方（type）的 */
	private static boolean toMe(JSONObject m, int type) {
		return m.optInt("type") == 3 - type;
	}

	/** 我这一方（type）与对方 other 的会话记录，没有时 null */
	private static JSONObject session(Req q, String owner, int type, String other) {
		for (JSONObject s : q.state.findAll("chatSessions", "ownerId", owner)) {
			if (s.optInt("type") == type && State.same(s.opt("chatid"), other)) {
				return s;
			}
		}
		return null;
	}

	/** 读过的消息记下，我这一方的会话的未读数减去 n（n < 0 时清零） */
	private static void read(Req q, int type, String other, List<JSONObject> messages, int n) throws Exception {
		for (JSONObject m : messages) {
			m.put("isread", true);
		}
		JSONObject s = session(q, side(q, type), type, other);
		if (s != null) {
			s.put("unreadcount", n < 0 ? 0 : Math.max(0, s.optInt("unreadcount") - n));
		}
	}

	static Object getAllSession(Req q) throws Exception {
		JSONObject shop = q.state.shopOf(q.user());
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : q.state.table("chatSessions")) {
			if (s.optInt("type") == 1 && State.same(s.opt("ownerId"), q.user().optString("id"))
					|| s.optInt("type") == 2 && shop != null && State.same(s.opt("ownerId"), shop.optString("id"))) {
				found.add(s);
			}
		}
		found.sort(Comparator.<JSONObject>comparingLong(s -> s.optLong("createtime")).reversed());
		return ok(new JSONArray(found));
	}

	/** 删掉我的会话，消息留着 */
	static Object deleteSession(Req q) throws Exception {
		JSONObject s = session(q, side(q, type(q)), type(q), q.p("chatId"));
		if (s == null) {
			throw new Fail("会话不存在");
		}
		q.state.table("chatSessions").remove(s);
		return ok(null, "删除成功");
	}

	/** 历史消息：endTime 之前的（没有或 0 时到现在），新的在前，最多 limit 条；发给我的记为已读 */
	static Object listMessage(Req q) throws Exception {
		int type = type(q);
		long end = (long) num(q.p("endTime"));
		int limit = q.has("limit") ? (int) num(q.p("limit")) : 20;
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (JSONObject m : conversation(q, type, q.p("receiverId"))) {
			if ((end <= 0 || m.optLong("createtime") < end) && page.size() < limit) {
				page.add(m);
			}
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject m : page) {
			if (toMe(m, type)) {
				mine.add(m);
			}
		}
		read(q, type, q.p("receiverId"), mine, -1);
		return ok(new JSONArray(page));
	}

	/** 对方 senderId 发给我、我还没读的消息，新的在前；都记为已读 */
	static Object readAllNewMessage(Req q) throws Exception {
		int type = type(q);
		List<JSONObject> unread = new ArrayList<JSONObject>();
		for (JSONObject m : conversation(q, type, q.p("senderId"))) {
			if (toMe(m, type) && !m.optBoolean("isread")) {
				unread.add(m);
			}
		}
		read(q, type, q.p("senderId"), unread, -1);
		return ok(new JSONArray(unread));
	}

	/** 发一条消息：文字或上传的图片、语音、视频、文件（存下后内容是它的 url）；两边的会话随之更新 */
	static Object sendMessage(Req q) throws Exception {
		int type = type(q);
		String from = side(q, type), to = q.p("receiverId");
		JSONObject sender = type == 1 ? q.user() : q.state.get("shops", from);
		JSONObject receiver = q.state.get(type == 1 ? "shops" : "users", to);
		if (receiver == null) {
			throw new Fail(type == 1 ? "商户不存在" : "用户不存在");
		}
		int contentType = (int) num(q.p("contentType"));
		String content = q.p("content");
		if (contentType != 0) {
			Req.Part part = q.files.get(new String[] { "", "image", "audio", "video", "document" }[Math.min(contentType, 4)]);
			if (part == null || part.data.length == 0) {
				throw new Fail("文件上传失败");
			}
			String guess = URLConnection.guessContentTypeFromName(part.fileName);
			content = q.state.storeFile(part.fileName, guess != null ? guess : part.contentType, part.data).optString("url");
		} else if (content.isEmpty()) {
			throw new Fail("消息内容不能为空");
		}
		long now = System.currentTimeMillis();
		JSONObject m = new JSONObject().put("type", type).put("personid", type == 1 ? from : to).put("shopid", type == 1 ? to : from)
				.put("senderid", from).put("receiverid", to).put("content", content).put("contenttype", contentType)
				.put("createtime", now).put("sendtime", now).put("issent", true).put("isread", false).put("pushed", false);
		q.state.add("messages", m);
		upsert(q, from, type, receiver, m, false);
		upsert(q, to, 3 - type, sender, m, true);
		return ok(m, "发送成功");
	}

	/** owner 这一方（type）与 other（商户或用户记录）的会话记下最后一条消息 */
	private static void upsert(Req q, String owner, int type, JSONObject other, JSONObject m, boolean unread) throws Exception {
		JSONObject s = session(q, owner, type, other.optString("id"));
		if (s == null) {
			s = q.state.add("chatSessions", new JSONObject().put("ownerId", owner).put("type", type).put("chatid", other.optString("id"))
					.put("unreadcount", 0));
		}
		s.put("name", other.optString("name")).put("portraiturl", other.optString(type == 1 ? "logoUrl" : "portraitUrl"))
				.put("content", m.get("content")).put("contenttype", m.get("contenttype")).put("createtime", m.get("createtime"));
		if (unread) {
			s.put("unreadcount", s.optInt("unreadcount") + 1);
		}
	}

	/** 发给我这一方（我或我的商户）的一条消息 */
	private static JSONObject received(Req q) {
		JSONObject m = q.state.get("messages", q.p("messageId"));
		JSONObject shop = q.state.shopOf(q.user());
		String me = q.user().optString("id");
		if (m == null || !(m.optInt("type") == 2 && State.same(m.opt("personid"), me)
				|| m.optInt("type") == 1 && shop != null && State.same(m.opt("shopid"), shop.optString("id")))) {
			throw new Fail("消息不存在");
		}
		return m;
	}

	/** 推送来的消息在打开的聊天里读到：记为已读，会话未读数减一 */
	static Object readNewMessage(Req q) throws Exception {
		JSONObject m = received(q);
		if (!m.optBoolean("isread")) {
			List<JSONObject> one = new ArrayList<JSONObject>();
			one.add(m);
			read(q, 3 - m.optInt("type"), m.optString("senderid"), one, 1);
		}
		return ok(m);
	}

	static Object getNewMessage(Req q) throws Exception {
		return ok(received(q));
	}

	/** 推送替身取频道 channelId 的新消息：收信人（type 2 是用户，type 1 是商户的主人）登录时送来的频道；每条只给一次 */
	static Object pushMessages(Req q) throws Exception {
		List<JSONObject> ids = new ArrayList<JSONObject>();
		for (JSONObject m : q.state.table("messages")) {
			JSONObject shop = q.state.get("shops", m.optString("shopid"));
			JSONObject user = q.state.get("users", m.optInt("type") == 2 ? m.optString("personid") : shop == null ? "" : shop.optString("userId"));
			if (!m.optBoolean("pushed", true) && user != null && q.has("channelId") && State.same(user.opt("channelId"), q.p("channelId"))) {
				m.put("pushed", true);
				ids.add(new JSONObject().put("id", new JSONObject().put("messageId", m.optString("id")).put("senderId", m.optString("senderid"))
						.put("type", m.optInt("type")).toString()));
			}
		}
		return StandInServer.rows(ids, q);
	}
}
