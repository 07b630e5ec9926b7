/*
 * Shows the signed-in user's gold bean balance, fetched by a "getOrdinaryUserTreasuryInfo" request
 * in load(). The response's data object is kept in a field so that function() can later open
 * UserBuyBean with the balance and record id. Tapping before the response arrives does nothing.
 */
package com.dalberel.yunmei.usercenter.user.treasury;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;

import org.json.JSONObject;

public final class UserTreasury extends NetworkAccessActivity {
	
	// 金豆状态使用说明
	public enum GoldBeanType {RECHARGE, SYS_GIVE, ADVERT_CLICK , REFEREE_ADVERT_CLICK, BUY_VIP,REFEREE_OTHER_PEOPLE, BUY_SOMETHING, CHANGE,RETURN_PEOPLE,ISSUE,TEMP_IN,TEMP_OUT};
	
	/**
	 * Null until the first successful response, which is why function() checks it first.
	 */
	private JSONObject data;
	
	private TextView has;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_treasury);
		
		initView();
	}
	
	private void initView(){
		setTitle("金豆管理");
		has = itisTextView(R.id.my_treasury_hastext);
	}
	
	
	
	@Override
	protected void load() {
		Communication cif = getCommunication("getOrdinaryUserTreasuryInfo");
		cif.setWhat("");
		cif.setCbl(new CommunicateBackDefault(this){
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				data = ci.getResultData().optJSONObject("data");
				// beanFee is formatted as a bean amount for the balance text.
				has.setText(PriceHelper.getBeanFromBean(data.optDouble("beanFee")));
			}
		});
		httpRequest(cif);
	}
	
	public void function(View view){
		switch (view.getId()) {
		case R.id.my_treasury_has:{
			// Ignores taps made before the treasury info has loaded.
			if (data == null) break;
			Intent i = new Intent(UserTreasury.this,UserBuyBean.class);
			i.putExtra("freeBean", PriceHelper.getDouble(data.optDouble("beanFee")));
			// optLong yields 0 when id is missing, so "0" would be sent.
			i.putExtra("id", String.valueOf(data.optLong("id")));
			startActivity(i);
			break;}
		default:break;
		}
	}
}
