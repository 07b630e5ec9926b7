package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 示例商城服务器的替身（不是真正的服务器）：在 127.0.0.1 上回答程序的接口。
 * 地址取自程序的 src/main/assets/ApplicationConfigThink.xml 的 ip 项，程序向 ip + 接口名 发请求。
 * 回答：成功 {"status":true,"data":..}，列表 {"status":true,"Rows":[..],"total":n}，
 * 失败 {"status":false,"type":1,"code":1,"message":".."}，未登录 {"status":false,"type":0,"code":0,"message":"未登录"}。
 * 接口表把接口名对到一个操作：多数是 Coll 的通用操作，有自己规则的写成小方法（如 Account）。
 */
public final class StandInServer {
	static final String CONFIG = "src/main/assets/ApplicationConfigThink.xml";

	/** 一个接口要做的事：回答 JSONObject，或文件（Download） */
	public interface Op {
		Object run(Req q) throws Exception;
	}

	/** 失败回答；code 0 = 未登录（程序当作会话丢失），404 = 没有这个文件或接口 */
	public static final class Fail extends RuntimeException {
		final int code;

		public Fail(String message) {
			this(message, 1);
		}

		public Fail(String message, int code) {
			super(message);
			this.code = code;
		}

		public static Fail lost() {
			return new Fail("未登录", 0);
		}

		JSONObject json() throws Exception {
			return new JSONObject().put("status", false).put("type", code).put("code", code).put("message", getMessage());
		}
	}

	/** 文件回答（图片、安装包）：内容按原样发出 */
	public static final class Download {
		final String contentType, fileName;
		final byte[] data;

		public Download(String contentType, String fileName, byte[] data) {
			this.contentType = contentType;
			this.fileName = fileName;
			this.data = data;
		}
	}

	private static StandInServer running;

	private final State state = new State();
	private final Map<String, Op> ops = new HashMap<String, Op>();
	private final URL address;
	private HttpServer http;
	private ExecutorService pool;

	private StandInServer() throws Exception {
		address = address();
		on("loadImageByUrl", q -> file(q, q.state.find("files", "url", q.p("url"))));
		on("loadImageById", q -> file(q, q.state.get("files", q.p("id"))));
		Account.install(this);
		Messages.install(this);
		Trade.install(this);
		BuyerOrders.install(this);
		ShopAdmin.install(this);
		UserCentre.install(this);
		Plaza.install(this);
		ShopContent.install(this);
	}

	/** 接口表加一行：接口名 -> 操作 */
	public void on(String name, Op op) {
		ops.put(name, op);
	}

	/** 启动（同一个 JVM 里已在运行时返回运行中的那个） */
	public static synchronized StandInServer start() {
		if (running == null) {
			try {
				StandInServer s = new StandInServer();
				s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", s.address.getPort()), 0);
				s.pool = Executors.newFixedThreadPool(4, r -> {
					Thread t = new Thread(r, "stand-in-server");
					t.setDaemon(true);
					return t;
				});
				s.http.setExecutor(s.pool);
				s.http.createContext(s.address.getPath(), s::handle);
				s.http.start();
				running = s;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	public void stop() {
		synchronized (StandInServer.class) {
			http.stop(0);
			pool.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	/** 服务器的数据：表、会话、短信验证码、版本 */
	public State state() {
		return state;
	}

	/** 程序发请求的地址，如 http://127.0.0.1:18765/yunmei/ */
	public String url() {
		return address.toString();
	}

	public static void main(String[] args) {
		StandInServer s = start();
		System.out.println("[示例商城服务器] 替身服务器在 " + s.url() + " 上运行（数据: " + new File(State.SEED).getAbsolutePath() + "）");
	}

	/** 配置文件 ip 项的地址 */
	private static URL address() throws Exception {
		NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(CONFIG)).getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			if ("ip".equals(item.getAttribute("name"))) {
				return new URL(item.getAttribute("value"));
			}
		}
		throw new IllegalStateException(CONFIG + " 没有 ip 项");
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String name = x.getRequestURI().getPath().substring(address.getPath().length());
			Req q = new Req(x, name, state);
			Object answer;
			synchronized (state) {
				q.user = state.sessionUser(q.session);
				Op op = ops.get(name);
				try {
					answer = op == null ? new Fail("没有这个接口: " + name, 404).json() : op.run(q);
				} catch (Fail f) {
					answer = f.json();
				}
			}
			if (q.newSession != null) {
				x.getResponseHeaders().add("Set-Cookie", Req.COOKIE + "=" + q.newSession + "; Path=/");
			}
			if (answer instanceof Download) {
				Download d = (Download) answer;
				x.getResponseHeaders().set("Content-Type", d.contentType);
				if (!d.contentType.startsWith("text/html")) {
					x.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + d.fileName + "\"");
				}
				send(x, 200, d.data);
			} else {
				JSONObject json = (JSONObject) answer;
				x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				send(x, json.optInt("code") == 404 ? 404 : 200, json.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "{\"status\":false,\"type\":1,\"code\":500,\"message\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int status, byte[] body) throws IOException {
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = x.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- 回答 ----

	/** 成功：{"status":true,"data":data} */
	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("status", true).put("data", data == null ? JSONObject.NULL : data);
	}

	/** 成功并带一句话（程序常显示 message） */
	public static JSONObject ok(Object data, String message) throws Exception {
		return ok(data).put("message", message);
	}

	/** 列表：{"status":true,"Rows":[..],"total":n}，有 page（从 1 起）与 pagesize 时只给那一页 */
	public static JSONObject rows(List<JSONObject> all, Req q) throws Exception {
		List<JSONObject> page = all;
		if (q.has("pagesize")) {
			int size = Math.max(1, Integer.parseInt(q.p("pagesize")));
			int from = (Math.max(1, q.has("page") ? Integer.parseInt(q.p("page")) : 1) - 1) * size;
			page = all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
		}
		return new JSONObject().put("status", true).put("Rows", new JSONArray(page)).put("total", all.size());
	}

	/** 文件记录的内容；没有时 404 */
	public static Download file(Req q, JSONObject f) {
		byte[] data = q.state.content(f);
		if (data == null) {
			throw new Fail("文件不存在", 404);
		}
		return new Download(f.optString("contentType", "application/octet-stream"), f.optString("url"), data);
	}

	/** 记录的副本，去掉回答里不给的字段（如登录密码） */
	public static JSONObject without(JSONObject row, String... keys) throws Exception {
		JSONObject c = new JSONObject(row.toString());
		for (String k : keys) {
			c.remove(k);
		}
		return c;
	}
}
