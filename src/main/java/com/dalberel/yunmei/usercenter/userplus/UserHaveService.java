/*
 * Lists the service products the user owns. Pages come from getUserHavedService requests, type 0
 * to refresh and type 1 to load more, through pagingLoad into a UserHaveServiceAdapter. Tapping a
 * row passes that row's JSON, as a string, to UserServiceShow.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONObject;

/** 
 * @ClassName: UserHaveService
 */
public class UserHaveService extends PagingListActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_service);
		initView();
	}
	
	private void initView(){
		setTitle("服务产品");
		
		list = (CustomListView) findViewById(R.id.user_service_listview);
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
		adapter = new UserHaveServiceAdapter(this,new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				JSONObject json = null;
				// the list view's header takes position 0
				int index = position - 1;
				// Rejects the header and any position past the adapter's last row.
				if(index >= 0 && index < adapter.getCount()){
					json = (JSONObject) adapter.getItem(index);
					Intent intent = new Intent(UserHaveService.this, UserServiceShow.class);
					// The object goes as text because the intent carries it as a String extra.
					intent.putExtra("data",json.toString());
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void load(){
		RefreshData();
	}

	private void RefreshData() {
		Communication ifif = getCommunication("getUserHavedService");
		// 0: refresh
		ifif.setPagingType(0);
		processInterfeceInfo(ifif);
	}

	private void GetMoreData() {
		Communication ifif = getCommunication("getUserHavedService");
		// 1: load more
		ifif.setPagingType(1);
		processInterfeceInfo(ifif);
	}

	private void processInterfeceInfo(Communication ifif) {
		pagingLoad(ifif);
	}

}
