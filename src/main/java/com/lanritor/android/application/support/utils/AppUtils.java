/*
 * Reads the version name of the running package from the package manager, returning null if the
 * package lookup fails.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用信息
 */
public class AppUtils {
	/**
	 * 当前版本名（versionName），取不到时为null
	 */
	public static String getVersion(Context con){
		try {
			return con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
