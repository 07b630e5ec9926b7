/*
 * Receives push service callbacks. A successful bind stores the app id, user id and channel id in
 * the application preferences file, and each message body is handed to the app's message manager.
 */
package com.dalberel.yunmei.messagecenter;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;
import com.dalberel.yunmei.base.Sculptor;

/**
 * 推送的接收者：绑定成功后记下推送的id（登录、注册时送给服务器），收到的消息交给消息管理器
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// errorCode为0时绑定成功
		if (errorCode == 0) {
			// The file name comes from the Sculptor config entry, so these keys sit with the other
			// application data. A failed bind leaves any earlier ids in place.
			SharedPreferencesAccessor spa = SharedPreferencesAccessor.summonSharedPreferencesAccessor(context);
			String file = Sculptor.summonSculptor(context).getItemValueByName("application_data_file");
			spa.putValue(file, "pushAppId", appid);
			spa.putValue(file, "pushUserId", userId);
			spa.putValue(file, "pushChannelId", channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// message是消息的JSON（messageId、senderId）
		MessageManager.summonMessageManager(context.getApplicationContext()).getDispose(message);
	}
}
