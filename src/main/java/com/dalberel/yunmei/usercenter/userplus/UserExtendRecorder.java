/*
 * Shows the user's referral records in a pull-to-refresh list. Pulling down or load() sends a
 * getUserExtendRecord request with paging type 0, and scrolling to the end sends one with type 1.
 * Both go through the inherited pagingLoad into a UserExtendRecorderAdapter.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.os.Bundle;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONObject;

/** 
 * @ClassName: UserExtendRecorder 
 * @Description: 推荐记录
 */
public class UserExtendRecorder extends PagingListActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extend_record);
		initView();
	}
	
	private void initView(){
		setTitle("推荐记录");
		
		// list and adapter are inherited fields; they are assigned here, before any request is
		// made.
		list = (CustomListView) findViewById(R.id.extend_record_listview);
		list.setPullLoadEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener(){
			@Override
			public void onRefresh() {
				RefreshData();
			}
			@Override
			public void onLoadMore() {
				GetMoreData();
			}
		});
		adapter = new UserExtendRecorderAdapter(this,new LinkedList<JSONObject>());
		list.setAdapter(adapter);
	}
	
	@Override
	protected void load(){
		RefreshData();
	}

	private void RefreshData() {
		Communication ifif = getCommunication("getUserExtendRecord");
		// Only the refresh request sets what to an empty string; the load-more request keeps
		// whatever getCommunication returns.
		ifif.setWhat("");
		// 0: refresh
		ifif.setPagingType(0);
		processInterfeceInfo(ifif);
	}

	private void GetMoreData() {
		Communication ifif = getCommunication("getUserExtendRecord");
		// 1: load more
		ifif.setPagingType(1);
		processInterfeceInfo(ifif);
	}

	private void processInterfeceInfo(Communication ifif) {
		pagingLoad(ifif);

	}

}
