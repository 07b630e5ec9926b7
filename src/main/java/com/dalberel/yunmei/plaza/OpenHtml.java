/*
 * Shows a web page inside the app by loading the "url" extra into a WebView with JavaScript
 * enabled.
 */
package com.dalberel.yunmei.plaza;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;

/**
 * 在应用内打开网页，extra "url"为地址，"title"为标题
 */
public class OpenHtml extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_html);
		// This setTitle() takes no argument, so it is the BaseActivity version and not Activity's
		// setTitle(CharSequence).
		setTitle();
		WebView web = (WebView) findViewById(R.id.open_html_webview);
		web.getSettings().setJavaScriptEnabled(true);
		// 页内链接仍在本界面打开
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
