/*
 * Saves and restores a Weibo OAuth token in a private preferences file. writeAccessToken stores
 * the token, phone number, uid and expiry time under fixed keys. readAccessToken rebuilds an
 * Oauth2AccessToken from those keys and returns null when none was saved.
 */
package com.dalberel.yunmei.share.sina;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 在SharedPreferences中保存新浪微博的授权Token
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_PHONE_NUM = "phone_num";
	private static final String KEY_UID = "uid";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token is ignored and leaves the saved values unchanged.
		if (context == null || token == null) {
			return;
		}
		// apply writes to disk in the background, but later reads through SharedPreferences
		// already see the new values.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCESS_TOKEN, token.getToken()).putString(KEY_PHONE_NUM, token.getPhoneNum())
				.putString(KEY_UID, token.getUid()).putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.apply();
	}

	/**
	 * @return 没有保存过时返回null
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (!pref.contains(KEY_ACCESS_TOKEN)) {
			return null;
		}
		Bundle values = new Bundle();
		values.putString(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, ""));
		values.putString(KEY_PHONE_NUM, pref.getString(KEY_PHONE_NUM, ""));
		values.putString(KEY_UID, pref.getString(KEY_UID, ""));
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		if (token != null) {
			// The saved expiry time is set directly after parsing; if the key is missing it reads
			// as 0.
			token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		}
		return token;
	}
}
