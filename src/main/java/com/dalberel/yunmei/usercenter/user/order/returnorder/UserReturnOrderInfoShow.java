/*
 * Shows one return order passed in as a JSON string under the "orderInfo" extra, filling a header
 * (status, order number, address, contact) and a footer (amount, item count, order time, shipping)
 * around a list, and revealing an action panel that depends on the order state. initView, run from
 * onCreate, inflates and looks up every view, and load later fills them, so load has to run after
 * onCreate or it would write to null fields. function handles the footer buttons: two open another
 * screen and close this one, and two send a request whose success callback calls needReload with
 * UserReturnOrderManager's class and then closes this screen. orderId is shared by all of these
 * and is what every action sends.
 */
package com.dalberel.yunmei.usercenter.user.order.returnorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.other.CallThrid;
import com.dalberel.yunmei.usercenter.user.order.sellorder.UserSendProduct;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReturnOrderInfoShow extends NetworkAccessActivity {
	/**
	 * Given, in load, a one-element array whose only entry is the whole order object.
	 */
	private PagingListAdapter adapter;
	private JSONObject data;
	private CustomListView list;
	private View head;
	private View foot;
	private TextView status;
	/**
	 * Copy of the order's "state" field, used as an index both into the status names and into the
	 * enum's values, so it must lie in 0 to 7.
	 */
	private int orderState;
	private TextView orderNo;
	private TextView addr;
	private TextView phone;
	private TextView name;
	private TextView createTime;
	private TextView expressInfo;
	private TextView totalPrice;
	private TextView totalNum;
	private TextView otherContent;
	private LinearLayout doLayout;
	private LinearLayout disagreeLayout;
	private LinearLayout sendLayout;
	/**
	 * First read from the "orderId" extra, then overwritten in load with the JSON "id", which is
	 * the value every footer action sends.
	 */
	private String orderId;
	private LinearLayout applyInfo;
	private EditText applyCause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		initView();
	}

	private void initView() {
		setTitle("订单详情");
		// Null when the extra is absent; load replaces it either way.
		orderId = getIntent().getStringExtra("orderId");
		// 初始化适配器
		adapter = new UserReturnOrderInfoAdapter(getBaseContext(),
				new LinkedList<JSONObject>());
		// Header and footer are inflated with no parent because the list, not this layout, becomes
		// their parent.
		head = LayoutInflater.from(this).inflate(R.layout.order_info_head, null);
		status = (TextView) head.findViewById(R.id.order_info_head_status);
		orderNo = (TextView) head.findViewById(R.id.order_info_head_orderid);
		addr = (TextView) head.findViewById(R.id.order_info_head_addr);
		phone = (TextView) head.findViewById(R.id.order_info_head_phone);
		name = (TextView) head.findViewById(R.id.order_info_head_name);
		foot = LayoutInflater.from(this).inflate(
				R.layout.user_return_order_info_foot, null);
		otherContent = (TextView) foot
				.findViewById(R.id.user_return_order_info_foot_other_content);
		totalPrice = (TextView) foot
				.findViewById(R.id.user_return_order_info_foot_cost);
		totalNum = (TextView) foot
				.findViewById(R.id.user_return_order_info_foot_num);
		createTime = (TextView) foot
				.findViewById(R.id.user_return_order_info_foot_createtime);
		expressInfo = (TextView) foot
				.findViewById(R.id.user_return_order_info_foot_express);
		applyCause = (EditText) foot
				.findViewById(R.id.user_return_order_info_foot_apply_cause);
		applyInfo = (LinearLayout) foot
				.findViewById(R.id.user_return_order_info_foot_apply_info);
		doLayout = (LinearLayout) foot
				.findViewById(R.id.user_return_order_info_foot_dolayout);
		disagreeLayout = (LinearLayout) foot
				.findViewById(R.id.user_return_order_info_foot_disagreelayout);
		sendLayout = (LinearLayout) foot
				.findViewById(R.id.user_return_order_info_foot_sendlayout);

		list = (CustomListView) findViewById(R.id.order_info_listview);
		// 定义上下拉的功能
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		// Header and footer go in before setAdapter, which ListView on older platforms requires.
		list.addHeaderView(head);
		list.addFooterView(foot);
		list.setAdapter(adapter);
	}

	@Override
	protected void load() {
		try {
			// Text that is not valid JSON throws JSONException, which jumps to the catch below and
			// leaves the views as initView created them.
			data = new JSONObject(getIntent().getStringExtra("orderInfo"));
			// The presence of "province" decides whether there is an address at all; without it
			// the whole header goes, which also hides the status and order number, since those
			// views live in the header.
			if (data.has("province")) {
				// Parts are joined with full-width commas, so "A","B","C","D","E" becomes
				// "A，B，C，D，邮政编码：E".
				addr.setText(data
						.optString("province")
						+ "，"
						+ data.optString("city")
						+ "，"
						+ data.optString("county")
						+ "，"
						+ data.optString("detail")
						+ "，邮政编码："
						+ data.optString("postcode"));
				phone.setText("联系电话：" + data.optString("phone"));
				name.setText("收货人：" + data.optString("consignee"));
			} else {
				list.removeHeaderView(head);
			}
			// optLong yields 0 when "id" is missing, so orderId becomes "0".
			orderId = String.valueOf(data.optLong("id"));
			orderState = data.optInt("state");
			status.setText(UserReturnOrderManager.returnOrderstatesName[orderState]);
			orderNo.setText(data.optString("no"));
			orderNo.setText(data.optString("no"));
			if (data.has("reason")) {
				otherContent.setText(data.optString("reason"));
			}
			// A non-empty "children" array means a multi-product order: the price comes from
			// "amount" and the count is the number of child entries. Otherwise the price comes
			// from "saleamt" and the count and shipping rows are hidden.
			if (data.optJSONArray("children").length() > 0) {
				adapter.replaceData(new JSONArray().put(data));
				// The same amount is passed through two PriceHelper calls, one giving the 元 part
				// and one the 金豆 part.
				totalPrice.setText("订单金额："
						+ PriceHelper
								.getYuanFromBean(data.optDouble("amount"))
						+ "元 "
						+ PriceHelper.getBeanFromBean(data.optDouble("amount"))
						+ "金豆");
				totalNum.setText("商品总数："
						+ String.valueOf(data.optJSONArray("children").length()));
				createTime.setText("下单时间："
						+ TimeTurner.longPaseTime(data
								.optLong("createtime")));
				// Courier name and waybill number are joined with no separator, so "X" and "123"
				// show as "X123".
				expressInfo.setText("物流信息：" + data.optString("expressname")
						+ data.optString("waybillno"));
			} else {
				totalPrice.setText("订单金额："
						+ PriceHelper
								.getYuanFromBean(data.optDouble("saleamt"))
						+ "元 "
						+ PriceHelper.getBeanFromBean(data.optDouble("saleamt"))
						+ "金豆");
				totalNum.setVisibility(View.GONE);
				createTime.setText("下单时间："
						+ TimeTurner.longPaseTime(data
								.optLong("createtime")));
				expressInfo.setVisibility(View.GONE);
			}

			// Only the WAITDISPOSE, DISAGREE and WAITSEND states reveal a panel; the other five
			// leave all three panels as the layout set them.
			switch (UserReturnOrderManager.returnOrderType.values()[orderState]) {
			case WAITDISPOSE:
				doLayout.setVisibility(View.VISIBLE);
				break;
			case DISAGREE:
				disagreeLayout.setVisibility(View.VISIBLE);
				break;
			case WAITSEND:
				sendLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			// The error is only logged; the user sees no message.
			Reporter.e("load()", e);
		}

	}

	/**
	 * Branches on the id of the clicked footer button.
	 */
	public void function(View button) {
		switch (button.getId()) {
		case R.id.user_return_order_info_foot_send:// 待发货
			Intent intent = new Intent(this, UserSendProduct.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			// Finishing after the start removes this screen from the back stack, so returning goes
			// past it.
			finish();
			break;
		case R.id.user_return_order_info_foot_three_do:// 申请第三方
		case R.id.user_return_order_info_foot_three_disagree:// 第三方介入
			intent = new Intent(this, CallThrid.class);
			intent.putExtra("orderId", orderId);
			// Marks the third-party request as raised by the user ("person").
			intent.putExtra("sponsor", "person");
			startActivity(intent);
			finish();
			break;
		case R.id.user_return_order_info_foot_returncancel:// 撤销退货申请
			Communication cancelCi = getCommunication("returnOrderCancel");
			cancelCi.setWhat("正在处理...");
			cancelCi.putValue("returnId", orderId);
			// The cancel request sends the CANCEL ordinal, which is 4, as the new state.
			cancelCi.putValue("state",
					String.valueOf(UserReturnOrderManager.returnOrderType.CANCEL.ordinal()));
			cancelCi.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					Toast.makeText(con, ci.getResultData().optString("message"),
							Toast.LENGTH_SHORT).show();
					// Runs only when the request succeeds, so a failed cancel leaves this screen
					// open.
					UserReturnOrderInfoShow.this.needReload(UserReturnOrderManager.class);
					UserReturnOrderInfoShow.this.finish();
				}
			});
			httpRequest(cancelCi);
			break;
		case R.id.user_return_order_info_foot_apply_ensure:// 等待处理申请提交
			// A blank reason stops here, before any request is built.
			if (Prophet
					.checkIsEmpty(applyCause.getText().toString())) {
				Toast.makeText(getBaseContext(), "请输入理由", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Communication applyCi = getCommunication("callThird");

			applyCi.setWhat("正在处理...");
			applyCi.putValue("returnId", orderId);
			applyCi.putValue("reason", applyCause.getText().toString());
			applyCi.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					Toast.makeText(con, ci.getResultData().optString("message"),
							Toast.LENGTH_SHORT).show();
					UserReturnOrderInfoShow.this.needReload(UserReturnOrderManager.class);
					UserReturnOrderInfoShow.this.finish();
				}
			});
			httpRequest(applyCi);
			break;
		case R.id.user_return_order_info_foot_apply_cancle:// 等待处理申请撤销
			// Restores the panel that matches the current state and then hides the apply form.
			switch (UserReturnOrderManager.returnOrderType.values()[orderState]) {
			case WAITDISPOSE:
				doLayout.setVisibility(View.VISIBLE);
				break;
			case DISAGREE:
				disagreeLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			applyInfo.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
