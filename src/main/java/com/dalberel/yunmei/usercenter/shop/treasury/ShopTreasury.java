/*
 * Shows the treasury balances fetched by load() with a "getCommercialUserTreasuryInfo" request.
 * The response's "data" object is kept in a field, and its beanFee and goldFee are formatted into
 * the two text views. function() ignores taps until that object exists. It then opens the recharge
 * or VIP screen, passing values taken from the same object. ShopBuyBean flags this class through
 * needReload after a successful payment.
 */
package com.dalberel.yunmei.usercenter.shop.treasury;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.usercenter.shop.shopmanage.ShopBuyVip;

import org.json.JSONObject;

/**
 * Shows the bean and cloud-coin balances. Tapping the cloud row opens the recharge screen, the VIP
 * row the VIP purchase.
 */
public final class ShopTreasury extends NetworkAccessActivity {

	private TextView beanHasText;
	private TextView cloudHasText;
	
	/**
	 * Null until the first successful response, which is why function() returns early before then.
	 */
	private JSONObject data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_treasury);
		initView();
	}
	
	private void initView(){
		setTitle("云币管理");
		beanHasText = (TextView) itisTextView(R.id.my_treasury_beanhastext);
		cloudHasText = (TextView) itisTextView(R.id.my_treasury_cloudhastext);
	}

	@Override
	protected void load() {
		Communication cif = getCommunication("getCommercialUserTreasuryInfo");
		cif.setWhat("");
		cif.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication c) {
				super.succeedEnshrine(c);
				
				data = c.getResultData().optJSONObject("data");

				// optDouble yields NaN for a missing key, so a missing fee is passed on as NaN to
				// PriceHelper.
				beanHasText.setText(PriceHelper.getBeanFromBean(data.optDouble("beanFee")));
				cloudHasText.setText(PriceHelper.getBeanFromBean(data.optDouble("goldFee")));
			}
		});
		httpRequest(cif);
	}
	
	public void function (View v){
		if (data == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.my_treasury_cloudhas_layout:{
			Intent in = new Intent(this, ShopBuyBean.class);
			// The gold balance is passed as "freeBean"; a missing "id" makes optLong return 0, so
			// the extra becomes "0".
			in.putExtra("freeBean", PriceHelper.getDouble(data.optDouble("goldFee")));
			in.putExtra("id", String.valueOf(data.optLong("id")));
			startActivity(in);
			break;
		}
		case R.id.my_treasury_vip_layout:
			// ShopBuyVip gets the VIP level (0 if absent, per optInt) and the same gold balance.
			startActivity(new Intent(this, ShopBuyVip.class).putExtra("vipLevel", data.optInt("vipLevel"))
					.putExtra("freeBean", PriceHelper.getDouble(data.optDouble("goldFee"))));
			break;
		default:
			break;
		}
	}
	
	public enum CloudBeanType {
		RECHARGE,							/** 充值 */
		SYS_GIVE,							/** 系统赠送 */
		BUY_ORDINARY_ADVERT,				/** 邀请卡人数广告(直接) */
		BUY_ACCURATE_ADVERT,				/** 精准美客广告 */
		BUY_REGARDFUL_ADVERT,				/** 兼顾型广告 */
		BUY_TICKET_ADVERT,					/** 购票活动广告 */
		BUY_GAME_ADVERT,					/** 游戏广告 */
		BUY_VIP,							/** 购买vip */
		REFEREE_OTHER_SHOP,					/** 推荐商家提成(直接) */
		REFEREE_BUY_ADVERT,					/** 推荐购买广告类型提成(邀请卡大队) */
		SELL_SOMETHING,						/** 销售获得 */
		CHANGE,								/** 组内宣传卡牌转换 */
		
		/********************************** 临时设定 *************************/
		BALANCE,							/** 临时结账使用 */
		ISSUE,								/** 投放广告 */
		TEMP_IN,							/** 临时投入 */
		TEMP_OUT							/** 临时 */
		;
	}
	
	
	
}
