/*
 * Shows the details of one seller order, passed in as JSON in the "orderInfo" extra. `load` parses
 * that JSON and fills the header with the delivery address, or removes the header when there is
 * none. It then wraps the order in a one-element array so `ShopSellOrderInfoAdapter` expands it
 * into an order row and its product rows, and fills the footer totals. Depending on order type and
 * state, it shows the send or the confirm-receipt footer section. `function` handles the footer
 * buttons: it opens the shipping screen, starts a scanner for a result, or sends a confirm-receipt
 * request and closes when that request succeeds.
 */
package com.dalberel.yunmei.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;
import com.dalberel.yunmei.usercenter.shop.order.sellorder.ShopGiveProduct;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述     商家订单详情
 *
 */
public class ShopSellOrderInfoShow extends NetworkAccessActivity {
    /**
     * The header views are created from `order_info_head` and the footer views from
     * `shop_sell_order_info_foot` in `initView`.
     */
    private TextView status, createTime, orderNo, name, phone, addr, totalPrice, totalNum,
            expressInfo;
    private CustomListView list;
    private PagingListAdapter adapter;
    private View foot, head;
    private LinearLayout senderLayout, takeGoodsLayout, reciverGoodsLayout;
    /**
     * The parsed order, which also serves as the single element handed to the adapter.
     */
    private JSONObject data;

    /**
     * The order's numeric "id" as a string, sent to `ShopGiveProduct` and to the "sellOrderGet"
     * request.
     */
    private String orderId;
    /**
     * Numeric state, used as an index into `ShopSellOrderManager.sellOrderstatesName` and
     * `sellOrderType.values()`, so it must be between 0 and 7.
     */
    private int orderState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info);
        initView();
    }

    private void initView() {
        setTitle("订单详情");
        // The adapter starts empty and is filled by `replaceData` in `load`.
        adapter = new ShopSellOrderInfoAdapter(getBaseContext(), new LinkedList<JSONObject>());

        head = LayoutInflater.from(this).inflate(R.layout.order_info_head, null);
        status = (TextView) head.findViewById(R.id.order_info_head_status);
        orderNo = (TextView) head.findViewById(R.id.order_info_head_orderid);
        addr = (TextView) head.findViewById(R.id.order_info_head_addr);
        phone = (TextView) head.findViewById(R.id.order_info_head_phone);
        name = (TextView) head.findViewById(R.id.order_info_head_name);

        foot = LayoutInflater.from(this).inflate(R.layout.shop_sell_order_info_foot, null);
        totalPrice = (TextView) foot.findViewById(R.id.shop_sell_order_info_foot_cost);
        totalNum = (TextView) foot.findViewById(R.id.shop_sell_order_info_foot_num);
        createTime = (TextView) foot.findViewById(R.id.shop_sell_order_info_foot_createtime);
        expressInfo = (TextView) foot.findViewById(R.id.shop_sell_order_info_foot_express);
        senderLayout = (LinearLayout) foot
                .findViewById(R.id.shop_sell_order_info_foot_sendlayout);
        takeGoodsLayout = (LinearLayout) foot
                .findViewById(R.id.shop_sell_order_info_foot_takegoodslayout);
        reciverGoodsLayout = (LinearLayout) foot
                .findViewById(R.id.shop_sell_order_info_foot_recivergoodslayout);

        list = (CustomListView) findViewById(R.id.order_info_listview);
        // Both pull gestures are off, because the whole order comes from the intent and there is
        // nothing to page or refresh.
        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(false);
        list.addHeaderView(head);
        list.addFooterView(foot);
        list.setAdapter(adapter);

    }

    @Override
    protected void load() {
        try {
            // `load` writes into the views built in `initView`, so it relies on that having run. A
            // `JSONException` from parsing lands in the catch below and leaves the rest of the
            // screen unfilled.
            data = new JSONObject(getIntent().getStringExtra("orderInfo"));

            if (data.has("province")) {
                addr.setText(data.optString("province") + "，" + data.optString("city") + "，"
                        + data.optString("county") + "，" + data.optString("detail") + "，邮政编码："
                        + data.optString("postcode"));
                phone.setText("联系电话：" + data.optString("phone"));
                name.setText("收货人：" + data.optString("consignee"));

            } else {
                // Status and order number sit in the same header, so they are hidden too for
                // orders without a "province" field.
                list.removeHeaderView(head);
            }

            orderId = String.valueOf(data.optLong("id"));
            orderState = data.optInt("state");
            status.setText(ShopSellOrderManager.sellOrderstatesName[orderState]);
            orderNo.setText(data.optString("no"));
            // Wrapping the order in an array lets the adapter show the order row followed by one
            // row per child product.
            JSONArray jlist = new JSONArray().put(data);
            adapter.replaceData(jlist);

            totalPrice.setText("订单金额："
                    + PriceHelper.getYuanFromCloud(data.optDouble("saleamt")) + "元 "
                    + PriceHelper.getBeanFromBean(data.optDouble("saleamt")) + "云币");
            // Counts the entries in "children", not the sum of their "productnum". For example,
            // two products with quantities 3 and 1 show 2.
            totalNum.setText("商品总数：" + String.valueOf(data.optJSONArray("children").length()));
            createTime.setText("下单时间：" + TimeTurner.longPaseTime(data.optLong("createtime")));
            expressInfo.setText(
                    "物流信息：" + data.optString("expressname") + data.optString("waybillno"));
            // "ordertype" is used as an index into `SellOrderConfirm.OrderType.values()`.
            switch ((SellOrderConfirm.OrderType.values()[data.optInt("ordertype")])) {
                case normal:// 商家实物
                    // For physical orders, waiting-to-ship shows the send section and
                    // waiting-for-receipt shows the confirm-receipt section. Every other state
                    // leaves the footer sections as inflated.
                    switch (ShopSellOrderManager.sellOrderType.values()[orderState]) {
                        case WAITPAY:
                            break;
                        case WAITSEND:
                            // 待发货
                            senderLayout.setVisibility(View.VISIBLE);
                            break;
                        case WAITCOLLECT:
                            break;
                        case WAITRECEIVE:
                            // 待收货
                            reciverGoodsLayout.setVisibility(View.VISIBLE);
                            break;
                        case RECEIVE:
                            break;
                        case FINISH:
                            break;
                        case CANCEL:
                            break;
                    }
                    break;
                case service:
                    // Service orders change no footer visibility in any state.
                    switch (ShopSellOrderManager.sellOrderType.values()[orderState]) {
                        case WAITPAY:
                            break;
                        case WAITSEND:
                        case WAITCOLLECT:
                            break;
                        case WAITRECEIVE:
                            break;
                        case RECEIVE:
                            break;
                        case FINISH:
                            break;
                        case CANCEL:
                            break;
                    }
                    break;
            }

        } catch (JSONException e) {
            Reporter.e("load()", e);
        }
    }

    /**
     * Click handler for the footer buttons that dispatches on the clicked view's id.
     */
    public void function(View view) {
        switch (view.getId()) {
            case R.id.shop_sell_order_info_foot_send:
                // 发货
                Intent intent = new Intent(this, ShopGiveProduct.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                // Closes this screen after opening the shipping screen, so going back from it
                // skips this detail page.
                finish();
                break;
            case R.id.shop_sell_order_info_foot_takegoods:
                // 提货
                Intent openCameraIntent = new Intent(this, BinaryCodeCapture.class);
                // Request code 0; the scan result comes back in `onActivityResult`.
                startActivityForResult(openCameraIntent, 0);
                break;
            case R.id.shop_sell_order_info_foot_recive:
                // 收货
                Communication ci = getCommunication("sellOrderGet");
                ci.setWhat("确认收货...");
                ci.putValue("orderId", orderId);
                ci.setCbl(new CommunicateBackDefault(this) {
                    @Override
                    public void succeedEnshrine(Communication ci) {
                        super.succeedEnshrine(ci);
                        // On success, it marks `ShopSellServiceOrderManager` through `needReload`,
                        // shows the server's "message" text and closes.
                        ShopSellOrderInfoShow.this.needReload(ShopSellServiceOrderManager.class);
                        Toast.makeText(con, ci.getResultData().optString("message"),
                                Toast.LENGTH_SHORT).show();
                        ShopSellOrderInfoShow.this.finish();
                    }
                });
                httpRequest(ci);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Extras are read only when the scanner returns `RESULT_OK`.
        if (resultCode == RESULT_OK) {// 二维码扫描完成后拿到数据
            String result = data.getExtras().getString("result");
        }
    }
}
