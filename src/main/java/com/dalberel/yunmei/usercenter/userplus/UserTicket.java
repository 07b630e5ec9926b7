/*
 * Lists the signed-in user's coupons in a pull-to-refresh list backed by UserTicketAdapter. load
 * reads the user id from stored "ordinaryUserInfo" data and then fetches the first page. Pulling
 * down reloads from the start with paging type 0, pulling up asks for the next page with type 1,
 * and both go through pagingLoad with personId attached. Tapping a coupon opens the service page
 * of its product when it has one.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的优惠券
 */
public class UserTicket extends PagingListActivity {

	/**
	 * Set in load before the first request; every request sends it as personId.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_ticket);
		initView();
	}

	private void initView() {
		setTitle("优惠券");
		list = (CustomListView) findViewById(R.id.user_ticket_listview);
		list.setPullLoadEnable(true);// 设置可以加载
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				RefreshData();
			}

			@Override
			public void onLoadMore() {
				// 上拉加载
				GetMoreData();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The list counts one row ahead of the adapter's items, so position 1 maps to item
				// 0 and positions outside the item range are ignored.
				int i = position - 1;
				if (i >= 0 && i < adapter.getCount()) {
					JSONObject json = (JSONObject) adapter.getItem(i);
					String productId = String.valueOf(json
							.optLong("productId"));
					Log.i("优惠券Id", productId);
					// productId is never null after String.valueOf; "0" is what optLong yields for
					// a missing key, and such coupons open nothing.
					if (productId != null && !"0".equals(productId)) {
						startActivity(new Intent(UserTicket.this,
								ServiceShow.class).putExtra("id", productId));
					}
				}
			}
		});
		adapter = new UserTicketAdapter(this, new LinkedList<JSONObject>());
		list.setAdapter(adapter);
	}

	@Override
	protected void load() {
		try {
			userId = String.valueOf(new JSONObject(loadUserData(
					"ordinaryUserInfo", null)).optLong("id"));
		} catch (JSONException e) {
			Reporter.e("load()", e);
		}
		RefreshData();
	}

	private void RefreshData() {
		Communication ifif = getCommunication("getUserTicket");
		ifif.setWhat("");
		// Type 0 makes pagingLoad start over from the first page, type 1 continue with the next.
		ifif.setPagingType(0);
		processInterfeceInfo(ifif);
	}

	private void GetMoreData() {
		Communication ifif = getCommunication("getUserTicket");
		ifif.setPagingType(1);
		processInterfeceInfo(ifif);
	}

	private void processInterfeceInfo(Communication ifif) {
		// Both the refresh and the load-more paths add the user id here before handing off to
		// pagingLoad.
		ifif.putValue("personId", userId);
		pagingLoad(ifif);
	}
}
