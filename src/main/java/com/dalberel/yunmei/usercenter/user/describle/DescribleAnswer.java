/*
 * Screen for answering one question: the question arrives as JSON in the "data" extra and any
 * earlier answer arrives in the "answer" extra. The options come from splitting the question's
 * "answer" field on "|", and questionType puts the adapter in single- or multiple-choice mode. The
 * finish button sends the question id and the adapter's "|"-joined selection through
 * "setDescribleAnswer". On success it shows the server message, calls needReload for
 * DescribleQuestion and closes.
 */
package com.dalberel.yunmei.usercenter.user.describle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表选择答案
 * 
 */
public class DescribleAnswer extends NetworkAccessActivity{
	private int type;
	private CustomListView list;
	private DescribleAnswerAdapter adapter;
	private JSONObject json;
	private Button finish;
	private String chooseAnswer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.describle_answer);
		initView();
	}

	private void initView(){
		this.setTitle("选择答案");
		try {
			json = new JSONObject(getIntent().getStringExtra("data"));
			chooseAnswer = getIntent().getStringExtra("answer");	
			// This default is overwritten below by questionType.
			type = DescribleAnswerAdapter.only;
			}
		catch (JSONException e) {
					Reporter.e("getData()", e);
		}
		// optInt returns 0 when questionType is absent, and 0 equals DescribleAnswerAdapter.only,
		// so single choice is the default; 1 selects many.
		type=json.optInt("questionType");
		pb = (ProgressBar) findViewById(R.id.describle_answer_progressbar);
		list = (CustomListView) findViewById(R.id.describle_answer_list);
		adapter=new DescribleAnswerAdapter(this, type, initData());	
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.setAdapter(adapter);
		// Runs after the adapter exists so an earlier answer shows ticked; a null extra leaves
		// every option unticked.
		adapter.setChoose(chooseAnswer);
		// Row taps do nothing here because the adapter puts its own click listeners on each row
		// and icon.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parents, View view, int position,
					long arg3) {
			}
		});
		finish=this.itisButton(R.id.describle_answer_finish);
		finish.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Communication ci =getCommunication("setDescribleAnswer");
				// The id is sent as the decimal text of the long, the same form DescribleQuestion
				// uses to look up saved answers.
				ci.putValue("questionId", String.valueOf(json.optLong("id")));
				ci.putValue("answer", adapter.getAnswer());
				ci.setCbl(new CommunicateBackDefault(DescribleAnswer.this){
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						Toast.makeText(DescribleAnswer.this.getBaseContext(), ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
						DescribleAnswer.this.needReload(DescribleQuestion.class);
						DescribleAnswer.this.finish();
					}
				});
				httpRequest(ci);
			}
		});
	}
	
	private List<String> initData(){
		List<String> list=new LinkedList<String>();
		// split takes a regex, so "|" must be escaped; "A|B|C" gives three options, text without
		// "|" gives one, a missing field gives one empty option, and trailing empty parts such as
		// in "A|B|" are dropped.
		String s=json.optString("answer");
		if(s.contains("|")){
			String[] sa=s.split("\\|");
			for(int i=0;i<sa.length;i++)
				list.add(sa[i]);
			return list;
		}else{
			list.add(s);
			return list;
		}	
	}
	/**
	 * Nothing is fetched; all content comes from the intent extras.
	 */
	@Override
	protected void load() {
		
	}
}
