/*
 * Payment through the WeChat SDK that only registers the app id and checks whether the client is
 * installed. It then shows a toast and reports a 4000 unpaid result in the raw format PayResult
 * parses. The order arguments are not used.
 */
package com.dalberel.yunmei.base.pay.weixinpay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalberel.yunmei.base.pay.Pay;
import com.dalberel.yunmei.base.pay.PayListener;

/**
 * 微信支付。本程序没有接入微信的支付请求，只有注册和安装检查，不会报告支付成功
 */
public class WeixinPay implements Pay {

	private IWXAPI api;

	public WeixinPay(Activity a) {
		// The API object is created once per instance with the app id from Constants.
		api = WXAPIFactory.createWXAPI(a, Constants.APP_ID);
	}

	@Override
	public void pay(Activity a, String billId, String name, String description, String price,
			String notifyUrl, PayListener l) {
		api.registerApp(Constants.APP_ID);
		String memo = api.isWXAppInstalled() ? "微信支付暂不可用，订单未支付" : "您还未安装微信客户端";
		Toast.makeText(a, memo, Toast.LENGTH_SHORT).show();
		// 与支付宝相同格式的未支付结果
		if (l != null) {
			// Unlike the Alipay path, this calls the listener on the calling thread, before pay
			// returns.
			l.payCallBack("resultStatus={4000};memo={" + memo + "};result={}");
		}
	}
}
