/*
 * A screen for editing one text value, set up entirely from intent extras: input type, initial
 * text, remark, length limits and title. On commit the text is length-checked first. Without an
 * "interfaceName" extra, the value goes straight back to the caller. Otherwise it is sent in a
 * network request, and the value is returned only when that request succeeds.
 */
package com.dalberel.yunmei.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;

import java.util.HashMap;

public class Editer extends NetworkAccessActivity {

	/**
	 * Both results use EditeResponse as the result code passed to setResult.
	 */
	public static int EditeRequest = 1188;
	public static int EditeResponse = 1199;

	private EditText content;
	private TextView remark;
	private int maxSize;
	private int minSize;
	private boolean isFileForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);

		content = (EditText) findViewById(R.id.edit_content);
		remark = this.itisTextView(R.id.edit_remark);
	}

	@Override
	protected void load() {
		content.setInputType(getIntent().getIntExtra("inputType",
				InputType.TYPE_CLASS_TEXT));
		// The "hint" extra becomes the field's starting text rather than an on-screen hint.
		content.setText(getIntent().getStringExtra("hint"));
		remark.setText(getIntent().getStringExtra("remark"));
		// Without these extras there is no upper limit and the minimum is 0.
		maxSize = getIntent().getIntExtra("maxSize", Integer.MAX_VALUE);
		minSize = getIntent().getIntExtra("minSize", 0);
		this.setTitle(getIntent().getStringExtra("title"));
		isFileForm = getIntent().getBooleanExtra("isFileForm", false);
	}

	public void function(View v) {
		switch (v.getId()) {
		case R.id.edit_commit:
			// The button is disabled while the input is checked and the request is issued, then
			// re-enabled once this branch is done.
			v.setClickable(false);
			if (check()) {
				String url = getIntent().getStringExtra("interfaceName");
				if (url == null) {// 属性的修改为无网络访问修改
					Intent intent = new Intent();
					intent.putExtra("value", content.getText().toString());
					this.setResult(EditeResponse, intent);
					finish();
				} else {
					// 网络访问
					Communication c = getCommunication(url);
					c.setWhat("正在修改...");

					// The "data" extra holds fixed pairs as "name:value" joined by ";". For
					// example, "id:5;type:2" adds id=5 and type=2 to the request.
					String s = getIntent().getStringExtra("data");
					if (s != null) {
						String[] data = s.split(";");
						for (int i = 0; i < data.length; i++) {
							String[] value = data[i].split(":");
							c.putValue(value[0], value[1]);
						}
					}

					// The edited text is sent under the name given by the "key" extra, after the
					// fixed pairs.
					c.putValue(getIntent().getStringExtra("key"), content
							.getText().toString());
					// When isFileForm is set, an empty file map is attached to the request.
					if (isFileForm)
						c.setFiles(new HashMap<String, java.io.File>());
					// Only on success does the screen return the value and close. Other outcomes
					// are left to CommunicateBackDefault, and the screen stays open.
					c.setCbl(new CommunicateBackDefault(this) {
						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							ToastMaker.showLong(con, ci.getResultData()
									.optString("message"));
							Intent intent = new Intent();
							intent.putExtra("value", Editer.this.content.getText()
									.toString());
							Editer.this.setResult(EditeResponse, intent);
							Editer.this.finish();
						}
					});
					httpRequest(c);
				}
			}
			v.setClickable(true);
			break;
		case R.id.edit_clear:
			content.setText("");
			break;
		}
	}

	/**
	 * Empty input fails with no message. Otherwise Prophet.checkSize must accept the text. With
	 * minSize 0 and maxSize 20, a failure shows "请输入0~20个字符".
	 */
	private boolean check() {
		if (!"".equals(content.getText().toString())) {
			if (!Prophet.checkSize(content.getText().toString(), maxSize,
					minSize)) {
				ToastMaker.showShort(this, "请输入" + minSize + "~" + maxSize
						+ "个字符");
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

}
