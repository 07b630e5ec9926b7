package com.dalberel.yunmei.base.pay;

import android.app.Activity;

/**
 * 一种支付方式
 */
public interface Pay {
	/**
	 * 发起支付
	 * 
	 * @param notifyUrl 支付平台通知服务器支付结果的地址
	 * @param l 支付结果的监听器，可以为null
	 */
	void pay(Activity a, String billId, String name, String description, String price, String notifyUrl,
			PayListener l);
}
