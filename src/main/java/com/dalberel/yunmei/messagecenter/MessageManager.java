/*
 * Runs the app's chat messaging against a server: it loads sessions and message pages, sends
 * messages, deletes sessions, and reacts to pushed messages. Each public request gets a
 * Communication from Sculptor by action name, fills in its parameters, attaches a
 * CommunicateBackListener and passes it to httpRequest. httpRequest either shows a no-network
 * dialog or goes on to toRequest. toRequest runs the call on a new thread, sets a status on the
 * Communication from the outcome, and posts it to myHandler, which calls enshrine() on the main
 * thread. Results reach whichever MessageListener and SessionsListener were registered last, most
 * of them only while the matching screen is on top.
 */
package com.dalberel.yunmei.messagecenter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.android.application.support.model.CommunicateBackListener;
import com.lanritor.android.application.support.model.CommunicateThreadPool;
import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.HttpCommunicate;
import com.lanritor.android.application.support.utils.NetworkUtils;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;
import com.lidroid.xutils.DbUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.Sculptor;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves the whole process, so its listener slots, ringtone and flag listeners are
 * shared by every caller.
 */
public final class MessageManager
{

	/**
	 * Built once by summonMessageManager and reused afterwards.
	 */
	private static MessageManager instance;

	/**
	 * Context from the first summonMessageManager call. It is also used to start activities, build
	 * the no-network dialog and check which screen is on top.
	 */
	private Context con;

	private SharedPreferencesAccessor spa;

	private Sculptor sculptor;

	private CommunicateThreadPool pool;

	/**
	 * Single slot that setMlistener replaces. Most chat callbacks also require MessageChat to be
	 * on top before they reach it.
	 */
	private MessageListener mlistener;

	/**
	 * Single slot that setSlistener replaces. A null argument in its callbacks signals a failed
	 * request.
	 */
	private SessionsListener slistener;

	/**
	 * Id of the other side of the open chat, compared with a pushed message's senderId. While it
	 * is null, no pushed message counts as belonging to the open chat.
	 */
	private String listenerKey;

	private DbUtils messageDb;

	/**
	 * Filled by putFlagListener and walked by disposeBoxMessage. The code shown here only adds
	 * entries.
	 */
	private List<FlagListener> flagListeners;

	private Uri notification;

	/**
	 * Shared alert sound for incoming messages. Each handler plays it only when it is not already
	 * playing, so a burst of messages does not restart it.
	 */
	private Ringtone r;

	public static final int YOU_ARE_USER = 1;

	public static final int YOU_ARE_SHOP = 2;

	/**
	 * The what code that marks a finished request posted from toRequest to myHandler.
	 */
	private static final int GET_MESSAGE_RESPONSE = 2118;

	/**
	 * The ordinal is sent as contentType, so TEXT=0, IMAGE=1, AUDIO=2, VIDEO=3 and DOCUMENT=4.
	 * Reordering these constants changes the numbers the server receives.
	 */
	public static enum MessageType
	{
		TEXT, IMAGE, AUDIO, VIDEO, DOCUMENT
	}

	/**
	 * Private, so instances come only from summonMessageManager. The ringtone is fetched with the
	 * application context.
	 */
	private MessageManager(Context con)
	{
		this.con = con;
		spa = SharedPreferencesAccessor.summonSharedPreferencesAccessor(con);
		sculptor = Sculptor.summonSculptor(con);
		pool = new CommunicateThreadPool();
		messageDb = DbUtils.create(con, "yunmei_message_db");
		flagListeners = new LinkedList<FlagListener>();
		notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		r = RingtoneManager.getRingtone(con.getApplicationContext(), notification);
	}

	/**
	 * Double-checked creation: the first caller's context builds the instance, and context
	 * arguments passed later are ignored.
	 */
	public static MessageManager summonMessageManager(Context con)
	{
		if (instance == null)
		{
			synchronized (MessageManager.class)
			{
				if (instance == null)
				{
					instance = new MessageManager(con);
				}
			}
		}
		return instance;
	}

	/**
	 * Callback for pushed messages that arrive while the app is in front but neither message
	 * screen is. change runs only when isActivate returns true.
	 */
	public static interface FlagListener
	{
		boolean isActivate();

		void change();
	}

	public void putFlagListener(FlagListener flagListener)
	{
		flagListeners.add(flagListener);
	}

	/**
	 * On failure, the array or object argument is null. The two send callbacks differ: in both
	 * outcomes they get cf.getResultData() together with the caller's position.
	 */
	public static interface MessageListener
	{
		void messageList(JSONArray ra);

		void sendMessageSucceed(int position, JSONObject object);

		void sendMessageFailed(int position, JSONObject object);

		void hasNewMessage(JSONObject object);

		void allNewMessage(JSONArray ra);

		void serviceResponse(JSONObject object);
	}

	public static interface SessionsListener
	{
		void sessionChanged(JSONObject object);

		void sessionList(JSONArray ra);

		void deleteSession(JSONObject object);
	}

	/**
	 * Key and listener are set together, so the screen that registers also decides which sender
	 * disposeChatMessage treats as the open chat.
	 */
	public void setMlistener(String listenerKey, MessageListener mlistener)
	{
		this.listenerKey = listenerKey;
		this.mlistener = mlistener;
	}

	public void setSlistener(SessionsListener slistener)
	{
		this.slistener = slistener;
	}

	/**
	 * Fetches all sessions. Unlike the other loaders it checks no screen, so sessionList reaches
	 * any registered listener: the data array on success, null on every other outcome.
	 */
	public void getSessions()
	{
		Communication cf = sculptor.getCommunication("getAllSession");
		cf.setWhat("正在获取聊天记录...");
		cf.setCbl(new CommunicateBackListener()
		{

			@Override
			public void timeOutEnshrine(Communication cf)
			{
				if (slistener != null)
				{
					slistener.sessionList(null);
				}
			}

			@Override
			public void succeedEnshrine(Communication cf)
			{
				if (slistener != null)
				{
					// optJSONArray yields null when data is missing or is not an array, so the
					// listener then sees the same null as on failure.
					slistener.sessionList(cf.getResultData().optJSONArray("data"));
				}
			}

			@Override
			public void sessionLostEnshrine(Communication cf)
			{
				if (slistener != null)
				{
					slistener.sessionList(null);
				}
			}

			@Override
			public void linkFailureEnshrine(Communication cf)
			{
				if (slistener != null)
				{
					slistener.sessionList(null);
				}
			}

			@Override
			public void failureEnshrine(Communication cf)
			{
				if (slistener != null)
				{
					slistener.sessionList(null);
				}
			}

			@Override
			public void dataExceptionEnshrine(Communication cf)
			{
				if (slistener != null)
				{
					slistener.sessionList(null);
				}
			}

			@Override
			public void JSONExceptionEnshrine(Communication cf)
			{
				if (slistener != null)
				{
					slistener.sessionList(null);
				}
			}
		});
		httpRequest(cf);
	}

	/**
	 * state is sent as the type parameter. Callbacks fire only while MessageCenter is on top, and
	 * success passes the whole result object rather than its data array.
	 */
	public void deleteSession(String sessionId, final int state)
	{
		Communication cf = sculptor.getCommunication("deleteSession");
		cf.setWhat("正在删除...");
		cf.putValue("type", String.valueOf(state));
		cf.putValue("chatId", sessionId);
		cf.setCbl(new CommunicateBackListener()
		{

			@Override
			public void timeOutEnshrine(Communication cf)
			{
				// If the user has left MessageCenter by the time the reply arrives, the result is
				// dropped.
				if ((Prophet.isActivityTop(con, MessageCenter.class.getName())) && (slistener != null))
				{
					slistener.deleteSession(null);
				}
			}

			@Override
			public void succeedEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageCenter.class.getName())) && (slistener != null))
				{
					slistener.deleteSession(cf.getResultData());
				}
			}

			@Override
			public void sessionLostEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageCenter.class.getName())) && (slistener != null))
				{
					slistener.deleteSession(null);
				}
			}

			@Override
			public void linkFailureEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageCenter.class.getName())) && (slistener != null))
				{
					slistener.deleteSession(null);
				}
			}

			@Override
			public void failureEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageCenter.class.getName())) && (slistener != null))
				{
					slistener.deleteSession(null);
				}
			}

			@Override
			public void dataExceptionEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageCenter.class.getName())) && (slistener != null))
				{
					slistener.deleteSession(null);
				}
			}

			@Override
			public void JSONExceptionEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageCenter.class.getName())) && (slistener != null))
				{
					slistener.deleteSession(null);
				}
			}
		});
		httpRequest(cf);
	}

	/**
	 * Asks the server for the service response. The result reaches serviceResponse only while
	 * MessageChat is on top, so a reply that arrives after the chat closes is dropped.
	 */
	public void getService()
	{
		Communication cf = sculptor.getCommunication("getService");
		cf.setCbl(new CommunicateBackListener()
		{

			@Override
			public void timeOutEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.serviceResponse(null);
				}
			}

			@Override
			public void succeedEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.serviceResponse(cf.getResultData());
				}
			}

			@Override
			public void sessionLostEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.serviceResponse(null);
				}
			}

			@Override
			public void linkFailureEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.serviceResponse(null);
				}
			}

			@Override
			public void failureEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.serviceResponse(null);
				}
			}

			@Override
			public void dataExceptionEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.serviceResponse(null);
				}
			}

			@Override
			public void JSONExceptionEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.serviceResponse(null);
				}
			}

		});
		httpRequest(cf);
	}

	/**
	 * anotherId is sent as senderId and type as a string. The data array goes to allNewMessage
	 * only while MessageChat is on top.
	 */
	public void getAllNewMessage(String anotherId, int type)
	{
		Communication cf = sculptor.getCommunication("readAllNewMessage");
		cf.putValue("type", String.valueOf(type));
		cf.putValue("senderId", anotherId);
		cf.setCbl(new CommunicateBackListener()
		{

			@Override
			public void timeOutEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.allNewMessage(null);
				}
			}

			@Override
			public void succeedEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.allNewMessage(cf.getResultData().optJSONArray("data"));
				}
			}

			@Override
			public void sessionLostEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.allNewMessage(null);
				}
			}

			@Override
			public void linkFailureEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.allNewMessage(null);
				}
			}

			@Override
			public void failureEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.allNewMessage(null);
				}
			}

			@Override
			public void dataExceptionEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.allNewMessage(null);
				}
			}

			@Override
			public void JSONExceptionEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.allNewMessage(null);
				}
			}

		});
		httpRequest(cf);
	}

	/**
	 * Loads a page of chat history. size, type and endTime are sent as decimal strings, so an
	 * endTime of 1500 becomes "1500".
	 */
	public void getManyMessages(int size, String receiverId, long endTime, int type)
	{
		Communication cf = sculptor.getCommunication("listMessage");
		cf.putValue("limit", String.valueOf(size));
		cf.putValue("receiverId", receiverId);
		cf.putValue("type", String.valueOf(type));
		cf.putValue("endTime", String.valueOf(endTime));
		cf.setCbl(new CommunicateBackListener()
		{

			@Override
			public void timeOutEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.messageList(null);
				}
			}

			@Override
			public void succeedEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.messageList(cf.getResultData().optJSONArray("data"));
				}
			}

			@Override
			public void sessionLostEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.messageList(null);
				}
			}

			@Override
			public void linkFailureEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.messageList(null);
				}
			}

			@Override
			public void failureEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.messageList(null);
				}
			}

			@Override
			public void dataExceptionEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.messageList(null);
				}
			}

			@Override
			public void JSONExceptionEnshrine(Communication cf)
			{
				if ((Prophet.isActivityTop(con, MessageChat.class.getName())) && (mlistener != null))
				{
					mlistener.messageList(null);
				}
			}
		});
		httpRequest(cf);
	}

	/**
	 * position is never sent to the server. The callbacks capture it and hand it back, so the
	 * caller can match the reply to its own entry.
	 */
	public void sendMessage(final int position, int type, MessageType messagetype, Object content, String receiverId)
	{
		Communication cf = sculptor.getCommunication("sendMessage");
		cf.putValue("receiverId", receiverId);
		cf.putValue("type", String.valueOf(type));
		cf.putValue("contentType", String.valueOf(messagetype.ordinal()));
		switch (messagetype)
		{
		case TEXT:
			cf.putValue("content", String.valueOf(content));
			break;
		// IMAGE and AUDIO take a file path; String.valueOf turns the content into the path for the
		// File.
		case IMAGE:
			cf.putFile("image", new File(String.valueOf(content)));
			break;
		case AUDIO:
			cf.putFile("audio", new File(String.valueOf(content)));
			break;
		// VIDEO and DOCUMENT need content to already be a File; a String here fails the cast.
		case VIDEO:
			cf.putFile("video", (File) content);
			break;
		case DOCUMENT:
			cf.putFile("document", (File) content);
			break;
		default:
			break;
		}
		// Send callbacks check only for a listener, not which screen is on top.
		cf.setCbl(new CommunicateBackListener()
		{

			@Override
			public void timeOutEnshrine(Communication cf)
			{
				if (mlistener != null)
				{
					mlistener.sendMessageFailed(position, cf.getResultData());
				}
			}

			@Override
			public void succeedEnshrine(Communication cf)
			{
				if (mlistener != null)
				{
					mlistener.sendMessageSucceed(position, cf.getResultData());
				}
			}

			@Override
			public void sessionLostEnshrine(Communication cf)
			{
				if (mlistener != null)
				{
					mlistener.sendMessageFailed(position, cf.getResultData());
				}
			}

			@Override
			public void linkFailureEnshrine(Communication cf)
			{
				if (mlistener != null)
				{
					mlistener.sendMessageFailed(position, cf.getResultData());
				}
			}

			@Override
			public void failureEnshrine(Communication cf)
			{
				if (mlistener != null)
				{
					mlistener.sendMessageFailed(position, cf.getResultData());
				}
			}

			@Override
			public void dataExceptionEnshrine(Communication cf)
			{
				if (mlistener != null)
				{
					mlistener.sendMessageFailed(position, cf.getResultData());
				}
			}

			@Override
			public void JSONExceptionEnshrine(Communication cf)
			{
				if (mlistener != null)
				{
					mlistener.sendMessageFailed(position, cf.getResultData());
				}
			}
		});
		httpRequest(cf);
	}

	/**
	 * Entry point for a pushed message. Its argument is the message as JSON text, because both
	 * helpers parse it. The screens are checked in order: chat screen, session list, any screen of
	 * the app, then background. Every branch except the chat screen stores has_new_message as
	 * "true" in preferences.
	 */
	public void getDispose(String MessageId)
	{
		if (Prophet.isActivityTop(con, MessageChat.class.getName()))
		{
			disposeChatMessage(MessageId);
		}
		else if (Prophet.isActivityTop(con, MessageCenter.class.getName()))
		{
			spa.putValue("com_dalberel_yunmei_message_data", "has_new_message", "true");
			disposeSessionMessage(MessageId);
		}
		else if (Prophet.isRunningForeground(con))
		{
			spa.putValue("com_dalberel_yunmei_message_data", "has_new_message", "true");
			disposeBoxMessage();
		}
		else
		{
			spa.putValue("com_dalberel_yunmei_message_data", "has_new_message", "true");
		}
	}

	/**
	 * If senderId equals listenerKey, the message is fetched through readNewMessage and handed to
	 * hasNewMessage. Any other sender is handled as a session update instead. Malformed JSON is
	 * only logged.
	 */
	private void disposeChatMessage(String messageJSON)
	{
		try
		{
			JSONObject json = new JSONObject(messageJSON);
			if (listenerKey != null && listenerKey.equals(json.optString("senderId")))
			{
				Communication cf = sculptor.getCommunication("readNewMessage");
				cf.putValue("messageId", json.optString("messageId"));
				cf.setCbl(new CommunicateBackListener()
				{

					@Override
					public void timeOutEnshrine(Communication cf)
					{

					}

					@Override
					public void succeedEnshrine(Communication cf)
					{
						if (mlistener != null)
						{
							mlistener.hasNewMessage(cf.getResultData());
						}
						if (!r.isPlaying())
						{
							r.play();
						}
					}

					@Override
					public void sessionLostEnshrine(Communication cf)
					{

					}

					@Override
					public void linkFailureEnshrine(Communication cf)
					{

					}

					@Override
					public void failureEnshrine(Communication cf)
					{

					}

					@Override
					public void dataExceptionEnshrine(Communication cf)
					{

					}

					@Override
					public void JSONExceptionEnshrine(Communication cf)
					{

					}

				});
				// Calls toRequest directly rather than httpRequest, so pushed messages get no
				// connectivity check and no dialog.
				toRequest(cf);
			}
			else
			{
				disposeSessionMessage(messageJSON);
			}
		}
		catch (JSONException e)
		{
			Reporter.e("disposeReadMessage(String MessageId)", e);
		}
	}

	/**
	 * Fetches the message by messageId through getNewMessage and reports it to sessionChanged,
	 * with no screen check. optString sends an empty id when messageId is missing.
	 */
	private void disposeSessionMessage(String messageJSON)
	{
		try
		{
			Communication cf = sculptor.getCommunication("getNewMessage");
			cf.putValue("messageId", new JSONObject(messageJSON).optString("messageId"));
			cf.setCbl(new CommunicateBackListener()
			{

				@Override
				public void timeOutEnshrine(Communication cf)
				{

				}

				@Override
				public void succeedEnshrine(Communication cf)
				{
					if (slistener != null)
					{
						slistener.sessionChanged(cf.getResultData());
					}
					if (!r.isPlaying())
					{
						r.play();
					}
				}

				@Override
				public void sessionLostEnshrine(Communication cf)
				{

				}

				@Override
				public void linkFailureEnshrine(Communication cf)
				{

				}

				@Override
				public void failureEnshrine(Communication cf)
				{

				}

				@Override
				public void dataExceptionEnshrine(Communication cf)
				{

				}

				@Override
				public void JSONExceptionEnshrine(Communication cf)
				{

				}

			});
			toRequest(cf);
		}
		catch (JSONException e)
		{
			Reporter.e("disposeGetMessage(String MessageId)", e);
		}
	}

	/**
	 * Used when the app is in front but no message screen is. Null entries are skipped, and the
	 * sound plays even when no listener is active.
	 */
	private void disposeBoxMessage()
	{
		for (FlagListener fl : flagListeners)
		{
			if (fl != null)
			{
				if (fl.isActivate())
				{
					fl.change();
				}
			}
		}
		if (!r.isPlaying())
		{
			r.play();
		}
	}

	@SuppressWarnings("unused")
	private void disposeNotifyMessage(String messageJSON)
	{
		try
		{
			Communication cf = sculptor.getCommunication("getNewMessage");
			cf.putValue("messageId", new JSONObject(messageJSON).optString("messageId"));
			cf.setCbl(new CommunicateBackListener()
			{

				@Override
				public void timeOutEnshrine(Communication cf)
				{

				}

				@Override
				public void succeedEnshrine(Communication cf)
				{

				}

				@Override
				public void sessionLostEnshrine(Communication cf)
				{

				}

				@Override
				public void linkFailureEnshrine(Communication cf)
				{

				}

				@Override
				public void failureEnshrine(Communication cf)
				{

				}

				@Override
				public void dataExceptionEnshrine(Communication cf)
				{

				}

				@Override
				public void JSONExceptionEnshrine(Communication cf)
				{

				}

			});
			toRequest(cf);
		}
		catch (JSONException e)
		{
			Reporter.e("disposeGetMessage(String MessageId)", e);
		}
	}

	/**
	 * Logs the URL and the request first. Without a connection, the request waits on the dialog,
	 * which can still send it later.
	 */
	private void httpRequest(final Communication cf)
	{
		Reporter.i(cf.getUrl(), cf.toString());
		if (!NetworkUtils.isConnected(con))
		{
			setNetwork(cf);
		}
		else
		{
			toRequest(cf);
		}
	}

	/**
	 * Each call starts its own thread, so requests can run at once and finish in any order.
	 */
	private void toRequest(final Communication cf)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Built before the try so it is posted even when the request throws. Every catch
				// only sets a status and logs.
				Message me = new Message();
				me.what = GET_MESSAGE_RESPONSE;
				me.obj = cf;
				String result = null;
				try
				{
					// way type: 0 = POST, 1 = HTTPS
					switch (cf.getWayType())
					{
					case 0:
						result = HttpCommunicate.postRequest(con, cf);
						break;
					case 1:
						result = HttpCommunicate.httpsRequest(con, cf);
						break;
					}
					Reporter.i(cf.getUrl(), result);
					cf.setResult(result);
					// A body that is not JSON throws here and ends in the JSONException branch
					// with status 1.
					JSONObject json = new JSONObject(result);
					cf.setResultData(json);
					// status: 5 = succeed, 6 = session lost, 4 = failure
					if (json.has("status"))
					{
						if (json.optBoolean("status"))
						{
							cf.setStatus(5);
						}
						else
						{
							// optInt returns 0 for a missing key, so {"status":false} alone counts
							// as session lost (6), while {"status":false,"code":3} counts as
							// failure (4).
							if (json.optInt("type") == 0 && json.optInt("code") == 0)
							{
								cf.setStatus(6);
							}
							else
							{
								cf.setStatus(4);
							}
						}
					}
					else
					{
						// A reply with no status field counts as success.
						cf.setStatus(5);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					// Encoding and protocol errors both set status 2, the same value as the final
					// catch-all.
					cf.setStatus(2);
					Reporter.e("httpRequest()", e);
				}
				catch (ClientProtocolException e)
				{
					cf.setStatus(2);
					Reporter.e("httpRequest()", e);
				}
				catch (SocketTimeoutException e)
				{
					// SocketTimeoutException is an IOException, so it must be caught before the
					// IOException branch to get status 0 rather than 3.
					cf.setStatus(0);
					Reporter.e("httpRequest()", e);
				}
				catch (IOException e)
				{
					cf.setStatus(3);
					Reporter.e("httpRequest()", e);
				}
				catch (JSONException e)
				{
					cf.setStatus(1);
					Reporter.e("httpRequest()", e);
				}
				catch (Exception e)
				{
					// Catches any remaining exception, including runtime ones, so the handler
					// message is still sent.
					cf.setStatus(2);
					Reporter.e("httpRequest()", e);
				}
				// Posting to myHandler makes enshrine() run on the main thread rather than on this
				// worker.
				myHandler.sendMessage(me);
			}

		}).start();
	}

	/**
	 * Bound to the main looper rather than the caller's thread, so replies land on the main thread
	 * whichever thread started the request.
	 */
	protected final Handler myHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message me)
		{
			switch (me.what)
			{
			// me.obj is always the Communication that toRequest attached.
			case GET_MESSAGE_RESPONSE:
				Communication cf = (Communication) me.obj;
				cf.enshrine();
				break;
			}
		}
	};

	/**
	 * Builds the no-network dialog. The left button opens the wireless settings, and the right
	 * button closes the dialog and sends the request anyway.
	 */
	private void setNetwork(final Communication cf)
	{
		final Dialog dialog = new Dialog(con, R.style.dialog);
		dialog.setContentView(R.layout.set_network_dialog);
		Button left = (Button) dialog.findViewById(R.id.set_network_left);
		Button right = (Button) dialog.findViewById(R.id.set_network_right);
		TextView content = (TextView) dialog.findViewById(R.id.set_network_content);
		content.setText("没有检测到可用网络！是否设置？");
		left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent;
				// API levels above 10 use the public wireless settings action; older ones name the
				// settings component directly.
				if (Build.VERSION.SDK_INT > 10)
				{
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				else
				{
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				con.startActivity(intent);
			}
		});
		right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Cancels the dialog first, then sends without checking the connection again.
				dialog.cancel();
				toRequest(cf);
			}
		});
		dialog.show();
	}
}
