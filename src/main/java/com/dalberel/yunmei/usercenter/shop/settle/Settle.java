/*
 * Menu screen for settlement management. load sets the title, and function routes taps on three
 * layout rows by view id to SettleRecorder, BankAccount or ExchangeBean.
 */
package com.dalberel.yunmei.usercenter.shop.settle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.NetworkAccessActivity;

public class Settle extends NetworkAccessActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settle);
	}

	@Override
	protected void load() {
		setTitle("结算管理");
	}

	/**
	 * A view id not listed here falls through the switch and nothing happens.
	 */
	public void function(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.settle_recorder_layout:
			intent = new Intent(this, SettleRecorder.class);
			startActivity(intent);
			break;
		case R.id.settle_account_layout:
			intent = new Intent(this, BankAccount.class);
			startActivity(intent);
			break;
		case R.id.settle_exchange_layout:
			intent = new Intent(this, ExchangeBean.class);
			startActivity(intent);
			break;
		}
	}
}
