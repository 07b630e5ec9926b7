/*
 * Shows the orders passed in as a JSON array in the "orderInfos" extra and lets the user pay them
 * one at a time. load parses that array into OrderPreparePayAdapter and shows how many orders
 * there are. Tapping a row stores its index in payIndex and opens PayAllot for a result with that
 * order's JSON. When request 30290 comes back with result code 30345, that row is removed and the
 * count is updated. Once no orders remain, the screen opens UserSellServiceOrderManager and
 * finishes.
 */
package com.dalberel.yunmei.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.other.PayAllot;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待支付订单界面
 * 逐个支付传入的多个订单
 */
public class OrderPreparePay extends PagingListActivity {

	/**
	 * Count text above the list, rewritten on load and after each paid order.
	 */
	private TextView count;
	/**
	 * Adapter index of the order last sent to PayAllot, read back in onActivityResult; a second
	 * tap before the result arrives replaces it.
	 */
	private int payIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_prepare_pay);
		initView();
	}

	/**
	 * 初始化方法
	 */
	private void initView() {
		setTitle("待支付");
		count = itisTextView(R.id.order_prepare_pay_count);
		list = (CustomListView) findViewById(R.id.order_prepare_pay_list);
		adapter = new OrderPreparePayAdapter(OrderPreparePay.this,
				new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		// Both pull actions are off because the whole list comes from the intent, so there is
		// nothing to page or refresh.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表有头部，位置需减一
				int postion = position - 1;
				if (postion >= 0 && postion < adapter.getCount()) {
					payIndex = postion;
					JSONObject json = (JSONObject) adapter.getItem(postion);
					Intent intent = new Intent(OrderPreparePay.this,
							PayAllot.class).putExtra("orderInfo",
							json.toString()).putExtra("isContinuous", true);
					startActivityForResult(intent, 30290);
				}
			}
		});
	}

	@Override
	protected void load() {
		String infoString = getIntent().getStringExtra("orderInfos");
		if (infoString != null) {
			try {
				JSONArray ja = new JSONArray(infoString);
				adapter.replaceData(ja);
				count.setText("你有" + ja.length() + "个订单需要支付");
			} catch (JSONException e) {
				Reporter.e("OrderPreparePay_load()", e);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code paired with result 30345 counts as paid; any other result leaves
		// the row in place.
		if(requestCode == 30290 && resultCode == 30345){
			int res =((OrderPreparePayAdapter)adapter).remove(payIndex);
			count.setText("你有" + res + "个订单需要支付");
			if(res == 0){
				startActivity(new Intent(OrderPreparePay.this, UserSellServiceOrderManager.class));
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
