/*
 * Paged list of users who collected this shop, fetched from "getUserOfCollectThisShop". Load and
 * pull-to-refresh send paging type 0, load-more sends type 1, and pagingLoad from
 * PagingListActivity handles both. RefreshData here does not call setWhat, unlike the
 * referral-record screen.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.os.Bundle;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONObject;

public class ShopFuns extends PagingListActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_funs);
		initView();
	}
	
	private void initView(){
		setTitle("用户收藏");
		list = (CustomListView) findViewById(R.id.shop_funs_listview);
		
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
		// The empty backing list gives the inherited adapter field a value before the first page
		// arrives.
		adapter = new ShopFunsAdapter(this, new LinkedList<JSONObject>());
		list.setAdapter(adapter);
	}
	
	protected void load(){
		RefreshData();
	}
	
	private void RefreshData(){
		Communication ifif = getCommunication("getUserOfCollectThisShop");
		ifif.setPagingType(0);
		processInterfeceInfo(ifif);
	}
	
	private void GetMoreData(){
		Communication ifif = getCommunication("getUserOfCollectThisShop");
		ifif.setPagingType(1);
		processInterfeceInfo(ifif);
	}
	
	private void processInterfeceInfo(Communication ifif){
		pagingLoad(ifif);
	}
}
