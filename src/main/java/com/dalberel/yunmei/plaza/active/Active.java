/*
 * Opens a server-hosted activity page in a WebView and connects it to native code. onCreate builds
 * the page address from the "ip" setting and the activity id, then exposes an ActiveProvider to
 * page scripts as "activeProvider". It copies the provider's cookies into the CookieManager for
 * that address and then loads the page. Results of activities started for a result are handed back
 * to the same provider.
 */
package com.dalberel.yunmei.plaza.active;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动页面：服务器上的网页，带上登录会话的cookie，通过ActiveProvider调用本地功能。
 * extra "active"为活动列表中的一项（id、name），没有时打开活动首页。
 */
public class Active extends BaseActivity {

	private ActiveProvider provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active);
		// The defaults hold when there is no extra or the JSON fails to parse, so the index page
		// opens with the default title. For example, {"id":"7"} gives id 7 and keeps the default
		// title, because the name is missing.
		String id = "";
		String title = "活动";
		String active = getIntent().getStringExtra("active");
		if (active != null) {
			try {
				JSONObject json = new JSONObject(active);
				id = json.optString("id");
				title = json.optString("name", title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setTitle(title);
		final String site = sculptor.getItemValueByName("ip");
		// The id is appended as it is, so an empty id still produces a query ending in "id=".
		String url = site + "active?id=" + id;
		WebView web = (WebView) findViewById(R.id.active_web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			// Only the server's own pages stay here with the bridge; other links open in the browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				if (link.startsWith(site)) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				return true;
			}
		});
		provider = new ActiveProvider(this, web);
		web.addJavascriptInterface(provider, "activeProvider");
		// The cookies are set before loadUrl so that the very first request already carries the
		// session.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (String cookie : provider.getCookieList()) {
			cookieManager.setCookie(url, cookie);
		}
		web.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded without filtering, so the provider has to tell its own request
		// codes apart.
		provider.activityResponseDispose(requestCode, resultCode, data);
	}
}
