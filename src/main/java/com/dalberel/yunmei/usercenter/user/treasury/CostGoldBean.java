/*
 * Shows the user's spending records page by page, filtered by two separate tab groups: one picks
 * the statistics period (date, month or year) and the other picks the kind of spending. Both
 * choices live in fields that processInterfeceInfo copies into every "getTreasuryInfo" request,
 * and the item click forwards them to GetAndCostInfo, so the list and the detail screen use the
 * same filters. reFresh asks for page type 0 with a progress text, loadMore asks for page type 1,
 * and both go through pagingLoad from the base class.
 */
package com.dalberel.yunmei.usercenter.user.treasury;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.usercenter.GetAndCostInfo;

import java.util.LinkedList;

/**
 * 用户支出明细
 */
public class CostGoldBean extends PagingListActivity {

	/**
	 * The highlighted button of each tab group: tabBefore1 for the period group, tabBefore2 for
	 * the spending-kind group, kept so the old highlight can be cleared.
	 */
	private Button tabBefore1, tabBefore2;

	private String statisticsType = "date";
	/**
	 * Sent to the server and to the detail screen as its ordinal, so reordering the GoldBeanType
	 * constants changes the values sent.
	 */
	private UserTreasury.GoldBeanType type = UserTreasury.GoldBeanType.BUY_SOMETHING;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_cost_bean);

		initView();
	}

	@Override
	protected void load() {
		reFresh();
	}

	private void initView() {
		setTitle("支出明细");

		list = (CustomListView) findViewById(R.id.cost_bean_listview);
		list.setPullLoadEnable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list has a header row at position 0
				--position;
				if (position < 0 || position >= adapter.getCount())
					return;
				Intent intent = new Intent(CostGoldBean.this,
						GetAndCostInfo.class);
				// Relies on UserTreasuryAdapter having set a ViewHolder as each row's tag; any
				// other tag type would throw ClassCastException here.
				intent.putExtra("span", ((UserTreasuryAdapter.ViewHolder) view
						.getTag()).span);
				intent.putExtra("statisticsType", statisticsType);
				intent.putExtra("infoType", 1);
				intent.putExtra("type", type.ordinal());
				// Matches the subjectType sent with the list request, so the detail screen gets
				// the same subject as the list.
				intent.putExtra("target", "person");
				startActivity(intent);
			}
		});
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

		// Seeds the default tabs to match the initial "date" and BUY_SOMETHING values, so the
		// first click on another tab has a button to clear.
		tabBefore1 = itisButton(R.id.cost_bean_by_day);
		tabBefore2 = itisButton(R.id.cost_bean_buy_service);

		// Starts with an empty list; rows come only from the paged requests.
		adapter = new UserTreasuryAdapter(getBaseContext(),
				new LinkedList<>());
		list.setAdapter(adapter);
	}

	private void reFresh() {
		Communication ci = this.getCommunication("getTreasuryInfo");
		ci.setWhat("正在获取数据...");
		// Page type 0 marks a refresh and 1 in loadMore marks the next page; only the refresh
		// shows the progress text.
		ci.setPagingType(0);
		processInterfeceInfo(ci);
	}

	private void loadMore() {
		Communication ci = this.getCommunication("getTreasuryInfo");
		ci.setPagingType(1);
		processInterfeceInfo(ci);
	}

	private void processInterfeceInfo(Communication ci) {
		ci.putValue("statisticsType", statisticsType);
		ci.putValue("objectType", String.valueOf(type.ordinal()));
		ci.putValue("subjectType", "person");// 个人明细
		pagingLoad(ci);
	}

	/**
	 * Public with a single View parameter, the form Android needs for a layout onClick attribute.
	 * Each case clears the old tab in its own group, highlights the tapped one, changes one filter
	 * and reloads from page 0. The other group's choice is kept, so a month tab followed by a
	 * product tab asks for monthly BUY_VIP records.
	 */
	public void function(View view) {
		// 0x00ffffff: fully transparent white
		switch (view.getId()) {
		case R.id.cost_bean_by_day:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) view;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue);
			statisticsType = "date";
			reFresh();
			break;
		case R.id.cost_bean_by_mon:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) view;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue);
			statisticsType = "month";
			reFresh();
			break;
		case R.id.cost_bean_by_year:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) view;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue);
			statisticsType = "year";
			reFresh();
			break;
		case R.id.cost_bean_buy_service:
			if (tabBefore2 != null)
				tabBefore2.setBackgroundColor(0x00ffffff);
			tabBefore2 = (Button) view;
			tabBefore2.setBackgroundResource(R.drawable.shape_blue_bottom);
			type = UserTreasury.GoldBeanType.BUY_SOMETHING;
			reFresh();
			break;
		case R.id.cost_bean_buy_product:
			if (tabBefore2 != null)
				tabBefore2.setBackgroundColor(0x00ffffff);
			tabBefore2 = (Button) view;
			tabBefore2.setBackgroundResource(R.drawable.shape_blue_bottom);
			type = UserTreasury.GoldBeanType.BUY_VIP;
			reFresh();
			break;
		}
	}

}
