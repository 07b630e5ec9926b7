/*
 * Extracts the resultStatus value from a semicolon-separated raw payment result and ignores the
 * other fields.
 */
package com.dalberel.yunmei.base.pay.alipay;

/**
 * 解析支付宝的原始结果resultStatus={9000};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus={") && param.endsWith("}")) {
				// Strips the wrapper, so "resultStatus={9000}" yields "9000". Only a part that
				// both starts and ends with the wrapper is used.
				resultStatus = param.substring("resultStatus={".length(), param.length() - 1);
			}
		}
	}

	/**
	 * @return 9000支付成功，8000正在处理中，其他为失败；原始结果没有时为null
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
