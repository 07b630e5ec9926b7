/*
 * Displays an agreement and records the user's answer. load() fetches the text through the
 * interface named by the "which" extra, shows its HTML and keeps its id. The agree and disagree
 * buttons then send complyAgreement with that id and, on success, finish with AGREEMENT_RESPONSE
 * and an isAgree boolean. The "isSelect" extra, which defaults to true, decides whether those
 * buttons are shown.
 */
package com.dalberel.yunmei.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;

import org.json.JSONObject;

/**
 * 通用协议界面
 */
public class Agreement extends NetworkAccessActivity {

	/**
	 * Both answers come back with this result code, so callers must compare against 1545, not
	 * RESULT_OK.
	 */
	public final static int AGREEMENT_REQUEST = 1546;
	public final static int AGREEMENT_RESPONSE = 1545;
	
	private Button agree;
	private Button disAgree;
	private WebView agreementContent;
	private LinearLayout layout;
	/**
	 * Server id of the loaded agreement. It is set only when the load succeeds, so the buttons
	 * send null before that.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle cicle){
		super.onCreate(cicle);
		setContentView(R.layout.agreement);
		layout = (LinearLayout) findViewById(R.id.agreement_layout);
		agree = itisButton(R.id.agreement_agree);
		disAgree = itisButton(R.id.agreement_disagree);
		agreementContent = (WebView) findViewById(R.id.agreement_content);
		agreementContent.getSettings().setJavaScriptEnabled(true);
		
		agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Communication c = getCommunication("complyAgreement");
				c.setWhat("正在处理...");
				c.putValue("agreementId", id);
				c.putValue("isAgree", "true");
				c.setCbl(new CommunicateBackDefault(Agreement.this) {
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						Intent intent = new Intent();
						intent.putExtra("isAgree", true);
						setResult(AGREEMENT_RESPONSE, intent);
						finish();
					}
					@Override
					public void failureEnshrine(Communication ci) {
						super.failureEnshrine(ci);
						// A failure saying the user has already agreed is treated as agreement, so
						// the caller still gets isAgree true. Any other failure leaves the screen
						// open.
						if("您已经同意过该协议！".equals(ci.getResultData().optString("message"))){
							Intent intent = new Intent();
							intent.putExtra("isAgree", true);
							setResult(AGREEMENT_RESPONSE, intent);
							finish();
						}
					}
				});
				httpRequest(c);
			}
		});
		disAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Communication c = getCommunication("complyAgreement");
				c.setWhat("正在处理...");
				c.putValue("agreementId", id);
				c.putValue("isAgree", "false");
				// There is no failure override here, so a failed refusal keeps the screen open
				// under the default handling.
				c.setCbl(new CommunicateBackDefault(Agreement.this) {
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						Intent intent = new Intent();
						intent.putExtra("isAgree", false);
						setResult(AGREEMENT_RESPONSE, intent);
						finish();
					}
				});
				httpRequest(c);
			}
		});
		
		// 是否显示同意/不同意按钮
		if(getIntent().getBooleanExtra("isSelect", true)){
			layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void load(){
		setTitle("协议");
		String which = getIntent().getStringExtra("which");
		// Without a "which" extra nothing is requested, and the page shows only its title.
		if(which != null){
			Communication c = getCommunication(which);
			c.setWhat("正在加载协议...");
			c.setCbl(new CommunicateBackDefault(Agreement.this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					JSONObject data = ci.getResultData().optJSONObject("data"); 
					agreementContent.loadDataWithBaseURL(null, data.optString("content"), "text/html", "UTF-8", null);
					// optLong gives 0 when the id is missing, so id becomes "0" rather than null.
					id = String.valueOf(data.optLong("id"));
				}
			});
			httpRequest(c);
		}
	}
}
