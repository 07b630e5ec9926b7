package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示
 */
public class ToastMaker {
	public static void showShort(Context con, CharSequence text){
		Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context con, CharSequence text){
		Toast.makeText(con, text, Toast.LENGTH_LONG).show();
	}
}
