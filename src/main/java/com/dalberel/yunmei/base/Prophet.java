/*
 * Static helpers for validating input strings, computing MD5 hashes, reading device and app state,
 * and converting a map to JSON. The methods keep no state, and the private constructor prevents
 * instances.
 */
package com.dalberel.yunmei.base;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 输入校验与设备、界面状态的判断工具
 */
public final class Prophet {

	/**
	 * 不允许出现在输入中的字符，控制字符（换行、制表除外）同样不允许
	 */
	private static final String ILLEGAL_CHARS = "'\"<>\\";

	private Prophet() {
	}

	/**
	 * @return null或空字符串返回true
	 */
	public static boolean checkIsEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 判断输入是否已填写且只含有效字符
	 * 
	 * @return 为空、只有空白或含非法字符时返回false
	 */
	public static boolean checkIsLegal(String s) {
		// trim() removes every character up to and including the space, so a string of only spaces
		// or tabs fails.
		if (checkIsEmpty(s) || s.trim().length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// For example, "a<b" fails on '<', "a\tb" passes because tab is allowed, and a NUL
			// character fails as a control character.
			if (ILLEGAL_CHARS.indexOf(c) >= 0
					|| (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查长度，注意参数顺序是先最大值后最小值
	 * 
	 * @return min <= 长度 <= max 时返回true，null返回false
	 */
	public static boolean checkSize(String s, int max, int min) {
		// Note the max-then-min order: checkSize("abc", 5, 2) is true, while checkSize("abc", 2,
		// 5) can never be true. Length counts UTF-16 units, so a character outside the Basic
		// Multilingual Plane counts as two.
		return s != null && s.length() >= min && s.length() <= max;
	}

	/**
	 * 小写十六进制的MD5摘要（UTF-8编码）
	 */
	public static String md5(String s) {
		try {
			// Throws NullPointerException for null input.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two hex digits, high nibble first, giving 32 lower-case
				// characters. Masking with 0xF removes the sign bits of negative bytes.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to support both MD5 and UTF-8, so these are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 大陆手机号：1开头，第二位3-9，共11位数字
	 */
	public static boolean isMobile(String s) {
		// matches must cover the whole string, so "13812345678" passes, while a number with a
		// country prefix or spaces fails.
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/**
	 * 正整数，且不超过int范围，可直接用Integer.valueOf转换
	 */
	public static boolean isNum(String s) {
		// Leading zeros and signs are rejected by the pattern. Ten digits can still exceed int, so
		// "2147483647" passes and "2147483648" fails the Long comparison.
		return s != null && s.matches("[1-9]\\d{0,9}") && Long.parseLong(s) <= Integer.MAX_VALUE;
	}

	/**
	 * 大于等于0的整数，且不超过int范围
	 */
	public static boolean isNumOrZero(String s) {
		// Only the exact string "0" is added, so "00" still fails.
		return "0".equals(s) || isNum(s);
	}

	/**
	 * 设备标识，作为"imei"发给服务器
	 */
	public static String get_IMSID(Context con) {
		String id = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Returns "" instead of null when the system has no id.
		return id == null ? "" : id;
	}

	/**
	 * 判断指定的Activity是否在任务栈顶
	 * 
	 * @param className Activity的完整类名
	 */
	@SuppressWarnings("deprecation")
	public static boolean isActivityTop(Context con, String className) {
		ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& className.equals(tasks.get(0).topActivity.getClassName());
	}

	/**
	 * 判断应用是否在前台运行
	 */
	public static boolean isRunningForeground(Context con) {
		ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (con.getPackageName().equals(p.processName)) {
					// The first process whose name equals the package name decides the result. A
					// process whose name adds a suffix to the package never matches, and the app
					// counts as not in front when no process matches.
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * 把Map转为JSON对象，toString()的结果可以用new JSONObject(...)读回
	 */
	public static JSONObject setMap(Map<String, Object> map) {
		return new JSONObject(map);
	}
}
