/*
 * Runs one Communication on its own thread. run() chooses download or request by the
 * communication's model. For a request it picks the https or plain call by way type, parses the
 * body as JSON and maps it to a status. Any exception becomes a status instead. It then clears the
 * running flag and, unless stopRequest() was called, posts the communication to the handler with
 * what 2015, so the result is handled on the handler's thread.
 */
package com.lanritor.android.application.support.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanritor.android.application.support.utils.HttpCommunicate;
import com.lanritor.android.application.support.utils.Reporter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行一次通信的线程：请求（或下载）后设置结果与状态，
 * 再把what为2015、obj为Communication的消息发给handler。
 */
public class CommunicateThread extends Thread {
	private static final int COMMUNICATE_BACK = 2015;
	private Context con;
	private Communication communication;
	private Handler myHandler;
	/**
	 * Both flags are volatile because run() uses them on this thread while isRuning() and
	 * stopRequest() are called from other threads.
	 */
	private volatile boolean runing = true;
	private volatile boolean stop = false;

	public CommunicateThread(Context con, Communication communication, Handler myHandler) {
		this.con = con.getApplicationContext();
		this.communication = communication;
		this.myHandler = myHandler;
	}

	@Override
	public void run() {
		Communication cf = communication;
		try {
			if(cf.getModle() == Communication.MODEL_DOWNLOAD){
				// A download sets only the status; result and result data stay unset.
				HttpCommunicate.downLoad(con, cf, cf.getFile("save_file"));
				cf.setStatus(Communication.SUCCEED);
			}else{
				String result = cf.getWayType() == Communication.HTTPS_REQUEST
						? HttpCommunicate.httpsRequest(con, cf) : HttpCommunicate.postRequest(con, cf);
				Reporter.i(cf.getUrl(), result);
				cf.setResult(result);
				JSONObject json = new JSONObject(result);
				cf.setResultData(json);
				// status: true 成功；false 且 type、code 都为0 会话丢失；其余 false 失败；没有 status 成功
				if(json.has("status") && !json.optBoolean("status")){
					cf.setStatus(json.optInt("type") == 0 && json.optInt("code") == 0
							? Communication.SESSION_LOST : Communication.WARNING);
				}else{
					cf.setStatus(Communication.SUCCEED);
				}
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException and UnsupportedEncodingException are subclasses of
			// IOException, so their catches must stay above it to get their own statuses.
			cf.setStatus(Communication.TIME_OUT);
			Reporter.e("CommunicateThread.run()", e);
		} catch (UnsupportedEncodingException e) {
			cf.setStatus(Communication.ERROR);
			Reporter.e("CommunicateThread.run()", e);
		} catch (IOException e) {
			cf.setStatus(Communication.IO_ERROR);
			Reporter.e("CommunicateThread.run()", e);
		} catch (JSONException e) {
			cf.setStatus(Communication.JSON_ERROR);
			Reporter.e("CommunicateThread.run()", e);
		} catch (Exception e) {
			cf.setStatus(Communication.ERROR);
			Reporter.e("CommunicateThread.run()", e);
		}
		runing = false;
		// stopRequest之后不再回调
		if(!stop){
			myHandler.sendMessage(Message.obtain(myHandler, COMMUNICATE_BACK, cf));
		}
	}

	public boolean isRuning() {
		return runing;
	}

	/**
	 * 停止回调（页面销毁时调用）
	 */
	public void stopRequest() {
		stop = true;
	}

	/**
	 * 清除会话cookie（退出登录时调用）
	 */
	public static void clearCookies(Context con) {
		HttpCommunicate.clearCookies(con);
	}
}
