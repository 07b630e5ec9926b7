/*
 * Reads one application meta-data value from the manifest as a string.
 */
package com.dalberel.yunmei.messagecenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送相关的工具
 */
public class Utils {

	/**
	 * 读取清单文件中application的meta-data
	 * 
	 * @return 没有该项时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get(metaKey) != null) {
				// Values that are not strings are converted with String.valueOf, so an integer 123
				// becomes "123".
				return String.valueOf(ai.metaData.get(metaKey));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name is logged and treated the same as a missing key.
			e.printStackTrace();
		}
		return null;
	}
}
