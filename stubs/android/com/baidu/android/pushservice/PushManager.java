// Stand-in for the Baidu push SDK (not the real SDK): binds with ids made here and polls the stand-in server for new message ids.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class PushManager {
	private static final long POLL_SPAN = 3000;
	private static final UUID ID = UUID.randomUUID();
	private static volatile Thread poller;

	/**
	 * Hands the app's PushMessageReceiver its ids (appId from the api key, userId and channelId
	 * fixed for the process), then delivers the id of each new message of the channel, which a
	 * daemon thread asks the server for every few seconds: GET &lt;ip&gt;pushMessages?channelId=..
	 * answered by {"status":true,"Rows":[{"id":".."},..]}.
	 */
	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final String appId = String.valueOf(Math.abs((long) String.valueOf(apiKey).hashCode()));
		final String userId = String.valueOf(ID.getMostSignificantBits() & Long.MAX_VALUE);
		final String channelId = String.valueOf(ID.getLeastSignificantBits() & Long.MAX_VALUE);
		Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		bind.putExtra("errorCode", 0);
		bind.putExtra("appid", appId);
		bind.putExtra("userId", userId);
		bind.putExtra("channelId", channelId);
		bind.putExtra("requestId", UUID.randomUUID().toString());
		send(app, bind);
		final String ip = readIp(app);
		if (ip == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (poller == Thread.currentThread()) {
					try {
						Thread.sleep(POLL_SPAN);
						for (String id : fetch(ip, channelId)) {
							if (poller != Thread.currentThread()) {
								return;
							}
							Intent message = new Intent(PushMessageReceiver.ACTION_MESSAGE);
							message.putExtra("message", id);
							send(app, message);
						}
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// server down or a bad answer: try again later
					}
				}
			}
		}, "push-poll");
		t.setDaemon(true);
		Thread old = poller;
		poller = t;
		if (old != null) {
			old.interrupt();
		}
		t.start();
	}

	/** Stops the polling that startWork began. */
	public static synchronized void stopWork(Context context) {
		Thread old = poller;
		poller = null;
		if (old != null) {
			old.interrupt();
		}
	}

	private static void send(final Context context, final Intent intent) {
		intent.setPackage(context.getPackageName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}

	private static String readIp(Context context) {
		try {
			InputStream in = context.getAssets().open("ApplicationConfigThink.xml");
			try {
				NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					Element item = (Element) items.item(i);
					if ("ip".equals(item.getAttribute("name"))) {
						return item.getAttribute("value");
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no settings asset: nothing to poll
		}
		return null;
	}

	private static String[] fetch(String ip, String channelId) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(ip + "pushMessages?channelId="
				+ URLEncoder.encode(channelId, "UTF-8")).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		JSONObject answer = new JSONObject(body.toString("UTF-8"));
		JSONArray rows = answer.optBoolean("status") ? answer.optJSONArray("Rows") : null;
		String[] ids = new String[rows == null ? 0 : rows.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = rows.getJSONObject(i).getString("id");
		}
		return ids;
	}
}
