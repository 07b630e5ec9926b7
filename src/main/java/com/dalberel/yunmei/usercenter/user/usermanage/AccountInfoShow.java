/*
 * Shows the bound phone account. initView fills the field right away from the cached
 * ordinaryUserInfo JSON. load() requests getOrdinaryUserInfo, writes the returned data object back
 * under the same key and shows its account field, so cache and screen stay in step. A click on the
 * account row opens UpdateAccount.
 */
package com.dalberel.yunmei.usercenter.user.usermanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.usercenter.userplus.UpdateAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息：显示当前绑定的手机号（ordinaryUserInfo.account），点击进入UpdateAccount更换。
 * UpdateAccount成功后标记本页重新加载。
 */
public class AccountInfoShow extends NetworkAccessActivity {

	private TextView account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		initView();
	}

	private void initView() {
		setTitle("账号信息");
		account = itisTextView(R.id.account_info_user_account);
		// 先显示已保存的信息，load()再从服务器刷新
		String info = loadUserData("ordinaryUserInfo", null);
		// With no cache yet, the field keeps its layout text until the request answers. A cache
		// that fails to parse is reported and also leaves the field unchanged.
		if (info != null) {
			try {
				account.setText(new JSONObject(info).optString("account"));
			} catch (JSONException e) {
				Reporter.e("initView()", e);
			}
		}
	}

	@Override
	protected void load() {
		Communication c = getCommunication("getOrdinaryUserInfo");
		c.setWhat("正在加载...");
		c.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				JSONObject json = ci.getResultData().optJSONObject("data");
				// Saving before display means the next opening of this screen starts with the
				// fresh value.
				saveUserData("ordinaryUserInfo", json.toString());
				account.setText(json.optString("account"));
			}
		});
		httpRequest(c);
	}

	public void function(View v) {
		switch (v.getId()) {
		case R.id.account_info_account_layout:
			startActivity(new Intent(this, UpdateAccount.class));
			break;
		}
	}
}
