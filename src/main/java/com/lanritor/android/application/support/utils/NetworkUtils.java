/*
 * Reports whether an active network exists and is connected; without a connectivity service or an
 * active network, it answers false.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {
	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnected(Context con){
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
