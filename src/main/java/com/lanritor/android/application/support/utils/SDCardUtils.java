/*
 * Resolves storage directories. getSaveForeverPath needs mounted external storage and creates the
 * named folder under its root. getSaveLongPath prefers the external cache directory and falls back
 * to the internal cache.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储卡路径
 */
public class SDCardUtils {
	public static boolean isSDCardEnable(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 存储卡上长期保存的目录（不存在时创建），没有存储卡时为null
	 */
	public static String getSaveForeverPath(String dir){
		if(!isSDCardEnable()){
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory(), dir);
		file.mkdirs();
		return file.getPath();
	}

	/**
	 * 缓存目录，没有时为null
	 */
	public static String getSaveLongPath(Context con){
		File file = isSDCardEnable() ? con.getExternalCacheDir() : null;
		if(file == null){
			// getExternalCacheDir can return null even when storage is mounted, which also leads
			// here.
			file = con.getCacheDir();
		}
		return file == null ? null : file.getPath();
	}
}
