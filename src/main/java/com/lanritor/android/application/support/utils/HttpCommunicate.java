/*
 * Sends each Communication as a POST to its URL and keeps session cookies between calls. send()
 * attaches the stored cookies and writes either a multipart body (files allowed and present) or a
 * url-encoded form. It then reads the response headers and merges any Set-Cookie values into a
 * JSON array in shared preferences. read() turns the response into bytes, fails on error codes and
 * always disconnects. postRequest decodes those bytes as UTF-8, and downLoad writes them to a
 * file.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;

import com.lanritor.android.application.support.model.Communication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * HTTP通信：POST表单（有文件时用multipart），下载文件，保存会话cookie
 */
public class HttpCommunicate {
	public enum SaveType {
		SAVE_FOR_CASH
	}

	/**
	 * Milliseconds, used for both connect and read, so each stage can raise SocketTimeoutException
	 * after 15 s.
	 */
	private static final int TIME_OUT = 15000;
	private static final String COOKIE_FILE = "http_communicate_cookie";
	private static final String COOKIE_KEY = "cookie";

	public static String postRequest(Context con, Communication c) throws IOException {
		HttpURLConnection conn = send(con, c, true);
		return new String(read(conn), "UTF-8");
	}

	/**
	 * 与postRequest相同，https由地址决定
	 */
	public static String httpsRequest(Context con, Communication c) throws IOException {
		return postRequest(con, c);
	}

	/**
	 * 下载到缓存目录下以uniqueCode命名的文件，没有缓存目录时为null
	 */
	public static File downLoad(Context con, Communication c, SaveType type) throws IOException {
		String dir = SDCardUtils.getSaveLongPath(con);
		if(dir == null){
			return null;
		}
		// The type argument does not change the result; the file is named by the communication's
		// uniqueCode value.
		return downLoad(con, c, new File(dir, c.getValue("uniqueCode")));
	}

	/**
	 * 把返回的内容写入file
	 */
	public static File downLoad(Context con, Communication c, File file) throws IOException {
		// Downloads always send a url-encoded form. The whole body is held in memory before the
		// file is opened, so a failed request creates no file.
		byte[] data = read(send(con, c, false));
		File parent = file.getParentFile();
		if(parent != null){
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * 清除保存的会话cookie
	 */
	public static void clearCookies(Context con){
		SharedPreferencesAccessor.summonSharedPreferencesAccessor(con).removeValue(COOKIE_FILE, COOKIE_KEY);
	}

	private static HttpURLConnection send(Context con, Communication c, boolean withFiles) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(c.getUrl()).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		String cookie = getCookie(con);
		// An empty string means nothing is stored, and then no Cookie header is sent.
		if(cookie.length() > 0){
			conn.setRequestProperty("Cookie", cookie);
		}
		Map<String, String> parameters = c.getParameters();
		Map<String, File> files = c.getFiles();
		if(withFiles && files != null && !files.isEmpty()){
			// A random UUID as the boundary keeps it from appearing inside field or file content
			// in practice.
			String boundary = UUID.randomUUID().toString();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				if(parameters != null){
					for(Map.Entry<String, String> e : parameters.entrySet()){
						// Entries with a null key or value are skipped, the same as in the
						// url-encoded branch.
						if(e.getKey() != null && e.getValue() != null){
							out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
									+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
						}
					}
				}
				for(Map.Entry<String, File> e : files.entrySet()){
					File file = e.getValue();
					// Missing paths and directories are skipped without error, so a request can go
					// out with fewer files than were put in.
					if(file == null || !file.isFile()){
						continue;
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				// The closing delimiter ends with two dashes; without it the server cannot tell
				// that the last part is complete.
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			} catch (IOException ex) {
				// On a write failure, the stream is closed and the connection dropped before
				// rethrowing, and CommunicateThread then maps the IOException to a status.
				try {
					out.close();
				} catch (IOException ignored) {
				}
				conn.disconnect();
				throw ex;
			}
			out.close();
		}else{
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder body = new StringBuilder();
			if(parameters != null){
				for(Map.Entry<String, String> e : parameters.entrySet()){
					if(e.getKey() != null && e.getValue() != null){
						if(body.length() > 0){
							body.append('&');
						}
						body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// Reading the header map waits for the response, so cookies are saved before read()
		// consumes the body, and the next request already carries them.
		for(Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()){
			if("Set-Cookie".equalsIgnoreCase(e.getKey())){
				saveCookies(con, e.getValue());
			}
		}
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if(code >= 400){
				// An error status becomes an IOException, which CommunicateThread reports as
				// IO_ERROR.
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while((n = in.read(buffer)) != -1){
			out.write(buffer, 0, n);
		}
	}

	/**
	 * 请求头中的Cookie：保存的每个cookie的name=value
	 */
	private static String getCookie(Context con){
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray cookies = new JSONArray(SharedPreferencesAccessor.summonSharedPreferencesAccessor(con).getValue(COOKIE_FILE, COOKIE_KEY, "[]"));
			for(int i = 0; i < cookies.length(); i++){
				if(sb.length() > 0){
					sb.append("; ");
				}
				// Only the part before the first semicolon is sent: stored ["sid=abc; Path=/",
				// "lang=zh"] becomes "sid=abc; lang=zh".
				sb.append(cookies.getString(i).split(";")[0].trim());
			}
		} catch (JSONException e) {
			Reporter.e("getCookie()", e);
		}
		return sb.toString();
	}

	/**
	 * 以JSONArray保存服务器设置的cookie，同名的替换
	 */
	private static synchronized void saveCookies(Context con, List<String> setCookies){
		if(setCookies == null || setCookies.isEmpty()){
			return;
		}
		// The method is synchronized, so two responses saving at once cannot interleave this read,
		// merge and write of the stored array.
		SharedPreferencesAccessor spa = SharedPreferencesAccessor.summonSharedPreferencesAccessor(con);
		try {
			JSONArray old = new JSONArray(spa.getValue(COOKIE_FILE, COOKIE_KEY, "[]"));
			JSONArray cookies = new JSONArray();
			for(int i = 0; i < old.length(); i++){
				// A name is the text before the first "=", compared exactly. Stored ["sid=1;
				// Path=/", "lang=zh"] plus a new "sid=2" gives ["lang=zh", "sid=2"]. Two new
				// values with the same name are both kept.
				String name = old.getString(i).split("=")[0];
				boolean replaced = false;
				for(String s : setCookies){
					replaced |= s.split("=")[0].equals(name);
				}
				if(!replaced){
					cookies.put(old.getString(i));
				}
			}
			for(String s : setCookies){
				cookies.put(s);
			}
			spa.putValue(COOKIE_FILE, COOKIE_KEY, cookies.toString());
		} catch (JSONException e) {
			Reporter.e("saveCookies()", e);
		}
	}
}
