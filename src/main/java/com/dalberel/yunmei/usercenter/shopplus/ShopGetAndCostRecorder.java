/*
 * Shows the shop's four treasury totals (gold beans in and out, cloud coins in and out) and opens
 * a detail screen for each. load requests "getCommercialUserTreasuryInfo". The success callback
 * reads the "data" object and writes one formatted line into each TextView. function(View) maps
 * the tapped view's id to the matching screen.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.usercenter.shop.treasury.CostCloudBean;
import com.dalberel.yunmei.usercenter.shop.treasury.CostGoldBean;
import com.dalberel.yunmei.usercenter.shop.treasury.GetCloudBean;
import com.dalberel.yunmei.usercenter.shop.treasury.GetGoldBean;

import org.json.JSONObject;

public final class ShopGetAndCostRecorder extends NetworkAccessActivity{

	private TextView beanGetText;
	private TextView beanCostText;
	private TextView cloudGetText;
	private TextView cloudCostText;
	/**
	 * Holds the last response's "data" object; only the success callback sets it.
	 */
	private JSONObject data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_get_cost);
		initView();
	}
	
	private void initView(){
		setTitle("经营记录");
		beanGetText = itisTextView(R.id.shop_get_cost_beangettext);
		beanCostText = itisTextView(R.id.shop_get_cost_beancosttext);
		cloudGetText = itisTextView(R.id.shop_get_cost_cloudgettext);
		cloudCostText = itisTextView(R.id.shop_get_cost_cloudcosttext);
	}
	
	protected void load(){
		Communication cif = getCommunication("getCommercialUserTreasuryInfo");
		cif.setWhat("");
		cif.setCbl(new CommunicateBackDefault(this){
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				data = ci.getResultData().optJSONObject("data");
				// optDouble returns NaN for a missing key, and that NaN is passed to PriceHelper
				// as is. Bean lines go through getBeanFromBean; the "gold" keys feed the coin
				// lines through getCloudFromCloud.
				beanGetText.setText("收入的金豆："+PriceHelper.getBeanFromBean(Double.valueOf(data.optDouble("beanInTotal"))));
				beanCostText.setText("支出的金豆："+PriceHelper.getBeanFromBean(Double.valueOf(data.optDouble("beanOutTotal"))));
				cloudGetText.setText("收入的云币："+PriceHelper.getCloudFromCloud(Double.valueOf(data.optDouble("goldInTotal"))));
				cloudCostText.setText("支出的云币："+PriceHelper.getCloudFromCloud(Double.valueOf(data.optDouble("goldOutTotal"))));
			}
		});
		httpRequest(cif);
	}
	
	/**
	 * Any id other than the four listed opens nothing; each case starts a new screen with no
	 * extras.
	 */
	public void function(View view){
		switch (view.getId()) {
			case R.id.shop_get_cost_beanget:
				startActivity(new Intent(this, GetGoldBean.class));
				break;
			case R.id.shop_get_cost_beancost:
				startActivity(new Intent(this, CostGoldBean.class));
				break;
			case R.id.shop_get_cost_cloudget:
				startActivity(new Intent(this, GetCloudBean.class));
				break;
			case R.id.shop_get_cost_cloudcost:
				startActivity(new Intent(this, CostCloudBean.class));
				break;
			default:
				break;
		}
	}
	
}
