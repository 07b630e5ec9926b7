/*
 * Paged list of the shop's referral records, fetched from "getShopExtendRecord". Load and
 * pull-to-refresh send paging type 0, load-more sends type 1, and both requests go through
 * pagingLoad inherited from PagingListActivity. The list and adapter fields are inherited;
 * initView fills them in.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.os.Bundle;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONObject;

public class ShopExtendRecorder extends PagingListActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extend_record);
		initView();
	}
	
	private void initView(){
		setTitle("推荐记录");
		list = (CustomListView) findViewById(R.id.extend_record_listview);
		list.setPullLoadEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				RefreshData();
			}
			@Override
			public void onLoadMore() {
				GetMoreData();
			}
		});
		// The empty starting list gives the view an adapter before the first page arrives.
		adapter = new ShopExtendRecorderAdapter(this, new LinkedList<JSONObject>());
		list.setAdapter(adapter);
	}
	
	protected void load(){
		RefreshData();
	}
	
	private void RefreshData(){
		Communication ifif = getCommunication("getShopExtendRecord");
		ifif.setWhat("");
		ifif.setPagingType(0);
		processInterfeceInfo(ifif);
	}
	
	private void GetMoreData(){
		Communication ifif = getCommunication("getShopExtendRecord");
		ifif.setPagingType(1);
		processInterfeceInfo(ifif);
	}
	
	private void processInterfeceInfo(Communication ifif){
		pagingLoad(ifif);
	}

}
