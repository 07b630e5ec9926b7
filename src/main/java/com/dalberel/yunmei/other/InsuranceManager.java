/*
 * A screen that lists every insurance returned by "getAllInsurance" and lets the user pick from
 * it. It can preselect entries from an "ids" extra. The finish button returns the chosen ids and
 * names to the caller as strings and closes the screen.
 */
package com.dalberel.yunmei.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONObject;

public class InsuranceManager extends PagingListActivity{
	/**
	 * These codes pair with startActivityForResult. The result is always sent with
	 * chooseInsuranceResponse.
	 */
	public static final int chooseInsuranceRequest = 5752;
	public static final int chooseInsuranceResponse = 6213;
	
	private Button commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_manager);
		initView();
	}
	
	private void initView(){
		this.setTitle("保险");
		list=(CustomListView) findViewById(R.id.insurance_manager_list);
		// With both pull gestures off, the list is filled only by the single load in load().
		list.setPullLoadEnable(false); // 不可上拉加载更多
		list.setPullRefreshEnable(false); // 不可下拉刷新
		// 设置适配器
		adapter=new InsuranceManagerAdapter(this, new LinkedList<JSONObject>());
		commit=itisButton(R.id.insurance_manager_finish);
		commit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both strings come from InsuranceManagerAdapter, which decides their format.
				String ids=((InsuranceManagerAdapter)adapter).getChooseInsurance();
				String names=((InsuranceManagerAdapter)adapter).getChooseName();
				Intent intent=new Intent();
				intent.putExtra("ids", ids);
				intent.putExtra("names", names);
				InsuranceManager.this.setResult(chooseInsuranceResponse, intent);
				InsuranceManager.this.finish();
			}

		});
		list.setAdapter(adapter);
	}

	@Override
	protected void load() {
		Communication c=this.getCommunication("getAllInsurance");
		c.setWhat("正在获取保险信息...");
		this.pagingLoad(c);
	}
	/**
	 * The caller's preselected ids are applied after the base class has handled the response. A
	 * missing or empty "ids" extra leaves the selection unchanged.
	 */
	protected void hook(Communication cf) {
		super.hook(cf);
		String ids=getIntent().getStringExtra("ids");
		if(ids!=null&&!"".equals(ids)){
			((InsuranceManagerAdapter)adapter).setIds(ids);
		}
	}
}
