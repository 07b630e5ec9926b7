/*
 * Shows a goods item's rich-text detail page. onCreate inflates the layout and binds the WebView,
 * then load() sets the title, builds a "getGoodsInfo" request carrying the "id" intent extra, and
 * sends it with httpRequest. On success the callback reads data.product.remark and renders it in
 * the WebView as HTML; if either object is missing, the page stays empty.
 */
package com.dalberel.yunmei.plaza;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;

import org.json.JSONObject;

public class GoodsContent extends NetworkAccessActivity {

	private WebView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_content);
		initView();
	}

	private void initView() {
		content = (WebView) findViewById(R.id.goods_content_web);
	}

	@Override
	protected void load() {
		setTitle("图文详情");
		Communication ci = getCommunication("getGoodsInfo");
		ci.setWhat("正在加载");
		ci.putValue("id", getIntent().getStringExtra("id"));
		ci.setCbl(new CommunicateBackDefault(GoodsContent.this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				// The default success handling runs first, before the content is rendered.
				super.succeedEnshrine(ci);
				JSONObject json = ci.getResultData().optJSONObject("data");
				if (json != null) {
					JSONObject serviceInfo = json.optJSONObject("product");
					if (serviceInfo != null) {
						// The base URL and history URL are both null, so the remark is loaded as
						// standalone HTML with no page base for relative links.
						content.loadDataWithBaseURL(null,
								serviceInfo.optString("remark"),
								"text/html", "UTF-8", null);
					}
				}
			}
		});
		httpRequest(ci);
	}
}
