/*
 * Shows the user's gold bean income and spending totals and opens the detail screens. load()
 * requests getOrdinaryUserTreasuryInfo, and its success callback stores the returned data object
 * and fills both totals. function() takes a clicked view and, by its id, starts the income,
 * spending or buy screen.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.usercenter.user.treasury.CostGoldBean;
import com.dalberel.yunmei.usercenter.user.treasury.GetGoldBean;
import com.dalberel.yunmei.usercenter.user.treasury.UserBuyBean;

import org.json.JSONObject;

/** 
 * @ClassName: UserGetAndCost 
 * @Description: 收支记录
 */
public final class UserGetAndCost extends NetworkAccessActivity{
	private TextView get,cost;
	/**
	 * Null until the treasury request succeeds; the buy-bean case depends on it.
	 */
	private JSONObject data;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_get_cost);
		initView();
	}
	
	private void initView(){
		setTitle("收支记录");
		get = (TextView)itisTextView(R.id.user_get_cost_gettext);
		cost = (TextView)itisTextView(R.id.user_get_cost_costtext);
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
				// Both totals pass through PriceHelper.getBeanFromBean before they are shown.
				get.setText("收入金豆统计："+PriceHelper.getBeanFromBean(data.optDouble("beanInTotal")));
				cost.setText("支出金豆统计："+PriceHelper.getBeanFromBean(data.optDouble("beanOutTotal")));
			}
		});
		httpRequest(cif);
	}
	
	public void function(View view){
		Intent intent;
		switch (view.getId()) {
		case R.id.user_get_cost_get:
			intent = new Intent(this,GetGoldBean.class);
			startActivity(intent);
			break;
		case R.id.user_get_cost_cost:
			intent = new Intent(this,CostGoldBean.class);
			startActivity(intent);
			break;
		case R.id.my_treasury_has:
			// A tap before the first response arrives is ignored, since the extras below are read
			// from data.
			if (data == null) {
				break;
			}
			intent = new Intent(this,UserBuyBean.class);
			// beanFee is sent as a double under freeBean, and the id as a string.
			intent.putExtra("freeBean",PriceHelper.getDouble(data.optDouble("beanFee")));
			intent.putExtra("id",String.valueOf(data.optLong("id")));
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
