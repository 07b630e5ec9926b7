package com.dalberel.yunmei.share.sina;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public abstract class AuthListener implements WeiboAuthListener {

	/** 授权得到的 Token */
	private Oauth2AccessToken mAccessToken;
	private Activity con;

	public AuthListener(Activity con) {
		this.con = con;
	}

	@Override
	public void onComplete(Bundle values) {
		// 从 Bundle 中解析 Token
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		mAccessToken.getPhoneNum();
		if (mAccessToken.isSessionValid()) {
			// 保存 Token
			AccessTokenKeeper.writeAccessToken(con, mAccessToken);
			Toast.makeText(con, "授权成功", Toast.LENGTH_SHORT).show();
			toDo();
		} else {
			// 授权失败时，若返回了 Code 则一并显示
			String code = values.getString("code");
			String message = "授权失败";
			if (!TextUtils.isEmpty(code)) {
				message = message + "\nObtained the code: " + code;
			}
			Toast.makeText(con, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel() {
		Toast.makeText(con, "取消授权", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(con, "Auth exception : " + e.getMessage(),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Called only after the token has been written, so an implementation can read the stored
	 * token.
	 */
	public abstract void toDo();

}
