/*
 * Shows the user's income records page by page and sends the same "getTreasuryInfo" request as the
 * spending list. Only the income kinds of GoldBeanType go into objectType here. Two tab groups set
 * the filters: tabBefore1 covers three periods (date, month, year) and tabBefore2 covers five
 * income kinds. Both filters sit in fields that processInterfeceInfo adds to every request and
 * that the item click passes to GetAndCostInfo. reFresh starts again from page type 0 with a
 * progress message, loadMore asks for page type 1, and pagingLoad from the base class does the
 * loading.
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
 * 用户收入明细
 */
public class GetGoldBean extends PagingListActivity {

	/**
	 * The highlighted button of each group, kept so a later tap can reset its background before
	 * marking the new one.
	 */
	private Button tabBefore1, tabBefore2;

	private String statisticsType = "date";
	/**
	 * RECHARGE is the starting income kind and matches the get_bean_buy tab that initView
	 * preselects.
	 */
	private UserTreasury.GoldBeanType type = UserTreasury.GoldBeanType.RECHARGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_get_bean);

		initView();
	}

	@Override
	protected void load() {
		reFresh();
	}

	private void initView() {
		setTitle("收入明细");

		list = (CustomListView) findViewById(R.id.get_bean_listview);
		list.setPullLoadEnable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list has a header row at position 0
				--position;
				// Guards taps on the header and on footer rows past the adapter's end, e.g. raw
				// position 0 becomes -1 and is ignored.
				if (position < 0 || position >= adapter.getCount())
					return;
				Intent intent = new Intent(GetGoldBean.this,
						GetAndCostInfo.class);
				// Expects UserTreasuryAdapter's ViewHolder as the row tag; another tag type would
				// throw ClassCastException.
				intent.putExtra("span", ((UserTreasuryAdapter.ViewHolder) view
						.getTag()).span);
				intent.putExtra("statisticsType", statisticsType);
				// The detail screen receives the same period, kind ordinal and "person" subject as
				// the list request, so the two views agree.
				intent.putExtra("infoType", 1);
				intent.putExtra("type", type.ordinal());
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

		// Seeds the default tabs so the first switch in each group has a previous button to clear.
		tabBefore1 = itisButton(R.id.get_bean_by_day);
		tabBefore2 = itisButton(R.id.get_bean_buy);

		// Starts empty; rows arrive only through the paged requests.
		adapter = new UserTreasuryAdapter(getBaseContext(),
				new LinkedList<>());
		list.setAdapter(adapter);
	}

	private void reFresh() {
		Communication ci = this.getCommunication("getTreasuryInfo");
		ci.setWhat("正在获取数据...");
		// Type 0 restarts the paging, against type 1 in loadMore, which carries no progress text.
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
		// Ordinal as text, so the order of the GoldBeanType constants sets the number the server
		// receives.
		ci.putValue("objectType", String.valueOf(type.ordinal()));
		ci.putValue("subjectType", "person");// 个人明细
		pagingLoad(ci);
	}

	/**
	 * Single View parameter, the signature Android needs for a layout onClick attribute. Each
	 * period case changes only statisticsType, and each income case changes only type. Every case
	 * reloads from page 0 and keeps the other group's selection, e.g. year then system gives
	 * yearly SYS_GIVE records.
	 */
	public void function(View view) {
		// 0x00ffffff: fully transparent white
		switch (view.getId()) {
		case R.id.get_bean_by_day:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) view;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue);
			statisticsType = "date";
			reFresh();
			break;
		case R.id.get_bean_by_mon:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) view;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue);
			statisticsType = "month";
			reFresh();
			break;
		case R.id.get_bean_by_year:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) view;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue);
			statisticsType = "year";
			reFresh();
			break;
		case R.id.get_bean_buy:
			if (tabBefore2 != null)
				tabBefore2.setBackgroundColor(0x00ffffff);
			tabBefore2 = (Button) view;
			tabBefore2.setBackgroundResource(R.drawable.shape_blue_bottom);
			type = UserTreasury.GoldBeanType.RECHARGE;
			reFresh();
			break;
		case R.id.get_bean_pick:
			if (tabBefore2 != null)
				tabBefore2.setBackgroundColor(0x00ffffff);
			tabBefore2 = (Button) view;
			tabBefore2.setBackgroundResource(R.drawable.shape_blue_bottom);
			type = UserTreasury.GoldBeanType.ADVERT_CLICK;
			reFresh();
			break;
		case R.id.get_bean_extend:
			if (tabBefore2 != null)
				tabBefore2.setBackgroundColor(0x00ffffff);
			tabBefore2 = (Button) view;
			tabBefore2.setBackgroundResource(R.drawable.shape_blue_bottom);
			type = UserTreasury.GoldBeanType.REFEREE_ADVERT_CLICK;
			reFresh();
			break;
		case R.id.get_bean_return:
			if (tabBefore2 != null)
				tabBefore2.setBackgroundColor(0x00ffffff);
			tabBefore2 = (Button) view;
			tabBefore2.setBackgroundResource(R.drawable.shape_blue_bottom);
			type = UserTreasury.GoldBeanType.RETURN_PEOPLE;
			reFresh();
			break;
		case R.id.get_bean_system:
			if (tabBefore2 != null)
				tabBefore2.setBackgroundColor(0x00ffffff);
			tabBefore2 = (Button) view;
			tabBefore2.setBackgroundResource(R.drawable.shape_blue_bottom);
			type = UserTreasury.GoldBeanType.SYS_GIVE;
			reFresh();
			break;
		}
	}

}
