// Stand-in for the Sina Weibo SDK 3.x (not the real SDK): the app's key, redirect url and scope for a sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
