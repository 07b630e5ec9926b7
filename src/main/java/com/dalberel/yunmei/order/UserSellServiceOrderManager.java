/*
 * Shows the orders a user has sold as a paged list, filtered by order state. A tab click sets
 * sellOrderState. Both the refresh path and the load-more path then go through
 * processInterfeceInfo, which adds that state to a getUserSellOrder request and hands it to
 * pagingLoad, so later pages keep the filter of the tab chosen last. Tapping a row opens
 * UserSellOrderInfoShow with that row's JSON as a string in the "orderInfo" extra.
 */
package com.dalberel.yunmei.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONObject;

//用户销售的服务订单管理
public class UserSellServiceOrderManager extends PagingListActivity{
	/**
	 * Holds the currently highlighted tab. It starts as the all-orders button so that the first
	 * tab switch clears that button's highlight.
	 */
	private Button tabBefore1;//tab按钮
	//订单状态
	private int sellOrderState=-1;
	//查询订单类型的枚举
	public enum sellOrderType{
		WAITPAY,//未支付
		WAITSEND,//待发货
		WAITCOLLECT,//待自取
		WAITRECEIVE,//待收货
		RECEIVE,//待评价
		FINISH,//完成
		CANCEL,//作废
		RETURNED,//退货处理
	};
	/**
	 * Labels are in the same order as the sellOrderType constants, so index i names the constant
	 * with ordinal i.
	 */
	public static String[] sellOrderstatesName = {
			"未支付","待发货","待自取","待收货","待评价","完成","作废","退货处理"
			};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sell_service_order_manager);
		
		initView();
	}
	
	private void initView(){
		setTitle("订单管理");
		list = (CustomListView) findViewById(R.id.user_sell_service_order_manager_list);
		//显示列表底部加载更多
		list.setPullLoadEnable(true);
		//列表监听
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				reFresh();
			}
			
			@Override
			public void onLoadMore() {
				//获取更多数据
				loadMore();
			}
		});
		//适配器
		adapter = new UserSellOrderManagerAdapter(getBaseContext(), new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of adapter indices. Position 0 and positions past
				// the last row fall outside the guard and are ignored.
				int index = position - 1;
				if(index >= 0 && index < adapter.getCount()){
					JSONObject data = (JSONObject)adapter.getItem(index);
					Intent intent = new Intent(UserSellServiceOrderManager.this, UserSellOrderInfoShow.class);
					intent.putExtra("orderInfo", data.toString());
					startActivity(intent);
				}
			}
		});
		//初始化订单tab按钮
		tabBefore1 = itisButton(R.id.user_sell_service_order_manager_order_sell_all);
	}
	
	@Override
	protected void load() {
		reFresh();
	}
	
	// 刷新数据
	private void reFresh(){
		// 刷新数据
		Communication communication = getCommunication("getUserSellOrder");
		communication.setWhat("");
		// Paging type 0 starts over from the first page; loadMore uses 1 to append the next page.
		communication.setPagingType(0);
		processInterfeceInfo(communication);
	}

	// 获取更多数据
	private void loadMore(){
		Communication communication = getCommunication("getUserSellOrder");
		communication.setPagingType(1);
		processInterfeceInfo(communication); 
	}

	// 处理接口信息
	private void processInterfeceInfo(Communication communication){
		// Pay type and order type are fixed at -1; only the state changes with the selected tab.
		communication.putValue("payType","-1");
		communication.putValue("orderType", "-1");
		communication.putValue("state",String.valueOf(sellOrderState));
		pagingLoad(communication);
	}
	
	public void function(View v){
		// Each tab branch does the same steps: clear the old tab, highlight the clicked one, set
		// the state filter and reload from the first page. Other ids do nothing.
		switch (v.getId()) {
		case R.id.user_sell_service_order_manager_order_sell_all:
			if (tabBefore1 != null){
				// 0xffffff has a zero alpha byte, so the old tab's background becomes transparent.
				tabBefore1.setBackgroundColor(0xffffff);
			}
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			sellOrderState = -1;
			reFresh();
			break;
		case R.id.user_sell_service_order_manager_order_sell_pay:
			if (tabBefore1 != null){
				tabBefore1.setBackgroundColor(0xffffff);
			}
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			sellOrderState = sellOrderType.WAITPAY.ordinal();
			reFresh();
			break;
		case R.id.user_sell_service_order_manager_order_sell_finish:
			if (tabBefore1 != null){
				tabBefore1.setBackgroundColor(0xffffff);
			}
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			sellOrderState = sellOrderType.FINISH.ordinal();
			reFresh();
			break;
		case R.id.user_sell_service_order_manager_order_sell_cancel:
			if (tabBefore1 != null){
				tabBefore1.setBackgroundColor(0xffffff);
			}
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			sellOrderState = sellOrderType.CANCEL.ordinal();
			reFresh();
			break;
		default:
			break;
		}
	}
}
