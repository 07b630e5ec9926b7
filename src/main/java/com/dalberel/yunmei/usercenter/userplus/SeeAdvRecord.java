/*
 * Shows the user's advertisement viewing history as a list that can be refreshed by pulling and
 * extended by loading more, backed by SeeAdvRecordAdapter. Refresh and load-more both send
 * "getSeeAdvRecord" through the inherited pagingLoad and differ only in paging type. Tapping a row
 * opens ReadAdv for that record.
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
import com.dalberel.yunmei.plaza.readadv.ReadAdv;

import java.util.LinkedList;

import org.json.JSONObject;

/***
 * 这是程序实现单元 浏览记录
 */
public class SeeAdvRecord extends PagingListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_adv_record);
		initView();
	}

	private void initView() {
		setTitle("观看记录");

		// list and adapter are inherited from PagingListActivity rather than declared here.
		list = (CustomListView) findViewById(R.id.see_adv_record_listview);
		list.setPullLoadEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			public void onRefresh() {
				RefreshData();
			}

			public void onLoadMore() {
				GetMoreData();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View arg1, int position,
					long arg3) {
				// List positions run one ahead of adapter indices, so position 1 maps to item 0,
				// and positions outside the adapter's range are ignored.
				int index = position - 1;
				if ((index >= 0) && (index < adapter.getCount())) {
					JSONObject jo = (JSONObject) adapter.getItem(index);
					Intent detail = new Intent(SeeAdvRecord.this,
							ReadAdv.class);
					// ReadAdv receives the record's numeric id as a string under "advId" and its
					// "type" as an int.
					detail.putExtra("advId",
							String.valueOf(jo.optLong("id")));
					detail.putExtra("type", jo.optInt("type"));
					startActivity(detail);
				}
			}
		});

		adapter = new SeeAdvRecordAdapter(SeeAdvRecord.this,
				new LinkedList<JSONObject>(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		list.setAdapter(adapter);
	}

	@Override
	protected void load() {
		RefreshData();
	}

	/**
	 * 本实现单元执行刷新请求 执行数据重载
	 */
	private void RefreshData() {
		Communication communication = getCommunication("getSeeAdvRecord");
		// The reload uses type 0 and GetMoreData uses type 1 for the next page; otherwise the two
		// requests are identical.
		communication.setPagingType(0);
		processInterfeceInfo(communication);
	}

	/**
	 * 本实现单元执行分页请求 执行分页加载
	 */
	private void GetMoreData() {
		Communication communication = getCommunication("getSeeAdvRecord");
		communication.setPagingType(1);
		processInterfeceInfo(communication);
	}

	private void processInterfeceInfo(Communication communication) {
		pagingLoad(communication);
	}
}
