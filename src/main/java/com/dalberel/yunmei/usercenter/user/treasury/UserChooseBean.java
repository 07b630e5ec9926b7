/*
 * Lets the user enter a number of gold beans, shows the price as they type, and asks the server to
 * create a "rechargeBean" order. When the order succeeds, the order number and payment details go
 * to PayChoose. A matching payment result then closes this screen. The stored user info read in
 * load() supplies the account, which is sent in the WeChat attach data and the Alipay notify URL,
 * so load() must run before a purchase is submitted.
 */
package com.dalberel.yunmei.usercenter.user.treasury;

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

public final class UserChooseBean extends NetworkAccessActivity {
	
	/**
	 * Only RECHARGEBEAN is used here, and it is sent as its ordinal, 2. Reordering the constants
	 * changes the purpose code the server receives.
	 */
	private enum Purpose {SHOPING,RECHARGEGOLD,RECHARGEBEAN};
	
	private String id;
	/**
	 * This stays null when no stored user info is found, because load() leaves the fields
	 * untouched in that case.
	 */
	private String account;
	
	private EditText num;
	private TextView needPay;
	private TextView commit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_bean);
		
		initView();
	}
	
	@Override
	protected void load() {
		try {
			String userInfoStr = loadUserData("ordinaryUserInfo", null);
			if(userInfoStr != null){
				JSONObject ordinaryUserInfo = new JSONObject(userInfoStr);
				// optString returns an empty string rather than throwing when the key is absent.
				id = ordinaryUserInfo.optString("id");
				account = ordinaryUserInfo.optString("account");
			}
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
		setTitle("购买金豆");
	}
	
	private void initView(){
		num = itisEditText(R.id.choose_bean_num);
		needPay = itisTextView(R.id.choose_bean_need_pay);
		commit = itisTextView(R.id.choose_bean_commit);
		
		num.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Calls where start, before and count are all zero are skipped. Otherwise the
				// price is recomputed from the whole field text, not from the changed span.
				if(start>0||before>0||count>0){
					if(num.getText().toString()!=null&&!"".equals(num.getText().toString())){
						needPay.setText(PriceHelper.getYuanFromBean(Double.valueOf(num.getText().toString()))+"元");
					}
				}
				// Clearing the field blanks the price with a single space, so no stale price
				// remains.
				if("".equals(num.getText().toString())){
					needPay.setText(" ");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {	}

			@Override
			public void afterTextChanged(Editable s) { }
			
		});
		
		commit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				if(check()){
					Communication c = getCommunication("rechargeBean");
					c.setWhat("正在生成订单...");
					// The raw text is sent as the amount; check() has ensured it is a whole number
					// of at least 100.
					c.putValue("amount", num.getText().toString());
					c.putValue("remark", "在"+TimeTurner.getCreateTime()+"购买了"+num.getText().toString()+"金豆");
					c.setCbl(new CommunicateBackDefault(UserChooseBean.this){
						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							// The server's order number comes from data.no and is passed on as
							// billId.
							JSONObject temp = ci.getResultData().optJSONObject("data");
							Intent i = new Intent(UserChooseBean.this,PayChoose.class);
							i.putExtra("billId", temp.optString("no"));
							i.putExtra("name", "充值");
							i.putExtra("discription", "购买金豆");
							// The amount is read again from the field when the response arrives,
							// so both price extras follow the field's current text.
							i.putExtra("price", PriceHelper.getPayMoneyFromBean(Double.valueOf(num.getText().toString())));
							i.putExtra("priceOfFen", PriceHelper.getPayMoneyFenFromBean(Double.valueOf(num.getText().toString())));
							i.putExtra("weixinAttachInfo", getWeixinAttachInfo());
							i.putExtra("weixinNotifyUrl", getWeixinNotifyUrl());
							i.putExtra("zhifubaoNotifyUrl", getZhifubaoNotifyUrl());
							// The result comes back to onActivityResult under
							// PayChoose.payRequest.
							startActivityForResult(i,PayChoose.payRequest);
						}
					});
					httpRequest(c);
				}
				v.setClickable(true);
			}
		});
	}
	
	private boolean check(){
		// isNum is tested before Integer.valueOf, which throws on anything that is not a whole
		// number in int range. Any amount below 100 beans is refused.
		if("".equals(num.getText().toString())){
			Toast.makeText(getBaseContext(), "请输入兑换数量", Toast.LENGTH_SHORT).show();
		}else if(!Prophet.isNum(num.getText().toString())){
			Toast.makeText(getBaseContext(), "数量必须为正整数", Toast.LENGTH_SHORT).show();
		}else if(Integer.valueOf(num.getText().toString())<100){
			Toast.makeText(getBaseContext(), "数量必须大于或等于100", Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only payResponse from the payment page counts as a completed purchase and closes
		// this screen. Other results leave it open.
		if(requestCode==PayChoose.payRequest&&resultCode==PayChoose.payResponse){
			Toast.makeText(getBaseContext(), "购买的金豆将稍后放入金库", Toast.LENGTH_SHORT).show();
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds JSON such as {"purpose":"2","account":...}, carrying the purchase purpose and account
	 * to the WeChat payment flow.
	 */
	private String getWeixinAttachInfo(){
		JSONObject temp = new JSONObject();
		try {
			temp.put("purpose", String.valueOf(Purpose.RECHARGEBEAN.ordinal()));
			temp.put("account", account);
		} catch (JSONException e) {
			Reporter.e("PayChoose_getWeixinAttachInfo()", e);
		}
		return temp.toString();
	}
	
	private String getWeixinNotifyUrl(){
		String weixinNotifyUrl = Sculptor.summonSculptor(getBaseContext()).getItemValueByName("weixin_pay_notich");
		return weixinNotifyUrl;
	}
	
	private String getZhifubaoNotifyUrl(){
		String zhifubaoNotifyUrl = Sculptor.summonSculptor(getBaseContext()).getItemValueByName("pay_notich");
		// Appends the query directly, giving for example base + "?purpose=2&account=" + account.
		zhifubaoNotifyUrl = zhifubaoNotifyUrl+"?purpose="+String.valueOf(Purpose.RECHARGEBEAN.ordinal())+"&account="+account;
		return zhifubaoNotifyUrl;
	}
}
