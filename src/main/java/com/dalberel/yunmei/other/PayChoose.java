/*
 * Lets the user pick a payment channel for the bill described by the starting intent's extras, and
 * reports success to the caller with payResponse. The Zhifubao path shows a progress dialog, calls
 * ZhifubaoPay with the bill id, name, description, price and notify URL, and handles its callback
 * through myHandler. The Weixin path passes the fen price and attach info to WeixinPay with no
 * listener, so its reply comes back through onResp.
 */
package com.dalberel.yunmei.other;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;
import com.dalberel.yunmei.base.pay.Pay;
import com.dalberel.yunmei.base.pay.PayListener;
import com.dalberel.yunmei.base.pay.alipay.PayResult;
import com.dalberel.yunmei.base.pay.alipay.ZhifubaoPay;
import com.dalberel.yunmei.base.pay.weixinpay.WeixinPay;

public final class PayChoose extends BaseActivity implements IWXAPIEventHandler {

	public static final int payRequest = 8787;
	/**
	 * PayAllot starts this screen with payRequest and treats payResponse as a successful payment.
	 */
	public static final int payResponse = 7878;

	private String payWayKey;// 支付方式标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_choose);
		setTitle("支付方式");
	}

	public void function(View view) {
		switch (view.getId()) {
		case R.id.pay_choose_zhifubao:
			final CustomProgressDialog cpd = CustomProgressDialog.show(PayChoose.this, "正在处理...", false, null);
			Intent payIntent = getIntent();
			// Read from the extras and echoed back in the success intent.
			payWayKey = payIntent.getStringExtra("payWayKey");
			Pay pay = new ZhifubaoPay();
			pay.pay(PayChoose.this,
					payIntent.getStringExtra("billId"),
					payIntent.getStringExtra("name"),
					payIntent.getStringExtra("discription"),
					payIntent.getStringExtra("price"),
					payIntent.getStringExtra("zhifubaoNotifyUrl"),
					new PayListener() {
						@Override
						public void payCallBack(String result) {
							PayResult resultObj = new PayResult(result);
							/**
							 * 支付状态码： 9000 订单支付成功 8000 正在处理中
							 */
							final String resultStatus = resultObj.getResultStatus();
							// The result is handled through myHandler before the progress dialog
							// is dismissed or any toast is shown.
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									cpd.dismiss();
									if (TextUtils.equals(resultStatus, "9000")) {
										Toast.makeText(PayChoose.this, "支付成功", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										intent.putExtra("payWayKey", payWayKey);
										setResult(payResponse, intent); // 7878
										finish();
									} else if (TextUtils.equals(resultStatus, "8000"))
										Toast.makeText(PayChoose.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(PayChoose.this, "支付失败", Toast.LENGTH_SHORT).show();
									if (TextUtils.equals(resultStatus, "9000")) {
										Toast.makeText(PayChoose.this, "支付成功", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										intent.putExtra("payWayKey", payWayKey);
										setResult(payResponse, intent); // 7878
										finish();
									} else if (TextUtils.equals(resultStatus, "8000")) {
										// A pending status closes the screen without setting a
										// result, so the caller does not see payResponse.
										Toast.makeText(PayChoose.this, "正在支付...", Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(PayChoose.this, "支付失败", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
			break;
		case R.id.pay_choose_weixin:
			Pay weixinPay = new WeixinPay(this);
			Intent payIntent1 = getIntent();
			weixinPay.pay(PayChoose.this,
					payIntent1.getStringExtra("billId"),
					"yunmei",
					payIntent1.getStringExtra("weixinAttachInfo"),
					payIntent1.getStringExtra("priceOfFen"),
					payIntent1.getStringExtra("weixinNotifyUrl"),
					null);
			break;
		case R.id.pay_choose_text:// 测试用，直接返回支付成功
			Toast.makeText(PayChoose.this, "支付成功", Toast.LENGTH_SHORT).show();
			Intent intent2 = new Intent();
			// The test result carries isTest instead of payWayKey.
			intent2.putExtra("isTest", true);
			setResult(payResponse, intent2); // 7878
			finish();
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// The reply is only shown in a dialog with its error text and code; this path neither sets
		// a result nor finishes.
		if (resp.getType() == 5) {// 微信支付回调
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(resp.errStr + ";code=" + String.valueOf(resp.errCode));
			builder.show();
		}
	}

}
