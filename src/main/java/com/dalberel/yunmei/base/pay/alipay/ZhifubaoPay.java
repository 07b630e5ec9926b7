/*
 * Implements the payment interface by always reporting a 4000 failure, in the raw format PayResult
 * parses, from a new thread. The order arguments are not used.
 */
package com.dalberel.yunmei.base.pay.alipay;

import android.app.Activity;

import com.dalberel.yunmei.base.pay.Pay;
import com.dalberel.yunmei.base.pay.PayListener;

/**
 * 支付宝支付。本程序没有接入支付宝客户端，支付总是以失败（4000）结束，不会报告支付成功
 */
public class ZhifubaoPay implements Pay {

	@Override
	public void pay(Activity a, String billId, String name, String description, String price,
			String notifyUrl, final PayListener l) {
		// 结果和支付宝一样在工作线程中返回
		new Thread() {
			@Override
			public void run() {
				// With a null listener the thread does nothing.
				if (l != null) {
					l.payCallBack("resultStatus={4000};memo={没有可用的支付宝客户端，订单未支付};result={}");
				}
			}
		}.start();
	}
}
