/*
 * Returns the display width and height in pixels from the current display metrics.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;

/**
 * 屏幕尺寸（px）
 */
public class ScreenHelper {
	public static int getScreenWidth(Context con){
		return con.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context con){
		return con.getResources().getDisplayMetrics().heightPixels;
	}
}
