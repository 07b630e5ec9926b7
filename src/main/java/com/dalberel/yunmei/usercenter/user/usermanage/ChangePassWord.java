/*
 * Password change screen. The confirm button runs check(), and only when every rule passes does it
 * build a changePassWord request carrying the md5 of the old password and of the repeated new one.
 * On success it shows the server message, updates the remembered password if that option is on,
 * and closes the screen. load() has nothing to fetch.
 */
package com.dalberel.yunmei.usercenter.user.usermanage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;

/**
 * 修改登录密码。原密码只在服务器校验（本地不保存其摘要），密码与Login一样以md5发送。
 */
public class ChangePassWord extends NetworkAccessActivity {

	private EditText old, newPassword, newAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		initView();
	}

	private void initView() {
		setTitle("修改登录密码");
		old = itisEditText(R.id.old_pass_word);
		newPassword = itisEditText(R.id.new_pass_word);
		newAgain = itisEditText(R.id.new_pass_word_again);
		TextView yes = itisTextView(R.id.change_pass_word);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				if (check()) {
					Communication communication = getCommunication("changePassWord");
					communication.setWhat("正在修改...");
					communication.putValue("oldPassword", Prophet.md5(old.getText().toString()));
					// newAgain is sent because check() has already made it equal to newPassword.
					communication.putValue("password", Prophet.md5(newAgain.getText().toString()));
					communication.setCbl(new CommunicateBackDefault(ChangePassWord.this) {
						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							ToastMaker.showLong(ChangePassWord.this,
									ci.getResultData().optString("message"));
							// 记住密码时，登录界面预填的密码也换成新密码
							if (Boolean.valueOf(loadApplicationData("isRememberPassword", "false"))) {
								saveApplicationData("passWord", newAgain.getText().toString());
							}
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
	 * 与Login、Register相同：密码为6位
	 */
	private boolean check() {
		// Rules are checked in order, and the first failure shows its toast and stops. For an
		// empty old password plus a mismatched new pair, only "原密码不能为空" appears.
		if (Prophet.checkIsEmpty(old.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "原密码不能为空");
			return false;
		} else if (!Prophet.checkSize(old.getText().toString(), 6, 6)) {
			ToastMaker.showShort(getBaseContext(), "原密码长度不正确");
			return false;
		} else if (Prophet.checkIsEmpty(newPassword.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "新密码不能为空");
			return false;
		} else if (!Prophet.checkSize(newPassword.getText().toString(), 6, 6)) {
			ToastMaker.showShort(getBaseContext(), "新密码长度不正确");
			return false;
		} else if (!newPassword.getText().toString()
				.equals(newAgain.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "密码两次输入不一致");
			return false;
		}
		return true;
	}

	/**
	 * Nothing to load; this screen only sends.
	 */
	@Override
	protected void load() {
	}
}
