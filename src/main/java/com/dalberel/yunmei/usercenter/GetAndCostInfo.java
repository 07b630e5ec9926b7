/*
 * Lists the income and spending details for one of two balances in a paged, pull-to-refresh list.
 * The Intent extras read at creation choose the balance kind and the query filters. On refresh or
 * load-more, a request is built for the matching query name. processInterfeceInfo then adds the
 * shared filters and runs the paged load.
 */
package com.dalberel.yunmei.usercenter;

import android.os.Bundle;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

/**
 * 云币、金豆收支
 */
public class GetAndCostInfo extends PagingListActivity {

	/**
	 * Values for the "infoType" extra; they choose both the unit label given to the adapter and
	 * the query name.
	 */
	public static final int CLOUD_TYPE = 0;
	public static final int GOLD_TYPE = 1;
	
	private String target;
	private int type,infoType;
	private String detailSpan;
	private String statisticsType;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_adn_cost_info);
		intiView();
	}

	private void intiView() {
		setTitle("详情");
		target = getIntent().getStringExtra("target");
		type = getIntent().getIntExtra("type", 0);
		// Both type extras default to 0, so a missing infoType is treated as CLOUD_TYPE.
		infoType = getIntent().getIntExtra("infoType", 0);
		detailSpan = getIntent().getStringExtra("span");
		statisticsType = getIntent().getStringExtra("statisticsType");
		// For any other infoType, name stays null and is passed to the adapter as is.
		switch (infoType) {
		case CLOUD_TYPE:
			name = "云币";
			break;
		case GOLD_TYPE:
			name = "金豆";
			break;
		default:
			break;
		}
		list = (CustomListView) findViewById(R.id.get_and_cost_list);
		adapter = new GetAndCostAdapter(this, new LinkedList<>(),name);
		list.setAdapter(adapter);
		list.setPullLoadEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				reFresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
	}
	
	/**
	 * Only the gold-bean query carries the "subjectType" filter taken from the "target" extra. For
	 * an unknown infoType ci stays null and nothing is requested.
	 */
	private void reFresh(){
		Communication ci = null;
		switch (infoType) {
		case CLOUD_TYPE:
			ci = getCommunication("getCloudInfo");
			ci.setPagingType(0);
			break;
		case GOLD_TYPE:
			ci = getCommunication("getTreasuryInfo");
			ci.setPagingType(0);
			ci.putValue("subjectType", target);
		default:
			break;
		}
		processInterfeceInfo(ci);
		
	}

	private void loadMore(){
		Communication ci = null;
		switch (infoType) {
		case CLOUD_TYPE:
			ci = getCommunication("getCloudInfo");
			ci.setPagingType(1);
			break;
		case GOLD_TYPE:
			ci = getCommunication("getTreasuryInfo");
			ci.setPagingType(1);
			ci.putValue("subjectType", target);
		default:
			break;
		}
		processInterfeceInfo(ci);
	}
	
	
	/**
	 * The null check makes unknown info types a no-op. "isDetail" is always sent as "true", and
	 * "type" is sent as text under "objectType".
	 */
	private void processInterfeceInfo(Communication ci){
		if(ci != null){
			ci.setWhat("正在获取数据...");
			ci.putValue("isDetail", "true");
			ci.putValue("statisticsType", statisticsType);
			ci.putValue("objectType", String.valueOf(type));
			ci.putValue("detailSpan", detailSpan);
			pagingLoad(ci);
		}
	}
	
	/**
	 * The first load is a page-one refresh, the same path pull-to-refresh uses.
	 */
	@Override
	protected void load() {
		reFresh();
	}

}
