/*
 * Shows the app version and renders the about-us page from the bundled asset us.html in a WebView.
 */
package com.dalberel.yunmei.other;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.AppUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;

/**
 * 关于我们界面
 */
public class AboutUs extends BaseActivity{
	private WebView web;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		initData();
	}

	private void initData(){
		//设置标题
		setTitle("关于我们");
		//版本号
		TextView version = (TextView) findViewById(R.id.aboutus_verson);
		version.setText("版本号："+AppUtils.getVersion(AboutUs.this));
		//关于我们
		web = (WebView) findViewById(R.id.about_us_webview);
		web.loadUrl("file:///android_asset/us.html");
 
	}

}
