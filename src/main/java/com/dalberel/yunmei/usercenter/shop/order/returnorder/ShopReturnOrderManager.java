/*
 * Lists the shop's return orders a page at a time and filters them by state through a row of tab
 * buttons. Every fetch, first page or next, passes through processInterfeceInfo, which attaches
 * the current returnOrderState before calling the base class's pagingLoad. The tab handler changes
 * that field and then refreshes, so the field is what ties the chosen tab to the rows shown.
 * Tapping a row opens ShopReturnOrderInfoShow with that order's JSON.
 */
package com.dalberel.yunmei.usercenter.shop.order.returnorder;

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
 * 说明：退货管理
 */

public class ShopReturnOrderManager extends PagingListActivity {

    /**
     * Filter sent as the state parameter: -1 for the all tab, otherwise a returnOrderType ordinal,
     * e.g. 2 for WAITSEND.
     */
    private int returnOrderState = -1;

    /**
     * Ordinals double as the state values sent with each request and as indices into
     * returnOrderstatesName, so reordering these constants changes both the filters and the
     * labels.
     */
    public enum returnOrderType {
        WAITDISPOSE,DISAGREE,WAITSEND,WAITRECEIVE
                ,CANCEL,THIRDPARTY,FINISH,THIRDPARTYING
    }


    /**
     * Currently highlighted tab; it starts as the all button so that the first tab switch
     * un-highlights it.
     */
    private Button tabBefore1;

    /**
     * Labels indexed by state value, one per returnOrderType constant and in the same order; index
     * 7 is THIRDPARTYING and reads 介入中.
     */
    public static String[] returnOrderstatesName = {"未处理", "未同意",
            "待发货", "待收货", "退货作废", "申请介入", "退货完成", "介入中"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_return_order_manager);
        initView();
    }


    private void initView() {
        setTitle("退货管理");
        list = (CustomListView) findViewById(R.id.shop_return_order_manager_list);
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
                // List positions run one ahead of adapter indices, so position 1 opens the first
                // order; position 0 and positions past the loaded rows do nothing.
                int relPosition = position - 1;
                if (relPosition >= 0 && relPosition < adapter.getCount()) {
                   final    JSONObject order = (JSONObject) adapter.getItem(relPosition);
                    Intent intent = new Intent(ShopReturnOrderManager.this, ShopReturnOrderInfoShow.class);
                    intent.putExtra("orderInfo", order.toString());
                    startActivity(intent);
                }
            }
        });

        adapter = new ShopReturnOrderManagerAdapter(getBaseContext(), new LinkedList<JSONObject>());
        list.setAdapter(adapter);
        tabBefore1 = itisButton(R.id.shop_return_order_manager_order_return_all);

    }

    @Override
    protected void load() {
        reFresh();
    }

    /**
     * Requests the first page with paging type 0; loadMore differs only in sending paging type 1
     * and in not setting what.
     */
    private void reFresh() {
        Communication communication = getCommunication("getShopReturnOrder");
        communication.setWhat("");
        communication.setPagingType(0);
        processInterfeceInfo(communication);
    }

    private void loadMore() {
        Communication communication = getCommunication("getShopReturnOrder");
        communication.setPagingType(1);
        processInterfeceInfo(communication);
    }


    private void processInterfeceInfo(Communication communication) {
        // Both paging paths read the field here, so later pages keep the same filter as the first;
        // after the 待收货 tab the value sent is "3".
        communication.putValue("state", String.valueOf(returnOrderState));
        pagingLoad(communication);
    }

    /**
     * Each case clears the previous tab, highlights the clicked one, sets returnOrderState and
     * reloads from page one. The state must be set before reFresh, because the request reads it at
     * that point. Only all and states 0, 2, 3 and 7 have tabs, and any other id does nothing.
     */
    public void function(View v) {
        switch (v.getId()) {
            case R.id.shop_return_order_manager_order_return_all://全部
                if (tabBefore1 != null) {
                    tabBefore1.setBackgroundColor(16777215);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                returnOrderState = -1;
                reFresh();
                break;
            case R.id.shop_return_order_manager_order_return_do://待处理
                if (tabBefore1 != null) {
                    tabBefore1.setBackgroundColor(16777215);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                returnOrderState = returnOrderType.WAITDISPOSE.ordinal();
                reFresh();
                break;
            case R.id.shop_return_order_manager_order_return_send://待发货
                if (tabBefore1 != null) {
                    tabBefore1.setBackgroundColor(16777215);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                returnOrderState = returnOrderType.WAITSEND.ordinal();
                reFresh();
                break;
            case R.id.shop_return_order_manager_order_return_get://待收货
                if (tabBefore1 != null) {
                    tabBefore1.setBackgroundColor(16777215);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                returnOrderState = returnOrderType.WAITRECEIVE.ordinal();
                reFresh();
                break;
            case R.id.shop_return_order_manager_order_return_intervene://介入中
                if (tabBefore1 != null) {
                    tabBefore1.setBackgroundColor(16777215);
                }
                tabBefore1 = (Button) v;
                tabBefore1.setBackgroundResource(R.drawable.shape_blue_bottom);
                returnOrderState = returnOrderType.THIRDPARTYING.ordinal();
                reFresh();
                break;

        }
    }
}
