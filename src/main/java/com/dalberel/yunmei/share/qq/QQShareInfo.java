/*
 * Holds the QQ app id and app key used to set up the QQ sharing interface.
 */
package com.dalberel.yunmei.share.qq;

/**
 * 分享QQ的key，用于初始化qq分享接口
 * 
 */
public class QQShareInfo {

	public static final String appId = "YOUR_QQ_APP_ID";
	public static final String appKey = "YOUR_QQ_APP_KEY";

}
