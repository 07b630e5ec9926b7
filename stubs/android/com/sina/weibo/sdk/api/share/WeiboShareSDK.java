// Stand-in for the Sina Weibo SDK 3.x (not the real SDK): with no Weibo client or web share here, every share fails.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {
	private static final String NO_CLIENT = "未安装微博客户端";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
					final WeiboAuthListener listener) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onWeiboException(new WeiboException(NO_CLIENT));
					}
				});
				return false;
			}

			/** Reads the real SDK's extras _weibo_resp_errcode and _weibo_resp_errstr; without them, failed. */
			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
				response.errMsg = intent.hasExtra("_weibo_resp_errcode") ? intent.getStringExtra("_weibo_resp_errstr") : NO_CLIENT;
				handler.onResponse(response);
				return true;
			}
		};
	}
}
