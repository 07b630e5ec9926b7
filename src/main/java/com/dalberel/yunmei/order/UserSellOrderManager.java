/*
 * Lists the user's sell orders page by page, filtered by a state chosen through tab buttons, and
 * opens UserSellOrderInfoShow for a tapped row. Every load passes through processInterfeceInfo,
 * which adds payType and orderType of -1 and the current state before calling pagingLoad. reFresh
 * asks for the first page (paging type 0) and loadMore for the next one (1). A tab press moves the
 * highlight, sets sellOrderState and refreshes from the first page.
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

public class UserSellOrderManager extends PagingListActivity
{
	
	/**
	 * Ordinals are the server's state codes and line up with sellOrderstatesName, so code i is
	 * named by entry i; UserSellOrderInfoShow relies on this.
	 */
	public static enum sellOrderType
	{
		WAITPAY, 
		WAITSEND, 
		WAITCOLLECT, 
		WAITRECEIVE, 
		RECEIVE, 
		FINISH, 
		CANCEL, 
		RETURNED
	};
	
	public static String[] sellOrderstatesName = new String[]{"未支付","待发货","待自取","待收货","待评价","完成","作废","退货处理"};

	/**
	 * The currently highlighted tab; its background is cleared to transparent when another tab is
	 * chosen.
	 */
	private Button tabBefore1;
	
	/**
	 * 用户订单的状态，如果是-1，则是查询所有，如果是其他数字则按照相关订单状态进行查询
	 */
	private int sellOrderState = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sell_order_manager);
		
		initView();
	}
	
	private void initView()
	{
		setTitle("订单管理");
		
		// list and adapter are not declared here, so they come from PagingListActivity.
		list = (CustomListView) findViewById(R.id.user_sell_order_manager_list);
		list.setPullLoadEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener()
		{
			@Override
			public void onRefresh()
			{
				reFresh();
			}

			@Override
			public void onLoadMore()
			{
				loadMore();
			}
		});
		
		adapter =  new UserSellOrderManagerAdapter(getBaseContext(), new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions count one leading row, so row 1 maps to item 0; the range check
				// ignores that leading row and anything past the data.
				position = position - 1;
				if(position >= 0 && position < adapter.getCount())
				{
					JSONObject data = (JSONObject) adapter.getItem(position);
					Intent intent = new Intent(UserSellOrderManager.this, UserSellOrderInfoShow.class);
					intent.putExtra("orderInfo", data.toString());
					startActivity(intent);
				}
			}
		});

		// The screen starts on the all-orders tab, matching the initial sellOrderState of -1.
		tabBefore1 = (Button) itisButton(R.id.user_sell_order_manager_order_sell_all);
	}
	
	@Override 
	protected void load()
	{
		reFresh();
	}
	
	private void reFresh()
	{
		Communication ci = getCommunication("getUserSellOrder");
		ci.setWhat("");
		ci.setPagingType(0);
		processInterfeceInfo(ci);
	}
	
	private void loadMore()
	{
		Communication ci = getCommunication("getUserSellOrder");
		ci.setPagingType(1);
		processInterfeceInfo(ci);
	}
	
	private void processInterfeceInfo(Communication ci)
	{
		ci.putValue("payType", "-1");
		ci.putValue("orderType", "-1");
		ci.putValue("state", String.valueOf(sellOrderState));

		pagingLoad(ci);
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void function(View v)
	{
		// Each tab repeats the same steps: clear the old highlight, mark the pressed button, set
		// the filter and reload from page one.
		switch (v.getId())
		{
		case R.id.user_sell_order_manager_order_sell_all:
			if(null != tabBefore1)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			sellOrderState = -1;
			reFresh();
			break;
		case R.id.user_sell_order_manager_order_sell_pay:
			if(null != tabBefore1)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			// For example, WAITPAY sends state "0" and WAITSEND sends "1".
			sellOrderState = sellOrderType.WAITPAY.ordinal();
			reFresh();
			break;
		case R.id.user_sell_order_manager_order_sell_send:
			if(null != tabBefore1)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			sellOrderState = sellOrderType.WAITSEND.ordinal();
			reFresh();
			break;
		case R.id.user_sell_order_manager_order_sell_get:
			if(null != tabBefore1)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			sellOrderState = sellOrderType.WAITRECEIVE.ordinal();
			reFresh();
			break;
		case R.id.user_sell_order_manager_order_sell_discuss:
			if(null != tabBefore1)
				tabBefore1.setBackgroundColor(0x00ffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			sellOrderState = sellOrderType.RECEIVE.ordinal();
			reFresh();
			break;
		}
	}
}
