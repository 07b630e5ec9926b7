/*
 * Shows one order, passed in as JSON through the "orderInfo" intent extra, and offers the actions
 * that fit its state. load() fills a header with address, status and number, a one-row adapter
 * holding the order itself, and a footer with amount, item count, creation time and shipping. It
 * then reveals one footer button group chosen by the state code. function() handles the footer
 * buttons: pay and return open other screens, and confirm-receipt, finish and rebuy send a request
 * at once. Cancel and refund first open Editer for a reason and send their request in
 * onActivityResult, with editIndex carrying which button was pressed across that round trip.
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
import com.dalberel.yunmei.other.Editer;
import com.dalberel.yunmei.other.PayAllot;
import com.dalberel.yunmei.usercenter.user.order.returnorder.CreateReturnOrder;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSellOrderInfoShow extends NetworkAccessActivity
{
	private CustomListView list;

	private PagingListAdapter adapter;
	
	// 头部
	private View head;
	private TextView status;
	private TextView orderNo;
	
	private TextView addr;
	private TextView phone;
	private TextView name;
	
	// 尾部
	private View foot;
	private TextView totalPrice;
	private TextView totalNum;
	private TextView createTime;
	private TextView expressInfo;
	 
	/**
	 * The parsed order; it is also forwarded as a string to the payment and return screens.
	 */
	private JSONObject data;
	
	private String orderId;
	/**
	 * Server state code, used directly as an index into UserSellOrderManager's name array and
	 * enum, so it must lie in 0 to 7.
	 */
	private int orderState;
	
	/**
	 * Button groups inside the footer; load() sets at most one of them visible, chosen by
	 * orderState.
	 */
	private LinearLayout payLayout,sendLayout,getLayout,reciverLayout,finishLayout,takeGoodsLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		
		initView();
	}
	
	private void initView()
	{
		setTitle("订单详情");
		
		// Starts empty; load() replaces its contents with a one-element array holding the whole
		// order.
		adapter = new UserSellOrderInfoAdapter(getBaseContext(), new LinkedList<JSONObject>());
		
		head = LayoutInflater.from(this).inflate(R.layout.order_info_head, null);
		status = (TextView) head.findViewById(R.id.order_info_head_status);
		orderNo = (TextView) head.findViewById(R.id.order_info_head_orderid);
		
		addr = (TextView) head.findViewById(R.id.order_info_head_addr);
		phone = (TextView)head.findViewById(R.id.order_info_head_phone);
		name = (TextView)head.findViewById(R.id.order_info_head_name);
		
		foot = LayoutInflater.from(this).inflate(R.layout.user_sell_order_info_foot, null);
		totalPrice = (TextView) foot.findViewById(R.id.user_sell_order_info_foot_cost);
		totalNum = (TextView) foot.findViewById(R.id.user_sell_order_info_foot_num);
		createTime = (TextView)foot.findViewById(R.id.user_sell_order_info_foot_createtime);
		expressInfo = (TextView)foot.findViewById(R.id.user_sell_order_info_foot_express);
		
		payLayout = (LinearLayout)foot.findViewById(R.id.user_sell_order_info_foot_paylayout);
		sendLayout = (LinearLayout)foot.findViewById(R.id.user_sell_order_info_foot_sendlayout);
		getLayout = (LinearLayout)foot.findViewById(R.id.user_sell_order_info_foot_getlayout);
		reciverLayout = (LinearLayout)foot.findViewById(R.id.user_sell_order_info_foot_reciverlayout);
		finishLayout = (LinearLayout)foot.findViewById(R.id.user_sell_order_info_foot_finishlayout);
		takeGoodsLayout = (LinearLayout)foot.findViewById(R.id.user_sell_order_info_foot_takegoods);
		
		list = (CustomListView) findViewById(R.id.order_info_listview);
		// The header may be dropped again in load() when the order has no address.
		list.addHeaderView(head);
		list.addFooterView(foot);
		list.setAdapter(adapter);
		
		// Both pull gestures are off because the list only ever shows this single order.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
	}

	@Override
	protected void load()
	{
		try
		{
			// A JSONException here is only logged by the catch below, so the views stay unfilled.
			data = new JSONObject(getIntent().getStringExtra("orderInfo"));
			
			// Without a "province" key the whole header is removed, so status and order number
			// disappear along with the address.
			if(data.has("province"))
			{
				addr.setText(data.optString("province") + "，" + data.optString("city") + "，" + data.optString("county") + "，" + data.optString("detail") + "，邮政编码：" + data.optString("postcode"));
				phone.setText("联系电话：" + data.optString("phone"));
				name.setText("收货人：" + data.optString("consignee"));
			}
			else
			{
				list.removeHeaderView(head);
			}
			
			// optLong returns 0 for a missing "id", which makes orderId the string "0".
			orderId = String.valueOf(data.optLong("id"));
			orderState = data.optInt("state");

			// For example, state 1 shows the second name and, in the switch below, makes
			// sendLayout visible.
			status.setText(UserSellOrderManager.sellOrderstatesName[orderState]);
			orderNo.setText(data.optString("no"));
			
			adapter.replaceData(new JSONArray().put(data));
			
			
			totalPrice.setText("订单金额：" + PriceHelper.getYuanFromBean(data.optDouble("saleamt")) + "元 " +  PriceHelper.getBeanFromBean(data.optDouble("saleamt")) + "金豆");
			// Counts the entries of the "children" array.
			totalNum.setText("商品总数：" + String.valueOf(data.optJSONArray("children").length()));
			createTime.setText("下单时间：" + TimeTurner.longPaseTime(data.optLong("createtime")));
			expressInfo.setText("物流信息：" + data.optString("expressname") + data.optString("waybillno"));
			
			// This works only because the enum constants and the name array share one order;
			// WAITCOLLECT, CANCEL and RETURNED fall to default and reveal no buttons.
			switch(UserSellOrderManager.sellOrderType.values()[orderState])
			{
			case WAITPAY:
				payLayout.setVisibility(View.VISIBLE);
				break;
			case WAITSEND:
				sendLayout.setVisibility(View.VISIBLE);
				break;
			case WAITRECEIVE:
				getLayout.setVisibility(View.VISIBLE);
				break;
			case RECEIVE:
				reciverLayout.setVisibility(View.VISIBLE);
				break;
			case FINISH:
				finishLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;				
			}
		}
		catch (JSONException e)
		{
			Reporter.e("load()", e);
		}
	}
	
	public void function(View v)
	{
		Communication ci = null;
		switch (v.getId())
		{
		case R.id.user_sell_order_info_foot_pay:
			startActivity(new Intent(this, PayAllot.class).putExtra("orderInfo", data.toString()));
			finish();
			break;
		case R.id.user_sell_order_info_foot_cancle:
			// Remembered so that onActivityResult knows which request to send with the typed
			// reason.
			editIndex = R.id.user_sell_order_info_foot_cancle;
			startActivityForResult(new Intent(this, Editer.class).putExtra("minSize", 0).putExtra("maxSize", 200).putExtra("remark", "输入取消订单的理由").putExtra("title", "取消订单"), Editer.EditeRequest);
			break;
		case R.id.user_sell_order_info_foot_get:
			ci = getCommunication("sellOrderGet");
			ci.setWhat("确认收货...");
			ci.putValue("orderId", orderId);
			// On success it asks needReload for UserSellServiceOrderManager, shows the server's
			// "message" and closes this screen; other outcomes are left to CommunicateBackDefault.
			ci.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci)
				{
					super.succeedEnshrine(ci);
					UserSellOrderInfoShow.this.needReload(UserSellServiceOrderManager.class);
					Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
					UserSellOrderInfoShow.this.finish();
				}
			});
			httpRequest(ci);
			break;
		// Both return buttons open the same return screen, passing the order id and the full order
		// JSON.
		case R.id.user_sell_order_info_foot_return:
		case R.id.user_sell_order_info_foot_usedreturn:
			Intent intent = new Intent(this,CreateReturnOrder.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("orderData", data.toString());
			startActivity(intent);
			finish();
			break;
		case R.id.user_sell_order_info_foot_finish:
			ci = getCommunication("sellOrderFinish");
			ci.setWhat("");
			ci.putValue("orderId", orderId);
			ci.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci)
				{
					super.succeedEnshrine(ci);
					UserSellOrderInfoShow.this.needReload(UserSellServiceOrderManager.class);
					Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
					UserSellOrderInfoShow.this.finish();
				}
			});
			httpRequest(ci);
			break;
		case R.id.user_sell_order_info_foot_returngoldbean:
			editIndex = R.id.user_sell_order_info_foot_returngoldbean;
			startActivityForResult(new Intent(this, Editer.class).putExtra("minSize", 0).putExtra("maxSize", 200).putExtra("remark", "输入退款的理由").putExtra("title", "申请退款"), Editer.EditeRequest);
			break;
		case R.id.user_sell_order_info_foot_rebuy:
			ci = getCommunication("buyAgain");
			ci.setWhat("正在生成订单...");
			ci.putValue("orderId", orderId);
			ci.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci)
				{
					super.succeedEnshrine(ci);
					UserSellOrderInfoShow.this.needReload(UserSellServiceOrderManager.class);
					Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
					UserSellOrderInfoShow.this.finish();
				}
			});
			httpRequest(ci);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 0 means no edit is pending; it is reset after each handled result.
	 */
	private int editIndex = 0;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only Editer's confirming response is handled; any other result leaves editIndex set
		// until the next cancel or refund press overwrites it.
		if (requestCode == Editer.EditeRequest && resultCode == Editer.EditeResponse)
		{
			Communication ci = null;
			switch (editIndex)
			{
			case R.id.user_sell_order_info_foot_cancle:
				ci = getCommunication("sellOrderCancel");
				ci.setWhat("取消订单...");
				ci.putValue("orderId", orderId);
				// Here data is the returned Intent, which shadows the order field; its "value"
				// extra carries the typed reason.
				ci.putValue("reason", data.getStringExtra("value"));
				ci.setCbl(new CommunicateBackDefault(this) {
					@Override
					public void succeedEnshrine(Communication ci)
					{
						super.succeedEnshrine(ci);
						UserSellOrderInfoShow.this.needReload(UserSellServiceOrderManager.class);
						Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
						UserSellOrderInfoShow.this.finish();
					}
				});
				httpRequest(ci);
				break;
			case R.id.user_sell_order_info_foot_returngoldbean:
				// Refund sends the same "sellOrderCancel" request as cancel with the reason and
				// differs only in its progress text.
				ci = getCommunication("sellOrderCancel");
				ci.setWhat("退款中...");
				ci.putValue("orderId", orderId);
				ci.putValue("reason", data.getStringExtra("value"));
				ci.setCbl(new CommunicateBackDefault(this) {
					@Override
					public void succeedEnshrine(Communication ci)
					{
						super.succeedEnshrine(ci);
						UserSellOrderInfoShow.this.needReload(UserSellServiceOrderManager.class);
						Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
						UserSellOrderInfoShow.this.finish();
					}
				});
				httpRequest(ci);
				break;
			default:
				break;
			}
			editIndex = 0;
		}

		// The superclass is called for every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
