/*
 * A custom-amount cloud-coin purchase screen. While the user types, the amount is converted live
 * to a yuan price shown beside it. The commit button runs check() and then sends the same
 * "rechargeCloud" request as ShopBuyBean. On success it opens PayChoose with the bill number and
 * the price, both read again from the text field. A payResponse result shows a toast and closes
 * the screen without marking ShopTreasury for reload.
 */
package com.dalberel.yunmei.usercenter.shop.treasury;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.other.PayChoose;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopChooseBean extends NetworkAccessActivity {

	/**
	 * The amount field is read again inside the success callback, so the price handed to PayChoose
	 * is whatever the field holds when the response arrives, not when commit was tapped.
	 */
	private EditText num;
	private TextView needPay;
	private TextView commit;
	private String account;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_cloud);
		initView();
	}

	@Override
	protected void load() {

		try {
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
		num = itisEditText(R.id.choose_cloud_num);
		needPay = itisTextView(R.id.choose_cloud_need_pay);
		
		num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For a non-empty field the text is parsed as a double and shown in yuan, e.g.
				// typing "500" displays getYuanFromCloud(500.0) followed by "元".
				if(start > 0 || before > 0 || count > 0){
					if(num.getText().toString() != null && !"".equals(num.getText().toString())){
						needPay.setText(PriceHelper.getYuanFromCloud(Double.valueOf(num.getText().toString())) + "元");
					}
				}
				// Deleting the last digit replaces the price with a single space.
				if("".equals(num.getText().toString())){
					needPay.setText(" ");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		commit = itisTextView(R.id.choose_cloud_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are blocked only while check() runs and the request is issued; the button
				// is re-enabled before any response arrives.
				v.setClickable(false);
				// No request is sent unless check() passes, so an empty or non-numeric amount
				// stops here.
				if(check()){
					Communication c = getCommunication("rechargeCloud");
					c.setWhat("正在生成订单...");
					// The raw field text goes out unchanged as the amount and is repeated in the
					// remark.
					c.putValue("amount", num.getText().toString());
					c.putValue("remark", "在" + TimeTurner.getCreateTime() + "购买了" + num.getText().toString() + "云币");
					c.setCbl(new CommunicateBackDefault(ShopChooseBean.this) {
						@Override
						public void succeedEnshrine(Communication c) {
							super.succeedEnshrine(c);
							
							JSONObject data = c.getResultData().optJSONObject("data");
							
							Intent in = new Intent(ShopChooseBean.this, PayChoose.class);
							in.putExtra("billId", data.optString("no"));
							in.putExtra("name", "充值");
							in.putExtra("discription", "购买云币");
							in.putExtra("price", num.getText().toString());
							// As in ShopBuyBean, the fen price comes from the field parsed as a
							// double, e.g. "1200" becomes 1200.0.
							in.putExtra("priceOfFen", PriceHelper.getPayMoneyFenFromCloud(Double.valueOf(num.getText().toString())));
							in.putExtra("weixinAttachInfo", getWeixinAttachInfo());
							in.putExtra("weixinNotifyUrl", getWeixinNotifyUrl());
							in.putExtra("zhifubaoNotifyUrl", getZhifubaoNotifyUrl());
							startActivityForResult(in, PayChoose.payRequest);
						}
					});
					httpRequest(c);
				}
				v.setClickable(true);
			}
		});
	}
	
	/**
	 * Returns true only when the field is non-empty and Prophet.isNum accepts it; each failure
	 * shows its own toast and returns false.
	 */
	private boolean check(){
		boolean result = false;
		if("".equals(num.getText().toString())){
			Toast.makeText(getBaseContext(), "请输入购买数量", Toast.LENGTH_SHORT).show();
		}else if(!Prophet.isNum(num.getText().toString())){
			Toast.makeText(getBaseContext(), "数量必须为正整数", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PayChoose.payRequest){
			// Unlike ShopBuyBean, this does not call needReload(ShopTreasury.class) before
			// finishing.
			if(resultCode == PayChoose.payResponse){
				Toast.makeText(getBaseContext(), "购买的云币将稍后放入金库", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String getWeixinAttachInfo() {
		final JSONObject json = new JSONObject();
		try {
			// RECHARGEGOLD's ordinal is 1, so the attach JSON carries purpose "1" together with
			// the account from load().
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
		// Builds the base value + "?purpose=1&account=" + account, using the stored base value.
		return result + "?purpose=" + String.valueOf(Purpose.RECHARGEGOLD.ordinal()) + "&account=" + account;
	}
	
	/**
	 * Only ordinals are sent, so the order of these constants defines the purpose codes.
	 */
	private enum Purpose{
		SHOPING,
		RECHARGEGOLD,
		RECHARGEBEAN
	}
}
