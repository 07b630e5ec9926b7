/*
 * Changes the account phone number. The user first requests a verification code for the new phone,
 * which starts a 60-second countdown on the code button. They then submit phone, password and code
 * with "changeAccount". On success the account info screen is marked for reload and this screen
 * closes.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.textview.TimerTextView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.usercenter.user.usermanage.AccountInfoShow;

public class UpdateAccount extends NetworkAccessActivity {

	private EditText phone, password, verify;
	private TimerTextView getVerify;
	private Button finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_account);
		initView();
	}

	protected void load() {
		setTitle("更改账号");
	}

	private void initView() {

		phone = itisEditText(R.id.update_account_account);
		password = itisEditText(R.id.update_account_password);
		verify = itisEditText(R.id.update_account_verification);
		getVerify = (TimerTextView) super
				.findViewById(R.id.update_account_get_verification);
		finish = itisButton(R.id.modle_function);

		// This default text also works as the idle marker, because clicks send a request only
		// while the button text equals it.
		getVerify.setDefaultText("获取验证码");
		getVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("获取验证码".equals(getVerify.getText().toString())) {
					v.setClickable(false);
					if (checkPhone()) {
						Communication communication = getCommunication("changeAccountCheck");
						communication.setWhat("正在获取验证码...");
						communication.putValue("phone", phone.getText()
								.toString());
						// The value from get_IMSID is sent under the "imei" key.
						communication.putValue("imei", Prophet
								.get_IMSID(getBaseContext()));
						communication
								.setCbl(new CommunicateBackDefault(UpdateAccount.this) {
									@Override
									public void succeedEnshrine(
											Communication ci) {
										super.succeedEnshrine(ci);
										ToastMaker.showLong(UpdateAccount.this, 
												ci.getResultData().optString("message"));
										// 倒计时60秒
										getVerify.setTimes(new long[] { 0L, 0L, 0L, 60L });
										// The isRun check keeps a countdown that is already
										// running from being started a second time.
										if (!getVerify.isRun()) {
											getVerify.run();
										}
									}
								});
						httpRequest(communication);
					}
					v.setClickable(true);
				}
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setClickable(false);
				// check shows its own messages, so a failed check only re-enables the button
				// without sending anything.
				if (check()) {
					Communication communication = getCommunication("changeAccount");
					communication.setWhat("正在处理...");
					communication.putValue("phone", phone.getText().toString());
					communication.putValue("password", password.getText()
							.toString());
					communication.putValue("code", verify.getText().toString());
					communication
							.setCbl(new CommunicateBackDefault(UpdateAccount.this) {

								@Override
								public void succeedEnshrine(Communication ci) {
									super.succeedEnshrine(ci);
									// Marks AccountInfoShow for reload before closing, so it shows
									// the changed account.
									needReload(AccountInfoShow.class);
									finish();
								}
							});
					httpRequest(communication);
				}
				v.setClickable(true);
			}
		});
	}

	/**
	 * 这里用于检查手机号码是否填写正确 正确则返回真 否则返回假
	 */
	private boolean checkPhone() {
		if (Prophet.checkIsEmpty(phone.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "手机号不能为空");
			return false;
		} else if (!Prophet.isMobile(phone.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "这不是一个有效的手机号码");
			return false;
		}
		return true;
	}

	/**
	 * Validation stops at the first failure: the phone through checkPhone, which shows its own
	 * toast, then an empty password, then an empty code. Every failing branch falls through to the
	 * final return false.
	 */
	private boolean check() {
		if (checkPhone()) {
			if (Prophet.checkIsEmpty(password.getText().toString())) {
				Toast.makeText(getBaseContext(), "密码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				if ("".equals(verify.getText().toString())) {
					Toast.makeText(getBaseContext(), "请输入验证码！",
							Toast.LENGTH_SHORT).show();
				} else {
					return true;
				}
			}
		}
		return false;
	}

	private void getInfo() {
		Communication c = getCommunication("getOrdinaryUserInfo");
		c.setCbl(new CommunicateBackDefault(UpdateAccount.this) {

			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				saveUserData("ordinaryUserInfo", ci.getResultData().optJSONObject(
						"data").toString());
				finish();
			}
		});
		httpRequest(c);
	}
}
