/*
 * Lets the user set or change a payment password. initView reads the saved user info to get the
 * stored hashed password: an empty value means set mode, anything else means change mode, which
 * also shows and checks the old-password field. Both modes send the MD5 of the new password in the
 * same request. On success getInfo fetches fresh user info, saves it, returns PayPasswordResponse
 * as the result code and closes the screen.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPassword extends NetworkAccessActivity {

	/**
	 * Codes for starting this screen for a result; the response code is passed to setResult once
	 * the refreshed user info is saved.
	 */
	public static final int PayPasswordRequest = 0x1120;
	public static final int PayPasswordResponse = 0x1160;
	private EditText old, newPassword, newAgain;
	private TextView yes;
	private String payKey;
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		initView();
	}

	protected void initView() {
		try {
			JSONObject jo = new JSONObject(loadUserData("ordinaryUserInfo",
					null));
			// optString gives an empty string when the key is missing, and the check below treats
			// that the same as null.
			payKey = jo.optString("paymentPassword");
		} catch (JSONException e) {
			Reporter.e("initView()", e);
		}
		if (payKey == null || "".equals(payKey)) {
			isEdit = false;
			setTitle("设置支付密码");
		} else {
			isEdit = true;
			setTitle("修改支付密码");
		}
		old = (EditText) findViewById(R.id.old_pass_word);
		// Set mode has no old password, so its whole row is hidden and checkEdit is never reached.
		if (!isEdit) {
			findViewById(R.id.old_pass_word_layout).setVisibility(View.GONE);
		}
		newPassword = (EditText) findViewById(R.id.new_pass_word);
		newAgain = (EditText) findViewById(R.id.new_pass_word_again);

		yes = (TextView) findViewById(R.id.change_pass_word);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit) {
					v.setClickable(false);
					if (checkEdit()) {
						pd = CustomProgressDialog.show(PayPassword.this,
								"正在修改...", false, null);
						Communication communication = getCommunication("changeUserPayPassWord");
						// Only the hash of the confirmation field is sent, and the validators have
						// already required it to equal the new-password field. The old password is
						// checked locally and is not sent.
						communication.putValue("paymentPassword",
								Prophet.md5(newAgain.getText().toString()));
						communication.setCbl(new CommunicateBackDefault(PayPassword.this) {
									@Override
									public void succeedEnshrine(
											Communication ci) {
										super.succeedEnshrine(ci);
										Toast.makeText(PayPassword.this, ci.getResultData()
														.optString("message"),Toast.LENGTH_LONG).show();
										// Refreshing the saved user info stores the new hash, so
										// the next visit opens in change mode.
										getInfo();
									}
								});
						httpRequest(communication);
					}
					v.setClickable(true);
				} else {
					v.setClickable(false);
					if (check()) {
						pd = CustomProgressDialog.show(PayPassword.this,
								"正在创建...", false, null);
						Communication communication = getCommunication("changeUserPayPassWord");
						communication.putValue("paymentPassword",
								Prophet.md5(newAgain.getText().toString()));
						communication.setCbl(new CommunicateBackDefault(PayPassword.this) {
									@Override
									public void succeedEnshrine(
											Communication ci) {
										super.succeedEnshrine(ci);
										Toast.makeText(
												PayPassword.this,
												ci.getResultData().optString(
														"message"),Toast.LENGTH_LONG).show();
										getInfo();
									}
								});
						httpRequest(communication);
					}
					v.setClickable(true);
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: old password empty,
	 * failing the size check, or its MD5 differing from payKey, then the same new and confirmation
	 * checks as check. This is only reached in change mode, where payKey is non-empty.
	 */
	private boolean checkEdit() {
		if (Prophet.checkIsEmpty(old.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "原密码不能为空");
			return false;
		} else if (!Prophet.checkSize(old.getText().toString(), 6, 6)) {
			ToastMaker.showShort(getBaseContext(), "原密码长度不正确");
			return false;
		} else if (!payKey.equals(Prophet.md5(old.getText().toString())))
		{
			ToastMaker.showShort(getBaseContext(), "旧密码输入有误");
			return false;
		}
		if (Prophet.checkIsEmpty(newPassword.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "新密码不能为空");
			return false;
		} else if (!Prophet.checkSize(newPassword.getText().toString(), 6, 6)) {
			ToastMaker.showShort(getBaseContext(), "新密码长度不正确");
			return false;
		} else if (Prophet.checkIsEmpty(newAgain.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "确认密码不能为空");
			return false;
		} else if (!Prophet
				.checkSize(newAgain.getText().toString(), 6, 6)) {
			ToastMaker.showShort(getBaseContext(), "确认密码长度不正确");
			return false;
		} else if (!newPassword.getText().toString()
				.equals(newAgain.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "密码两次输入不一致");
			return false;
		}
		return true;
	}

	/**
	 * Each of the new and confirmation fields must be non-empty and pass checkSize, which is given
	 * 6 for both bounds, and then the two must match. For example, "123456" and "123465" pass the
	 * size checks but fail the match.
	 */
	private boolean check() {
		if (Prophet.checkIsEmpty(newPassword.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "新密码不能为空");
			return false;
		} else if (!Prophet.checkSize(newPassword.getText().toString(), 6, 6)) {
			ToastMaker.showShort(getBaseContext(), "新密码长度不正确");
			return false;
		} else if (Prophet.checkIsEmpty(newAgain.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "确认密码不能为空");
			return false;
		} else if (!Prophet
				.checkSize(newAgain.getText().toString(), 6, 6)) {
			ToastMaker.showShort(getBaseContext(), "确认密码长度不正确");
			return false;
		} else if (!newPassword.getText().toString()
				.equals(newAgain.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "密码两次输入不一致");
			return false;
		}
		return true;
	}

	/**
	 * There is no network load here, because the screen is built from saved user info in initView.
	 */
	@Override
	protected void load() {
	}

	/**
	 * Saves the response's "data" under the same "ordinaryUserInfo" key that initView reads, then
	 * sets the result and finishes.
	 */
	private void getInfo() {
		Communication c = getCommunication("getOrdinaryUserInfo");
		c.setWhat("");
		c.setCbl(new CommunicateBackDefault(PayPassword.this) {

			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				saveUserData("ordinaryUserInfo", ci.getResultData().optJSONObject(
						"data").toString());
				setResult(PayPasswordResponse);
				finish();
			}
		});
		httpRequest(c);
	}
}
