/*
 * Pages through the user's usage records for one service product. load() takes the product id from
 * the launching intent and the person id from the stored user JSON, then refreshes. Every request,
 * whether refresh (type 0) or load more (type 1), carries both ids, which processInterfeceInfo
 * adds before pagingLoad.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.os.Bundle;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: UserServiceRecorder 
 * @Description: 用户对于服务类产品的记录
 */
public class UserServiceRecorder extends PagingListActivity{
	/**
	 * Set in load(); until then both are null, and they are sent as they stand.
	 */
	private String productId,personId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_service_record);
		initView();
	}
	
	private void initView(){
		setTitle("服务记录");
		
		list = (CustomListView) findViewById(R.id.user_service_record_listview);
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
		adapter = new UserServiceRecorderAdapter(this,new LinkedList<JSONObject>());
		list.setAdapter(adapter);
	}
	
	@Override
	protected void load(){
		productId = getIntent().getStringExtra("id");
		try{
			// When no user is stored or the JSON fails to parse, personId stays null and the
			// request still goes out.
			String user = loadUserData("ordinaryUserInfo",null);
			if(user != null)
				personId = new JSONObject(user).optString("id");
    	}catch(JSONException e){Reporter.e("onCreate()",e);}
		RefreshData();
	}

	private void RefreshData() {
		Communication ifif = getCommunication("getUserUseServiceRecord");
		ifif.setWhat("");
		// 0: refresh
		ifif.setPagingType(0);
		processInterfeceInfo(ifif);
	}

	private void GetMoreData() {
		Communication ifif = getCommunication("getUserUseServiceRecord");
		// 1: load more
		ifif.setPagingType(1);
		processInterfeceInfo(ifif);
	}

	private void processInterfeceInfo(Communication ifif) {
		// Added here so both paging paths send the same filter.
		ifif.putValue("personId",personId);
		ifif.putValue("productId",productId);
		pagingLoad(ifif);
	}

}
