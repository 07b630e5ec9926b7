/*
 * Turns the QQ SDK's share callbacks into short toasts on the given activity: one for a cancelled
 * share, one for success, and one that carries the UiError's message.
 */
package com.dalberel.yunmei.share.qq;

import android.app.Activity;

import com.lanritor.android.application.support.utils.ToastMaker;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享动作监听类
 * 
 */
public class QQShareListener implements IUiListener {

	/**
	 * Activity used only as the context for the toasts.
	 */
	private Activity con;

	public QQShareListener(Activity con) {
		this.con = con;
	}

	@Override
	public void onCancel() {
		ToastMaker.showShort(con, "取消分享！");
	}

	@Override
	public void onComplete(Object response) {
		ToastMaker.showShort(con, "分享成功！");
	}

	@Override
	public void onError(UiError e) {
		ToastMaker.showShort(con, "onError: " + e.errorMessage);
	}
}
