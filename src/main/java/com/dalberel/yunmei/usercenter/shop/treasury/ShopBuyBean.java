/*
 * A purchase screen with fixed cloud-coin amounts. Each preset button in function() calls buy()
 * with one amount, and buy() sends a "rechargeCloud" request with that amount and a timestamped
 * remark. On success it opens PayChoose for a result, passing the bill number, the price in fen
 * and the payment notify data built from the account that load() read from stored user info. When
 * PayChoose comes back with payResponse, onActivityResult shows a toast, marks ShopTreasury for
 * reload and closes this screen. The custom-amount button hands off to ShopChooseBean instead.
 */
package com.dalberel.yunmei.usercenter.shop.treasury;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.other.PayChoose;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopBuyBean extends NetworkAccessActivity {

	/**
	 * Set by load() from the stored "ordinaryUserInfo" JSON and read by both payment-info
	 * builders; it stays null if no user info is stored.
	 */
	private String account;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_cloud);
		initView();
	}

	@Override
	protected void load() {

		try {
			// With no stored user info the default null skips parsing; malformed JSON is logged
			// and the fields keep their previous values.
			String data = loadUserData("ordinaryUserInfo", null);
			if (data != null){
				JSONObject jdata = new JSONObject(data);
				
				id = jdata.optString("id");
				account = jdata.optString("account");
				
			}
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
		
		setTitle("购买云币");
	}
	
	private void initView(){
		
	}
	
	/**
	 * The view is disabled only while this switch runs and is re-enabled as soon as buy() returns,
	 * not when the request completes.
	 */
	public void function(View v){
		v.setClickable(false);
		switch (v.getId()) {
		case R.id.buy_cloud_1:{
			// Every preset passes the same string twice: num only feeds the remark text, and cost
			// becomes the request amount and the payment price, e.g. buy_cloud_6 sends amount
			// "10000".
			buy("1000", "1000");
			break;
		}
		case R.id.buy_cloud_2:{
			buy("2000", "2000");
			break;
		}
		case R.id.buy_cloud_3:{
			buy("3000", "3000");
			break;
		}
		case R.id.buy_cloud_4:{
			buy("4000", "4000");
			break;
		}
		case R.id.buy_cloud_5:{
			buy("5000", "5000");
			break;
		}
		case R.id.buy_cloud_6:{
			buy("10000", "10000");
			break;
		}
		case R.id.buy_cloud_7:{
			buy("50000", "50000");
			break;
		}
		case R.id.buy_cloud_input:{
			// Finishing here means backing out of the custom-amount screen does not return to this
			// one.
			startActivity(new Intent(this, ShopChooseBean.class));
			finish();
			break;
		}
		default:
			break;
		}
		v.setClickable(true);
	}
	
	private void buy(String num, final String cost){
		Communication c = getCommunication("rechargeCloud");
		c.setWhat("正在生成订单...");
		c.putValue("amount", cost);
		c.putValue("remark", "在" + TimeTurner.getCreateTime() + "购买了" + num + "云币");
		c.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication c) {
				super.succeedEnshrine(c);

				JSONObject data = c.getResultData().optJSONObject("data");
				
				Intent in = new Intent(ShopBuyBean.this, PayChoose.class);
				in.putExtra("billId", data.optString("no"));
				in.putExtra("name", "充值");
				in.putExtra("discription", "购买云币");
				in.putExtra("price", cost);
				// The fen price is derived from cost parsed as a double, e.g. "3000" becomes
				// 3000.0 before PriceHelper converts it.
				in.putExtra("priceOfFen", PriceHelper.getPayMoneyFenFromCloud(Double.valueOf(cost)));
				in.putExtra("weixinAttachInfo", getWeixinAttachInfo());
				in.putExtra("weixinNotifyUrl", getWeixinNotifyUrl());
				in.putExtra("zhifubaoNotifyUrl", getZhifubaoNotifyUrl());
				// The result returns to onActivityResult under PayChoose.payRequest.
				startActivityForResult(in, PayChoose.payRequest);
			}
		});
		httpRequest(c);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PayChoose.payRequest){
			// Only payResponse for payRequest shows the toast, marks ShopTreasury for reload and
			// closes this screen. Any other result leaves it open.
			if(resultCode == PayChoose.payResponse){
				Toast.makeText(getBaseContext(), "购买的云币将稍后放入金库", Toast.LENGTH_SHORT).show();
				needReload(ShopTreasury.class);
				finish();
			}
		}
		// super runs for every request code, after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String getWeixinAttachInfo() {
		final JSONObject json = new JSONObject();
		try {
			// Only the ordinal is sent, so RECHARGEGOLD produces purpose "1"; reordering Purpose
			// changes the value sent.
			json.put("purpose", String.valueOf(Purpose.RECHARGEGOLD.ordinal()));
			json.put("account", account);
		} catch (JSONException e) {
			Reporter.e("PayChoose_getWeixinAttachInfo()", e);
		}
		return json.toString();
	}
	
	private String getWeixinNotifyUrl(){
		Sculptor s = Sculptor.summonSculptor(getBaseContext());
		String result = s.getItemValueByName("weixin_pay_notich");
		return result;
	}
	
	private String getZhifubaoNotifyUrl(){
		Sculptor s = Sculptor.summonSculptor(getBaseContext());
		String result = s.getItemValueByName("pay_notich");
		// Appends purpose and account as a query, e.g. base value + "?purpose=1&account=" +
		// account.
		return result + "?purpose=" + String.valueOf(Purpose.RECHARGEGOLD.ordinal()) + "&account=" + account;
	}
	
	private enum Purpose{
		SHOPING,
		RECHARGEGOLD,
		RECHARGEBEAN
	}
}
