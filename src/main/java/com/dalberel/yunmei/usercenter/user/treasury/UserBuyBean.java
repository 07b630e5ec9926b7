/*
 * Lets the user buy a preset package of gold beans or move to a custom-amount screen. A package
 * tap sends a "rechargeBean" order with the price and a remark. The reply's order number, the
 * price and the payment callback settings go to PayChoose, started for result. When PayChoose
 * reports payment, the treasury screen is flagged for reload and this screen closes. The account
 * read in load is embedded in the payment attach info and in the notify URL.
 */
package com.dalberel.yunmei.usercenter.user.treasury;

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

public final class UserBuyBean extends NetworkAccessActivity {

	/**
	 * Both are read from the stored "ordinaryUserInfo" JSON in load and stay null when no user
	 * data is stored.
	 */
	private String account;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_bean);

		initView();
	}

	@Override
	protected void load() {
		try {
			String userInfo = loadUserData("ordinaryUserInfo", null);
			if (userInfo != null) {
				JSONObject json = new JSONObject(userInfo);
				id = json.optString("id");
				account = json.optString("account");
			}
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
		setTitle("购买金豆");
	}

	private void initView() {

	}

	public void function(View view) {
		view.setClickable(false);
		switch (view.getId()) {
		// Each package passes the bean count and the price, and every preset gives 100 beans per
		// unit of price, e.g. buy_bean_1 is 10000 beans for 100.
		case R.id.buy_bean_1:
			buy("10000", "100");
			break;
		case R.id.buy_bean_2:
			buy("20000", "200");
			break;
		case R.id.buy_bean_3:
			buy("50000", "500");
			break;
		case R.id.buy_bean_4:
			buy("100000", "1000");
			break;
		case R.id.buy_bean_5:
			buy("200000", "2000");
			break;
		case R.id.buy_bean_6:
			buy("500000", "5000");
			break;
		case R.id.buy_bean_input:
			// This screen closes after starting the custom-amount screen, so going back from there
			// skips it.
			startActivity(new Intent(UserBuyBean.this,
					UserChooseBean.class));
			finish();
			break;
		}
		view.setClickable(true);
	}

	private void buy(final String num, final String cost) {
		Communication c = getCommunication("rechargeBean");
		c.setWhat("正在生成订单...");
		// Only the price is sent as the amount; the bean count appears only inside the remark
		// text.
		c.putValue("amount", cost);
		c.putValue("remark",
				"在" + TimeTurner.getCreateTime() + "购买了" + num + "金豆");
		c.setCbl(new CommunicateBackDefault(UserBuyBean.this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				JSONObject data = ci.getResultData().optJSONObject("data");
				Intent intent = new Intent(UserBuyBean.this, PayChoose.class);
				// The bill id handed to the payment screen is the "no" field of the reply's data
				// object.
				intent.putExtra("billId", data.optString("no"));
				intent.putExtra("name", "充值");
				intent.putExtra("discription", "购买金豆");
				intent.putExtra("price", cost);
				intent.putExtra("priceOfFen",
						PriceHelper.getPayMoneyFenFromCloud(Double.valueOf(cost)));
				intent.putExtra("weixinAttachInfo", getWeixinAttachInfo());
				intent.putExtra("weixinNotifyUrl", getWeixinNotifyUrl());
				intent.putExtra("zhifubaoNotifyUrl", getZhifubaoNotifyUrl());
				// The result comes back in onActivityResult below.
				UserBuyBean.this.startActivityForResult(intent, PayChoose.payRequest);
			}
		});
		httpRequest(c);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only payResponse from PayChoose marks UserTreasury for reload and closes this
		// screen; any other result leaves it open.
		if (requestCode == PayChoose.payRequest
				&& resultCode == PayChoose.payResponse) {
			Toast.makeText(getBaseContext(), "购买的金豆将稍后放入金库", Toast.LENGTH_SHORT)
					.show();
			needReload(UserTreasury.class);
			finish();
		}
		// Runs in every case, including after finish on a successful payment.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getWeixinAttachInfo() {
		JSONObject json = new JSONObject();
		try {
			// RECHARGEBEAN is the third constant, so purpose is "2".
			json.put("purpose", String.valueOf(Purpose.RECHARGEBEAN.ordinal()));
			json.put("account", account);
		} catch (JSONException e) {
			Reporter.e("PayChoose_getWeixinAttachInfo()", e);
		}
		return json.toString();
	}

	private String getWeixinNotifyUrl() {
		String url = Sculptor.summonSculptor(getBaseContext()).getItemValueByName("weixin_pay_notich");
		return url;
	}

	private String getZhifubaoNotifyUrl() {
		String url = Sculptor.summonSculptor(getBaseContext()).getItemValueByName("pay_notich");
		// With the ordinal 2 this gives the notify base followed by "?purpose=2&account=" and the
		// stored account.
		return url + "?purpose=" + String.valueOf(Purpose.RECHARGEBEAN.ordinal()) + "&account=" + account;
	}

	/**
	 * The ordinals go into both payment callbacks, so inserting a constant before RECHARGEBEAN
	 * changes the purpose value sent.
	 */
	private enum Purpose {
		SHOPING, RECHARGEGOLD, RECHARGEBEAN
	}
}
