package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * 示例商城服务器的替身（不是真正的服务器）：一次请求。
 * 查询参数与表单字段不分（x-www-form-urlencoded 或 multipart/form-data，UTF-8），上传的文件，cookie 里的会话。
 */
public final class Req {
	static final String COOKIE = "YMSESSION";

	/** 上传的一个文件 */
	public static final class Part {
		public final String fileName, contentType;
		public final byte[] data;

		Part(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final String name; // 接口名
	public final State state;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Part> files = new LinkedHashMap<String, Part>();
	String session; // 请求带来的会话 id
	String newSession; // 登录时开的会话，随回答设进 cookie
	JSONObject user; // 会话的用户，无效会话时 null

	Req(HttpExchange x, String name, State state) throws IOException {
		this.name = name;
		this.state = state;
		form(x.getRequestURI().getRawQuery());
		byte[] body = readAll(x.getRequestBody());
		String type = x.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.toLowerCase().startsWith("multipart/form-data") && m.find()) {
			multipart(body, m.group(1));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
		for (String cookies : x.getRequestHeaders().getOrDefault("Cookie", Arrays.<String>asList())) {
			for (String c : cookies.split(";")) {
				if (c.trim().startsWith(COOKIE + "=")) {
					session = c.trim().substring(COOKIE.length() + 1);
				}
			}
		}
	}

	/** 参数值，没有时 "" */
	public String p(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public boolean has(String key) {
		return !p(key).isEmpty();
	}

	/** 会话的用户；没有登录时以“未登录”（会话丢失）回答 */
	public JSONObject user() {
		if (user == null) {
			throw StandInServer.Fail.lost();
		}
		return user;
	}

	/** 用户登录：结束请求带来的旧会话，开新会话 */
	public void login(JSONObject u) {
		if (session != null) {
			state.closeSession(session);
		}
		newSession = state.openSession(u.optString("id"));
		user = u;
	}

	private void form(String s) throws IOException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data：每段以 CRLF--boundary 分开，段头与内容之间是空行 */
	private void multipart(byte[] body, String boundary) {
		byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, dash, 0);
		while (pos >= 0 && pos + dash.length + 2 <= body.length && body[pos + dash.length] != '-') {
			int headStart = pos + dash.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
			if (next < 0) {
				return;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			String field = header(head, "(?i)content-disposition:.*?\\bname=\"([^\"]*)\"");
			String fileName = header(head, "(?i)content-disposition:.*?\\bfilename=\"([^\"]*)\"");
			if (fileName != null) {
				files.put(field, new Part(fileName, header(head, "(?i)content-type:\\s*([^\\r\\n]+)"), data));
			} else if (field != null) {
				params.put(field, new String(data, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String header(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1).trim() : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
