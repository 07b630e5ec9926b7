/*
 * Constants for Sina Weibo authorization: the app key, the redirect URL the auth flow returns to,
 * and the comma-separated scope string of the permissions requested.
 */
package com.dalberel.yunmei.share.sina;

public interface SinaKey {

	String REDIRECT_URL = "http://www.sina.com";// 新浪微博的回调页

	/**
	 * 新浪微博开放平台申请应用的APP_KEY值。
	 */
	String APP_KEY = "YOUR_SINA_APP_KEY";

	/**
	 * 授权范围 常量 SCOPE=email,direct_messages_read, direct_messages_write,
	 * friendships_groups_read, friendships_groups_write, statuses_to_me_read,
	 * follow_app_official_microblog, invitation_write
	 */
	String SCOPE = "email,"
			+ "direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

}
