/*
 * Shows the shop's gold-bean spending records as a paged list, filtered by day, month or year and
 * by a gold-bean category chosen from a second tab row. Refresh, load-more and tab clicks all
 * build a "getTreasuryInfo" request and pass it through processInterfeceInfo, which adds both
 * filters plus subjectType "shop" before pagingLoad. A tapped row opens GetAndCostInfo with
 * infoType 1, the current filters and a "shop" target.
 */
package com.dalberel.yunmei.usercenter.shop.treasury;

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
import com.dalberel.yunmei.usercenter.user.treasury.UserTreasury;

import java.util.LinkedList;

public class CostGoldBean extends PagingListActivity {
	private String statisticsType = "date";// 统计方式   date  month  year
	/**
	 * Only its ordinal is sent, so the declaration order of GoldBeanType in UserTreasury fixes the
	 * value the server and the detail screen receive.
	 */
	private UserTreasury.GoldBeanType type = UserTreasury.GoldBeanType.RETURN_PEOPLE;// 收支类型
	private Button tabBefore1, tabBefore2;// 用于维护样式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_cost_bean);
		initView();
	}

	private void initView() {
		setTitle("销售管理");// 设置标题
		list = (CustomListView) findViewById(R.id.cost_bean_listview);
		list.setPullLoadEnable(true);// 允许加载更多
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Shifts the listener position down by one before the bounds check, so position 0
				// never opens details and position 1 opens the first adapter item.
				position--;
				if (position >= 0 && position < adapter.getCount()) {
					Intent intent = new Intent(CostGoldBean.this,
							GetAndCostInfo.class);
					// The row's tag must be a ShopTreasuryAdapter.ViewHolder for this cast to
					// succeed.
					intent.putExtra("span",
							((ShopTreasuryAdapter.ViewHolder) view.getTag()).span);// 获取日期
					intent.putExtra("statisticsType", statisticsType);// 获取统计方式
					intent.putExtra("infoType", 1);// 设置类型
					intent.putExtra("type", type.ordinal());// 获取收支类型
					intent.putExtra("target", "shop");//金豆类,需要有目标参数
					startActivity(intent);
				}
			}
		});
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				CostGoldBean.this.reFresh();// 刷新
			}

			@Override
			public void onLoadMore() {
				CostGoldBean.this.loadMore();// 加载更多
			}
		});
		// Starting highlights; they match the defaults "date" and RETURN_PEOPLE so the first tab
		// switch resets the right button.
		tabBefore1 = itisButton(R.id.cost_bean_by_day);// 按日查看
		tabBefore2 = itisButton(R.id.cost_bean_return);// 遣返人数
		adapter = new ShopTreasuryAdapter(getBaseContext(),
				new LinkedList<>());
		list.setAdapter(adapter);
	}

	@Override
	protected void load() {
		reFresh();
	}

	// 刷新
	private void reFresh() {
		Communication ci = getCommunication("getTreasuryInfo");
		ci.setWhat("正在获取数据...");
		// First-page request with waiting text; loadMore sends paging type 1 and no text.
		ci.setPagingType(0);
		processInterfeceInfo(ci);
	}

	// 加载更多
	private void loadMore() {
		Communication ci = getCommunication("getTreasuryInfo");
		ci.setPagingType(1);
		processInterfeceInfo(ci);
	}

	// 处理接口
	private void processInterfeceInfo(Communication ci) {
		ci.putValue("statisticsType", statisticsType);
		ci.putValue("objectType", String.valueOf(type.ordinal()));
		// Unlike the cloud-bean screens, the gold-bean requests also carry subjectType "shop".
		ci.putValue("subjectType", "shop");
		pagingLoad(ci);
	}

	// 改变选择
	public void function(View v) {
		// Time tabs change statisticsType and category tabs change type; either way the list
		// reloads from the first page, and unlisted ids fall to default and change nothing.
		switch (v.getId()) {
		case R.id.cost_bean_by_day:// 按日查看
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(16777215);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue);
			statisticsType = "date";
			reFresh();
			break;
		case R.id.cost_bean_by_mon:// 按月查看
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(16777215);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue);
			statisticsType = "month";
			reFresh();
			break;
		case R.id.cost_bean_by_year:// 按年查看
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(16777215);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue);
			statisticsType = "year";
			reFresh();
			break;
		case R.id.cost_bean_return:// 遣返人数
			if (tabBefore2 != null)
				tabBefore2.setBackgroundColor(16777215);
			tabBefore2 = (Button) v;
			tabBefore2.setBackgroundResource(R.drawable.shape_blue_bottom);
			type = UserTreasury.GoldBeanType.RETURN_PEOPLE;
			reFresh();
			break;
		case R.id.cost_bean_exchange:// 兑换现金
			if (tabBefore2 != null)
				tabBefore2.setBackgroundColor(16777215);
			tabBefore2 = (Button) v;
			tabBefore2.setBackgroundResource(R.drawable.shape_blue_bottom);
			type = UserTreasury.GoldBeanType.CHANGE;
			reFresh();
			break;
		default:
			break;
		}
	}
}
