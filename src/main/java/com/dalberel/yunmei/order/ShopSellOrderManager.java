/*
 * Shows the shop's sell orders as a paged list that a row of tabs filters by order state. A
 * refresh and a load-more both go through `processInterfeceInfo`, which adds fixed pay-type and
 * order-type values of -1 plus the current state filter and then calls `pagingLoad`. Each tab
 * clears the previous tab's highlight, marks itself, sets `sellOrderState` and refreshes from the
 * first page. Tapping a row opens `ShopSellOrderInfoShow` with that order's JSON. The static state
 * labels and the `sellOrderType` enum share their index with the numeric order state, and the
 * detail screen uses them too.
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
 * 描述     商家订单管理
 *
 */
public class ShopSellOrderManager extends PagingListActivity {
    /**
     * The currently highlighted tab, reset whenever another tab is tapped.
     */
    private Button tabBefore1;
    /**
     * -1 means no state filter; it is sent as the string "-1".
     */
    private int sellOrderState = -1;
    /**
     * Each label sits at the same index as the matching `sellOrderType` constant. Both have 8
     * entries, so `sellOrderstatesName[i]` labels `values()[i]`.
     */
    public static String[] sellOrderstatesName = {"未支付", "待发货", "待自取", "待收货", "待评价", "完成", "作废",
            "退货处理"};
    /**
     * The ordinals are the numeric states sent as the "state" filter and read from order JSON.
     */
    public enum sellOrderType {
        WAITPAY, WAITSEND, WAITCOLLECT, WAITRECEIVE, RECEIVE, FINISH, CANCEL, RETURNED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_sell_order_manager);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setTitle("订单管理");
        list = (CustomListView) findViewById(R.id.shop_sell_order_manager_list);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("位置", "dianji" + position);
                // The list's position runs one ahead of the adapter index, so a tap on the first
                // order (position 1) reads item 0. Positions that fall outside the adapter after
                // the shift are ignored.
                position--;
                if (position >= 0 && position < adapter.getCount()) {
                    JSONObject data = (JSONObject) adapter.getItem(position);
                    Intent intent = new Intent(ShopSellOrderManager.this, ShopSellOrderInfoShow.class);
                    intent.putExtra("orderInfo", data.toString());
                    startActivity(intent);
                }
            }
        });

        adapter = new ShopSellOrderManagerAdapter(getBaseContext(), new LinkedList<JSONObject>());
        list.setAdapter(adapter);

        // The all-orders button starts as the highlighted tab.
        tabBefore1 = (Button) itisButton(R.id.shop_sell_order_manager_order_sell_all);
    }

    @Override
    protected void load() {
        reFresh();

    }

    /**
     * 刷新
     */
    private void reFresh() {
        Communication ci = getCommunication("getShopSellOrder");
        ci.setWhat("");
        // Paging type 0 loads a fresh first page, and 1 (in `loadMore`) fetches the next page.
        ci.setPagingType(0);
        processInterfeceInfo(ci);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        Communication ci = getCommunication("getShopSellOrder");
        ci.setPagingType(1);
        processInterfeceInfo(ci);
    }

    /**
     * 填近接口所需数据
     */
    private void processInterfeceInfo(Communication ci) {
        // Only "state" varies; pay type and order type are always sent as "-1".
        ci.putValue("payType", "-1");
        ci.putValue("orderType", "-1");
        ci.putValue("state", String.valueOf(sellOrderState));
        pagingLoad(ci);
    }

    public void function(View v) {
        switch (v.getId()) {
            case R.id.shop_sell_order_manager_order_sell_all:
                if (tabBefore1 != null) {
                    // 0x00FFFFFF has zero alpha, so the previous tab's background becomes
                    // transparent.
                    tabBefore1.setBackgroundColor(0x00FFFFFF);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                sellOrderState = -1;
                reFresh();
                break;
            case R.id.shop_sell_order_manager_order_sell_pay:
                if (tabBefore1 != null) {
                    tabBefore1.setBackgroundColor(0x00FFFFFF);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                sellOrderState = ShopSellOrderManager.sellOrderType.WAITPAY.ordinal();
                reFresh();
                break;
            case R.id.shop_sell_order_manager_order_sell_send:
                if (tabBefore1 != null) {
                    tabBefore1.setBackgroundColor(0x00FFFFFF);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                sellOrderState = ShopSellOrderManager.sellOrderType.WAITSEND.ordinal();
                reFresh();
                break;
            case R.id.shop_sell_order_manager_order_sell_get:
                if (tabBefore1 != null) {
                    tabBefore1.setBackgroundColor(0x00FFFFFF);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                // The "get" tab filters on `WAITRECEIVE`, ordinal 3, labelled 待收货.
                sellOrderState = ShopSellOrderManager.sellOrderType.WAITRECEIVE.ordinal();
                reFresh();
                break;
            case R.id.shop_sell_order_manager_order_sell_discuss:
                if (tabBefore1 != null) {
                    tabBefore1.setBackgroundColor(0x00FFFFFF);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                // The "discuss" tab filters on `RECEIVE`, ordinal 4, whose label in
                // `sellOrderstatesName` is 待评价.
                sellOrderState = ShopSellOrderManager.sellOrderType.RECEIVE.ordinal();
                reFresh();
                break;
        }
    }
}
