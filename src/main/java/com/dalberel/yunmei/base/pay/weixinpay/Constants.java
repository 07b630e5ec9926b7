/*
 * Holds the WeChat app ID, merchant ID and API key strings; AppRegister registers APP_ID with the
 * WeChat SDK.
 */
package com.dalberel.yunmei.base.pay.weixinpay;

/**
 * 常量
 */
public class Constants {
	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String MCH_ID = "YOUR_MCH_ID";

	public static final String API_KEY = "YOUR_API_KEY";

}
