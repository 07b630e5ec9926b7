/*
 * Lists a shop's sell orders in a pull-to-refresh list that tabs filter by order state. A tab
 * click sets sellOrderState and calls reFresh. reFresh and loadMore both fetch the
 * "getShopSellOrder" communication and set paging type 0 or 1. processInterfeceInfo then adds the
 * filter values and hands the request to pagingLoad. Tapping a row opens ShopSellOrderInfoShow
 * with that order's JSON.
 */
package com.dalberel.yunmei.order;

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

/**
 * 说明：0：未付款;1：待发货；2：待自提；3：待收货；4：待评价；5：完成；6：作废 7.退货处理
 */
public class ShopSellServiceOrderManager extends PagingListActivity {

	/**
	 * Ordinals are the state codes. function() sends ordinal() as the filter, and the adapter uses
	 * the same codes to index sellOrderstatesName, so reordering this enum breaks both.
	 */
	public enum sellOrderType{
		WAITPAY,            //0：未付款;
		WAITSEND,           //1：待发货
		WAITCOLLECT,        //2：待自提
		WAITRECEIVE,        //3：待收货
		RECEIVE,            //4：待评价
		FINISH,             //5：完成
		CANCEL,             //6：作废
		RETURNED            //7.退货处理
	}

	/**
	 * Indexed by state code, for example in ShopSellOrderManagerAdapter when a row's status is
	 * shown.
	 */
	public static String[] sellOrderstatesName = {"未支付","待发货","待自取","待收货","待评价","完成","作废","退货处理"};	//0未支付1待发货2待自取3待收货4待评价5完成6作废7退货处理
   
	/**
	 * The tab that is highlighted now. It starts as the all-orders tab so the first switch can
	 * clear its background.
	 */
	private Button tabBefore1;
	/**
	 * -1 means no state filter and is sent as the string "-1".
	 */
	private int sellOrderState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_sell_service_order_manager);
        initView();
    }
    
    private void initView(){
		setTitle("订单管理");

		list = (CustomListView) findViewById(R.id.shop_sell_service_order_manager_list);
		
		// Without this the list never calls onLoadMore.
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

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									View view, int position, long arg3) {
				Log.i("位置","dianji"+position);
				// The listener's position is shifted down by one before lookup. Any result outside
				// the adapter's range, such as 0 becoming -1, is ignored.
				position = position - 1;
				if (position < 0 || position >= adapter.getCount()) {
					return;
				}
				JSONObject data = (JSONObject) adapter.getItem(position);
				Intent intent = new Intent(ShopSellServiceOrderManager.this, ShopSellOrderInfoShow.class);
				// The whole order travels as JSON text under "orderInfo".
				intent.putExtra("orderInfo", data.toString());
				startActivity(intent);
			}
		});

		adapter = new ShopSellOrderManagerAdapter(getBaseContext(), new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		// The all-orders tab matches the starting filter value of -1.
		tabBefore1 = itisButton(R.id.shop_sell_service_order_manager_order_sell_all);
    }


    @Override
    protected void load(){
		reFresh();
    }

    private void reFresh(){
		Communication ifif = super.getCommunication("getShopSellOrder");
		// Only a refresh resets the what value; loadMore leaves it as it was.
		ifif.setWhat("");
		ifif.setPagingType(0);
		processInterfeceInfo(ifif);
    }

    private void loadMore(){
		Communication ifif = super.getCommunication("getShopSellOrder");
		ifif.setPagingType(1);
    	processInterfeceInfo(ifif);
    }
    
    private void processInterfeceInfo(Communication ifif){
    	// payType and orderType are always "-1". The state comes from the current tab, so loading
    	// more keeps the same filter.
    	ifif.putValue("payType", "-1");
    	ifif.putValue("orderType", "-1");
    	ifif.putValue("state", String.valueOf(sellOrderState));

		pagingLoad(ifif);
    }
    
    //控件监听事件处理
    public void function(View v){
		int id = v.getId();
		switch (id) {
			case R.id.shop_sell_service_order_manager_order_sell_all:
				if(tabBefore1 != null)
					tabBefore1.setBackgroundColor(0x00FFFFFF);
				tabBefore1 = (Button)v;
				tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
				sellOrderState = -1;
				reFresh();
				break;
			case R.id.shop_sell_service_order_manager_order_sell_pay:
				if(tabBefore1 != null)
					tabBefore1.setBackgroundColor(0x00FFFFFF);
				tabBefore1 = (Button)v;
				tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
				sellOrderState = sellOrderType.WAITPAY.ordinal();
				reFresh();
				break;
			case R.id.shop_sell_service_order_manager_order_sell_finish:
				if(tabBefore1 != null)
					tabBefore1.setBackgroundColor(0x00FFFFFF);
				tabBefore1 = (Button)v;
				tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
				sellOrderState = sellOrderType.FINISH.ordinal();
				reFresh();
				break;
			case R.id.shop_sell_service_order_manager_order_sell_cancel:
				if(tabBefore1 != null)
					tabBefore1.setBackgroundColor(0x00FFFFFF);
				tabBefore1 = (Button)v;
				tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
				sellOrderState = sellOrderType.CANCEL.ordinal();
				reFresh();
				break;

			default:
				break;
		}
	}

}
