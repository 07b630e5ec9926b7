/*
 * Shows the settlement records a page at a time. The list and adapter fields come from
 * PagingListActivity; initView binds them to a CustomListView with pull-to-load enabled and a
 * SettleRecorderAdapter over an empty list. load and pull-to-refresh both call RefreshData,
 * load-more calls GetMoreData, and both hand a getSettleRecoder request to pagingLoad, differing
 * only in paging type.
 */
package com.dalberel.yunmei.usercenter.shop.settle;

import android.os.Bundle;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONObject;

public class SettleRecorder extends PagingListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settle_recorder);
		initView();
	}

	private void initView() {
		setTitle("汇款记录");
		list = (CustomListView) findViewById(R.id.settle_record_listview);
		list.setPullLoadEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {

			public void onRefresh() {
				RefreshData();
			}

			public void onLoadMore() {
				GetMoreData();
			}

		});
		adapter = new SettleRecorderAdapter(this,
				new LinkedList<JSONObject>());
		list.setAdapter(adapter);

	}

	@Override
	protected void load() {
		RefreshData();
	}

	private void RefreshData() {
		Communication ifif = getCommunication("getSettleRecoder");
		// Only the refresh path sets an empty What; GetMoreData leaves it unset.
		ifif.setWhat("");
		// paging type 0: refresh from the first page
		ifif.setPagingType(0);
		processInterfeceInfo(ifif);
	}

	private void GetMoreData() {
		Communication ifif = getCommunication("getSettleRecoder");
		// paging type 1: load the next page
		ifif.setPagingType(1);
		processInterfeceInfo(ifif);

	}

	/**
	 * Both paging paths pass through this one method on their way to pagingLoad.
	 */
	private void processInterfeceInfo(Communication ifif) {
		pagingLoad(ifif);
	}
}
