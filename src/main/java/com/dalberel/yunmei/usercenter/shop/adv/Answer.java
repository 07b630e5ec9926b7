/*
 * Shows a list of answer options parsed from the JSON in the "data" intent extra and returns the
 * chosen ones to the caller. initView parses the extra, and initData splits its "answer" string on
 * "|" into options. AnswerAdapter shows those options in multiple-choice mode. The finish button
 * hands the adapter's "|"-joined selection back through setResult and closes the screen.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Answer extends PagingListActivity {

	private int type ;
	private JSONObject json;
	private AnswerAdapter adapter;
	private Button finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);
		initView();
	}

	private void initView() {
		setTitle("筛选条件");
		
		try {
			json = new JSONObject(getIntent().getStringExtra("data"));
			switch (AnswerAdapter.many) {
			case AnswerAdapter.only:
				type = AnswerAdapter.only;
				break;
			case AnswerAdapter.many:
				type = AnswerAdapter.many;
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			Reporter.e("getData()", e);
		}
		type = AnswerAdapter.many;
		pb = (ProgressBar) findViewById(R.id.answer_progressbar);
		list = (CustomListView)findViewById(R.id.answer_list);
		
		// Both pull gestures are off because every option is built locally in one go, with no
		// paging.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		adapter = new AnswerAdapter(this,type,initData());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parents, View view, int position, long arg3) {
				
			}
		});
		
		finish = itisButton(R.id.answer_finish);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The caller reads result code 666 and this extra, e.g. "A|C" when the first and
				// third options are ticked, or an empty string when none are.
				intent.putExtra("data", adapter.getAnswer());
				setResult(666,intent);
				finish();
			}
		});
	}

	private List<String> initData(){
		List<String> list = new LinkedList<String>();
		String s = json.optString("answer");
		// Splits on the escaped pipe, since a bare | is regex alternation: "A|B|C" gives three
		// options. A string without "|" gives one option, and a missing key gives one empty option
		// because optString returns "".
		if(s.contains("|")){
			String [] sa = s.split("\\|");
			for (int i = 0; i < sa.length; i++) {
				list.add(sa[i]);
			}
			return list;
		}else{
			list.add(s);
		}
		return list;
	}
	
	@Override
	protected void load() {
		
	}
}
