/*
 * Lists advertisement screening questions, collects an answer for each, then hands the answers
 * back to CreateAdvertisement. load() fetches one page of up to 1000 questions into
 * QuestionAdapter. Tapping a row opens Answer with that question's JSON and records the row in
 * index; the Answer result is then stored into the adapter at that index. The finish button
 * returns adapter.getRequstData() as "questionJsonStr" with CreateAdvertisement's
 * chooseQustionResponse code.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;

import java.util.LinkedList;

import org.json.JSONObject;

public class Question extends NetworkAccessActivity {
	/**
	 * Answer must reply with chooseAnswerResponse for its result to be stored.
	 */
	public static final int chooseAnswerRrquest = 111;
	public static final int chooseAnswerResponse = 666;

	private Button finish;
	private CustomListView list;
	private QuestionAdapter adapter;
	/**
	 * Row whose Answer screen is open; set on click and read when the result arrives.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		initView();
	}

	@Override
	protected void load() {
		Communication ci = getCommunication("getAdvQustion");
		ci.setWhat("");
		ci.putValue("page", "1");
		ci.putValue("pagesize", "1000");// 默认每次列表显示1000道题目
		ci.setCbl(new CommunicateBackDefault(this) {

			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				JSONObject json = ci.getResultData();
				// The fetched "data" array replaces the adapter's rows.
				adapter.replaceData(json.optJSONArray("data"));
			}
		});
		httpRequest(ci);
	}

	private void initView() {
		setTitle("筛选条件");
		// pb is not declared in this class, so it comes from NetworkAccessActivity.
		pb = (ProgressBar) findViewById(R.id.question_progressbar);
		list = (CustomListView) findViewById(R.id.question_list);
		finish = itisButton(R.id.question_finish);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("questionJsonStr", adapter.getRequstData());
				setResult(CreateAdvertisement.chooseQustionResponse, intent);
				finish();
			}
		});
		adapter = new QuestionAdapter(this, new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		// Paging and pull-to-refresh are off, since one large page is loaded.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list has a header row, so list positions start at 1
				int index = position - 1;
				// Positions outside the adapter's rows are ignored.
				if (index >= 0 && index < adapter.getCount()) {
					Question.this.index = index;
					Intent intent = new Intent(Question.this, Answer.class);
					intent.putExtra("data", adapter.getItem(index).toString());
					startActivityForResult(intent, Question.chooseAnswerRrquest);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == chooseAnswerRrquest
				&& resultCode == chooseAnswerResponse) {
			adapter.putAnswer(index, data.getStringExtra("data"));
		} else {
			// Other results go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
