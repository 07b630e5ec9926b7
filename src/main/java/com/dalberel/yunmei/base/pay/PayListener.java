package com.dalberel.yunmei.base.pay;

/**
 * 支付结果的监听器，可能在工作线程中调用
 */
public interface PayListener {
	/**
	 * @param result 支付平台返回的原始结果，支付宝格式为resultStatus={..};memo={..};result={..}
	 */
	void payCallBack(String result);
}
