/*
 * Shows the app name with its version and routes four entries to the share, rules, about-us and
 * guide screens.
 */
package com.dalberel.yunmei.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.AppUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;
import com.dalberel.yunmei.init.guide.Guide;
import com.dalberel.yunmei.share.ShareActivity;

/**
 * 关于应用界面 将以前的关于我们，分享，规则，新版引导全部获取，
 */
public class AboutApp extends BaseActivity {
	private TextView name;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.about_app);
		initView();

	}

	private void initView() {
		setTitle("云美尚品");
		name = (TextView) findViewById(R.id.about_app_name);
		// The label is built from the installed version reported by AppUtils.
		name.setText("云美尚品V" + AppUtils.getVersion(this));

	}

	public void function(View v) {
		switch (v.getId()) {
		case R.id.about_app_share:
			// 分享
			startActivity(new Intent(this, ShareActivity.class));
			break;
		case R.id.about_app_ruler:
			// Opens Agreement on the becomeShopAgreement interface with isSelect false. Agreement
			// then hides its agree and disagree buttons, so the text is only shown for reading.
			startActivity(new Intent(this, Agreement.class).putExtra("which",
					"becomeShopAgreement").putExtra("isSelect", false));
			break;
		case R.id.about_app_about_us:

			startActivity(new Intent(this, AboutUs.class));
			break;
		case R.id.about_app_new:
			startActivity(new Intent(this, Guide.class).putExtra("isGuide",
					false));
			break;

		}
	}

}
