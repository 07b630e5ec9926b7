package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 示例商城服务器的替身（不是真正的服务器）：它在内存里的数据。
 * 表（JSON 对象的列表，id 为数字字符串）、文件内容、会话、短信验证码；开始时从 stubs/server/seed.json 读入：
 * {"表名":[记录,..],..}。种子用户的登录密码都是 123456，支付密码 654321（存 MD5 小写十六进制）；
 * files 表的图片（contentType image/*，color、width、height）启动时生成为纯色 PNG 占位图（有 qrcode 字段的是那段文字的二维码，
 * 用 zxing 生成，如用户的推广码），其他文件是一小段生成的字节。
 * 测试通过 StandInServer.state() 读写这些数据。
 */
public final class State {
	static final String SEED = "stubs/server/seed.json";

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> contents = new HashMap<String, byte[]>(); // 文件 id -> 内容
	private final Map<String, String> sessions = new HashMap<String, String>(); // 会话 id -> 用户 id
	private final Map<String, String> smsCodes = new HashMap<String, String>(); // 手机号|用途 -> 验证码
	private final SecureRandom random = new SecureRandom();

	State() {
		reset();
	}

	/** 丢掉所有改动，重新读入种子数据（会话与验证码也清空） */
	public synchronized void reset() {
		tables.clear();
		contents.clear();
		sessions.clear();
		smsCodes.clear();
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String name = it.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					table(name).add(rows.getJSONObject(i));
				}
			}
			for (JSONObject f : table("files")) {
				contents.put(f.getString("id"), makeContent(f));
			}
		} catch (Exception e) {
			throw new IllegalStateException("种子数据读取失败: " + SEED, e);
		}
	}

	/** 种子里的文件：图片是一块纯色 PNG（占位图），其他文件是一小段生成的字节 */
	private static byte[] makeContent(JSONObject f) throws Exception {
		if (!f.optString("contentType").startsWith("image/")) {
			return ("示例商城 " + f.optString("url")).getBytes(StandardCharsets.UTF_8);
		}
		BufferedImage image = new BufferedImage(f.optInt("width", 100), f.optInt("height", 100), BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(f.optString("color", "#888888")).getRGB();
		BitMatrix qr = f.has("qrcode") ? new QRCodeWriter().encode(f.getString("qrcode"), BarcodeFormat.QR_CODE, image.getWidth(), image.getHeight()) : null;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, qr == null ? rgb : qr.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- 表 ----

	/** 一张表（直接可改的列表；没有时新建空表） */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			tables.put(name, rows = new ArrayList<JSONObject>());
		}
		return rows;
	}

	public synchronized JSONObject get(String table, String id) {
		return find(table, "id", id);
	}

	/** 第一条 field 等于 value 的记录（按字符串比较），没有时 null */
	public synchronized JSONObject find(String table, String field, Object value) {
		List<JSONObject> all = findAll(table, field, value);
		return all.isEmpty() ? null : all.get(0);
	}

	public synchronized List<JSONObject> findAll(String table, String field, Object value) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (same(row.opt(field), value)) {
				result.add(row);
			}
		}
		return result;
	}

	/** 添加记录：没有 id 时给它一个新 id，没有 createTime 时记下当前时间 */
	public synchronized JSONObject add(String table, JSONObject row) {
		try {
			if (!row.has("id")) {
				row.put("id", newId(table));
			}
			if (!row.has("createTime")) {
				row.put("createTime", System.currentTimeMillis());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		table(table).add(row);
		return row;
	}

	/** 新 id：表里最大的数字 id 加一 */
	public synchronized String newId(String table) {
		long max = 0;
		for (JSONObject row : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(row.optString("id")));
			} catch (NumberFormatException e) {
				// 非数字 id 不参与
			}
		}
		return String.valueOf(max + 1);
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	// ---- 常用记录 ----

	/** 账号（手机号）对应的用户 */
	public synchronized JSONObject user(String account) {
		return find("users", "account", account);
	}

	/** 用户的商户记录，不是商户时 null */
	public synchronized JSONObject shopOf(JSONObject user) {
		return user == null ? null : find("shops", "userId", user.optString("id"));
	}

	/** 某个程序（name、type）的当前版本：versions 表里最后一条 */
	public synchronized JSONObject version(String name, String type) {
		JSONObject current = null;
		for (JSONObject row : table("versions")) {
			if (same(row.opt("name"), name) && same(row.opt("type"), type)) {
				current = row;
			}
		}
		return current;
	}

	/** 本程序的当前版本记录；测试改它的 version 可以让程序提示升级 */
	public JSONObject version() {
		return version("yunmei", "0");
	}

	// ---- 文件 ----

	/** 存下上传的文件：新 id，新 url 路径（loadImageById?id= 与 loadImageByUrl?url= 都能取回） */
	public synchronized JSONObject storeFile(String fileName, String contentType, byte[] data) {
		String id = newId("files");
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
		String type = contentType != null ? contentType : URLConnection.guessContentTypeFromName(String.valueOf(fileName));
		try {
			JSONObject f = new JSONObject().put("id", id).put("url", "f" + id + ext).put("name", fileName)
					.put("contentType", type == null ? "application/octet-stream" : type);
			contents.put(id, data);
			return add("files", f);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized byte[] content(JSONObject file) {
		return file == null ? null : contents.get(file.optString("id"));
	}

	// ---- 会话 ----

	/** 为用户开一个会话，返回会话 id（cookie YMSESSION 的值） */
	public synchronized String openSession(String userId) {
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(sid, userId);
		return sid;
	}

	public synchronized void closeSession(String sid) {
		sessions.remove(sid);
	}

	/** 会话的用户，会话无效时 null */
	public synchronized JSONObject sessionUser(String sid) {
		String userId = sid == null ? null : sessions.get(sid);
		return userId == null ? null : get("users", userId);
	}

	/** 所有会话（会话 id -> 用户 id）的副本 */
	public synchronized Map<String, String> sessions() {
		return new HashMap<String, String>(sessions);
	}

	// ---- 短信验证码 ----

	/** 为手机号和用途（如 register）生成 6 位验证码，存下并打印在控制台（代替短信） */
	public synchronized String makeSmsCode(String phone, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone + "|" + purpose, code);
		System.out.println("[示例商城服务器] 短信验证码 " + phone + " (" + purpose + "): " + code);
		return code;
	}

	/** 最近一次发给手机号、用途的验证码，没有时 null */
	public synchronized String smsCode(String phone, String purpose) {
		return smsCodes.get(phone + "|" + purpose);
	}

	/** 验证码对时用掉它并返回 true */
	public synchronized boolean useSmsCode(String phone, String purpose, String code) {
		if (code == null || !code.equals(smsCodes.get(phone + "|" + purpose))) {
			return false;
		}
		smsCodes.remove(phone + "|" + purpose);
		return true;
	}

	/** 小写十六进制 MD5（程序发的密码与存的密码都是这个形式） */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
