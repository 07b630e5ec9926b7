/*
 * Lists questions and opens the answer screen for the one tapped, passing the saved answer for
 * that question if there is one. load sends two requests one after the other:
 * "getDescribleQuestion" fills the list from its "data" array, and "getDescrible" loads the saved
 * answers from "Rows". Their callbacks update the adapter independently. If the answers have not
 * arrived when a question is tapped, getAnswer returns null and the answer screen opens with
 * nothing ticked.
 */
package com.dalberel.yunmei.usercenter.user.describle;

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

public class DescribleQuestion extends NetworkAccessActivity  {

	private CustomListView list;
	private Button finish;
	private DescribleQuestionAdapter adapter;
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.describle_question);
		initView();
	}

	private void initView(){
		this.setTitle("选择问题");
		pb = (ProgressBar) findViewById(R.id.describle_question_progressbar);
		list = (CustomListView) findViewById(R.id.describle_question_list);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		// Starts empty; the rows appear when the load callback calls replaceData.
		adapter=new DescribleQuestionAdapter(DescribleQuestion.this, new LinkedList<JSONObject>());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parents, View view, int position,
					long arg3) {
				// the list's first position is taken by its header
				int index=position-1;
				// Tapping list position 1 opens item 0, and positions outside the adapter's range
				// are ignored.
				if(index>=0&&index<adapter.getCount()){
					DescribleQuestion.this.index=index;
					JSONObject json =(JSONObject)adapter.getItem(index);
					Intent intent = new Intent(DescribleQuestion.this, DescribleAnswer.class);
					intent.putExtra("data", json.toString());
					// The id is turned into text the same way ChooseAnswer turns questionId into
					// text, so the two strings can be compared.
					intent.putExtra("answer", adapter.getAnswer(String.valueOf(json.optLong("id"))));
					DescribleQuestion.this.startActivity(intent);
				}
					
			}
		});
		list.setAdapter(adapter);
	}
	@Override
	protected void load() {
		Communication ci =getCommunication("getDescribleQuestion");
		ci.setWhat("");
		ci.putValue("page","1");
		// Page 1 with a page size of 1000 asks for everything in one page, matching the disabled
		// pull-to-load and refresh above.
		ci.putValue("pagesize","1000");
		ci.setCbl(new CommunicateBackDefault(this){
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				adapter.replaceData(ci.getResultData().optJSONArray("data"));
			}
		});
		httpRequest(ci);
		Communication describleCi = getCommunication("getDescrible");
		describleCi.putValue("page", "1");
		describleCi.putValue("pagesize", "1000");
		describleCi.setCbl(new CommunicateBackDefault(this){
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				adapter.setAnswer(ci.getResultData().optJSONArray("Rows"));
			}
		});
		httpRequest(describleCi);
	}

}
