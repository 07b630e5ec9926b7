/*
 * Lists the user's return orders in pages, filtered by a state chosen from a row of tab buttons.
 * reFresh (first page) and loadMore (next page) both build a "getUserReturnOrder" request and pass
 * it through processInterfeceInfo, which adds the current filter and hands it to the base class's
 * pagingLoad. Tapping a row opens UserReturnOrderInfoShow with that row's JSON. It also declares
 * the state names and the enum that the detail screen and the adapter use to read an order's
 * numeric state.
 */
package com.dalberel.yunmei.usercenter.user.order.returnorder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONObject;

public class UserReturnOrderManager extends PagingListActivity {
	/**
	 * The tab currently highlighted; starts as the "all" button.
	 */
	private Button tabBefore1;
	/**
	 * -1 asks for all states; otherwise it holds a returnOrderType ordinal.
	 */
	private int returnOrderState = -1;
	/**
	 * Eight names in the same order as returnOrderType's constants, so index i names the constant
	 * with ordinal i; both are indexed by an order's numeric state.
	 */
	public static String[] returnOrderstatesName = { "未处理", "未同意", "待发货", "待收货",
			"退货作废", "申请介入", "退货完成", "介入中" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_return_order_manager);
		initView();
	}

	private void initView() {
		setTitle("退货管理");
		list = (CustomListView) findViewById(R.id.user_return_order_manager_list);
		// 定义上下拉的功能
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
		// 初始化适配器
		adapter = new UserReturnOrderManagerAdapter(getBaseContext(),
				new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("位置", "dianji" + position);
				// 列表首行是下拉刷新头，需减一
				position--;
				// Rejects the header, which gives -1 after the shift, and the footer, which gives
				// an index equal to the count.
				if (position >= 0 && position < adapter.getCount()) {
					JSONObject data = (JSONObject) adapter.getItem(position);
					Intent intent = new Intent(UserReturnOrderManager.this,
							UserReturnOrderInfoShow.class);
					intent.putExtra("orderInfo", data.toString());
					startActivity(intent);
				}
			}
		});
		// The starting highlight is the "all" tab, matching returnOrderState -1.
		tabBefore1 = itisButton(R.id.user_return_order_manager_order_return_all);
	}

	@Override
	protected void load() {
		reFresh();
	}

	private void reFresh() {
		Communication ci = getCommunication("getUserReturnOrder");
		ci.setWhat("");
		ci.setPagingType(0);
		processInterfeceInfo(ci);
	}

	private void loadMore() {
		Communication ci = getCommunication("getUserReturnOrder");
		ci.setPagingType(1);
		processInterfeceInfo(ci);
	}

	private void processInterfeceInfo(Communication ci) {
		// The filter goes out as a string, for example "-1" for all or "0" for the WAITDISPOSE
		// tab.
		ci.putValue("state", String.valueOf(returnOrderState));
		pagingLoad(ci);
	}

	public void function(View v) {
		switch (v.getId()) {
		case R.id.user_return_order_manager_order_return_all:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0xffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			returnOrderState = -1;
			reFresh();
			break;
		case R.id.user_return_order_manager_order_return_get:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0xffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			// Each tab sends its constant's ordinal: WAITRECEIVE is 3 here, WAITDISPOSE 0,
			// WAITSEND 2 and THIRDPARTYING 7.
			returnOrderState = returnOrderType.WAITRECEIVE.ordinal();
			reFresh();
			break;
		case R.id.user_return_order_manager_order_return_do:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0xffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			returnOrderState = returnOrderType.WAITDISPOSE.ordinal();
			reFresh();
			break;
		case R.id.user_return_order_manager_order_return_send:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0xffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			returnOrderState = returnOrderType.WAITSEND.ordinal();
			reFresh();
			break;
		case R.id.user_return_order_manager_order_return_intervene:
			if (tabBefore1 != null)
				tabBefore1.setBackgroundColor(0xffffff);
			tabBefore1 = (Button) v;
			tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
			returnOrderState = returnOrderType.THIRDPARTYING.ordinal();
			reFresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Ordinals double as the numeric states sent to the server and read back from orders, so
	 * reordering or inserting constants changes both the codes sent and the names shown.
	 */
	public enum returnOrderType {
		WAITDISPOSE, DISAGREE, WAITSEND, WAITRECEIVE, CANCEL, THIRDPARTY, FINISH, THIRDPARTYING
		// 未处理 不同意 代发货 待收货 撤销 第三方  退货完成 介入中
	};

}
