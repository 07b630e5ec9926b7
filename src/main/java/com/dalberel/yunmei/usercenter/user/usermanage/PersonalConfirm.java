/*
 * Works with two panels, a form root and a record root. onCreate reads the isCreate extra before
 * initView, because both initView and load() branch on it. In lookup mode, the getUserConfirm
 * answer decides which panel is visible. The commit button passes the three fields through
 * check(), sends them as createUserConfirm, and on success toasts the server message, calls
 * needReload(PayAllot.class) and closes.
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
import com.dalberel.yunmei.other.PayAllot;

import org.json.JSONObject;

/**
 * 个人身份认证。带"isCreate"时直接打开填写表单；否则用"getUserConfirm"查询，有记录时显示记录，
 * 没有时显示表单。提交成功后标记PayAllot重新加载，让它重新判断是否已认证。
 */
public class PersonalConfirm extends NetworkAccessActivity {

	private View formRoot, showRoot;
	private EditText cardName, cardNum, phone;
	private TextView showName, showNum, showPhone;
	/**
	 * Fixed once from the intent; true skips the lookup request entirely.
	 */
	private boolean isCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_confirm);
		isCreate = getIntent().getBooleanExtra("isCreate", false);
		initView();
	}

	private void initView() {
		setTitle("身份认证");
		formRoot = findViewById(R.id.personal_confirm_root);
		showRoot = findViewById(R.id.personal_confirm_show_root);
		cardName = itisEditText(R.id.personal_confirm_cardname);
		cardNum = itisEditText(R.id.personal_confirm_cardnum);
		phone = itisEditText(R.id.personal_confirm_phone);
		showName = itisTextView(R.id.personal_confirm_show_name);
		showNum = itisTextView(R.id.personal_confirm_show_num);
		showPhone = itisTextView(R.id.personal_confirm_show_phone);
		// Only the form is made visible here. In lookup mode, both panels keep their layout
		// visibility until the response picks one.
		if (isCreate) {
			formRoot.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void load() {
		if (isCreate) {
			return;
		}
		Communication c = getCommunication("getUserConfirm");
		c.setWhat("正在查询个人身份信息...");
		c.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				JSONObject json = ci.getResultData().optJSONObject("data");
				// 与PayAllot相同，data非空即已认证
				if (json != null) {
					showName.setText(json.optString("name"));
					showNum.setText(json.optString("cardNum"));
					showPhone.setText(json.optString("phone"));
					// Each branch hides one panel and shows the other, so a later reload switches
					// cleanly between record and form.
					formRoot.setVisibility(View.GONE);
					showRoot.setVisibility(View.VISIBLE);
				} else {
					showRoot.setVisibility(View.GONE);
					formRoot.setVisibility(View.VISIBLE);
				}
			}
		});
		httpRequest(c);
	}

	public void function(View v) {
		switch (v.getId()) {
		case R.id.personal_confirm_commit:
			v.setClickable(false);
			if (check()) {
				Communication c = getCommunication("createUserConfirm");
				c.setWhat("正在提交...");
				// Values are sent exactly as typed; check() has just run on the same text.
				c.putValue("name", cardName.getText().toString());
				c.putValue("cardNum", cardNum.getText().toString());
				c.putValue("phone", phone.getText().toString());
				c.setCbl(new CommunicateBackDefault(this) {
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						ToastMaker.showShort(PersonalConfirm.this,
								ci.getResultData().optString("message"));
						needReload(PayAllot.class);
						finish();
					}
				});
				httpRequest(c);
			}
			v.setClickable(true);
			break;
		}
	}

	private boolean check() {
		// Rules run in order (name, card number length, phone), and the first failing one toasts
		// and stops the submit. What counts as legal or mobile is decided inside Prophet.
		if (!Prophet.checkIsLegal(cardName.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "请输入真实姓名");
			return false;
		} else if (!Prophet.checkSize(cardNum.getText().toString(), 18, 15)) {
			ToastMaker.showShort(getBaseContext(), "身份证号码长度不正确");
			return false;
		} else if (!Prophet.isMobile(phone.getText().toString())) {
			ToastMaker.showShort(getBaseContext(), "这不是一个有效的手机号码");
			return false;
		}
		return true;
	}
}
