package com.dalberel.yunmei.usercenter.shop.order.returnorder;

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
import com.dalberel.yunmei.usercenter.shop.order.returnorder.ShopReturnOrderManager.returnOrderType;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户端退货详情，退货单由"orderInfo"传入（UserReturnOrderInfoShow的商户端）。
 * 未处理时可同意或填写理由拒绝，待收货时可确认收货或申请介入。
 */
public class ShopReturnOrderInfoShow extends NetworkAccessActivity {
	private PagingListAdapter adapter;
	private JSONObject data;
	private CustomListView list;
	private View head;
	private View foot;
	private TextView status;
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
	private LinearLayout notagreeInfo;
	private EditText notagreeCause;
	private View get;
	private View three;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		initView();
	}

	private void initView() {
		setTitle("退货详情");
		adapter = new ShopReturnOrderInfoAdapter(getBaseContext(),
				new LinkedList<JSONObject>());
		head = LayoutInflater.from(this).inflate(R.layout.order_info_head, null);
		status = (TextView) head.findViewById(R.id.order_info_head_status);
		orderNo = (TextView) head.findViewById(R.id.order_info_head_orderid);
		addr = (TextView) head.findViewById(R.id.order_info_head_addr);
		phone = (TextView) head.findViewById(R.id.order_info_head_phone);
		name = (TextView) head.findViewById(R.id.order_info_head_name);
		foot = LayoutInflater.from(this).inflate(
				R.layout.shop_return_order_info_foot, null);
		otherContent = (TextView) foot
				.findViewById(R.id.shop_return_order_info_foot_other_content);
		totalPrice = (TextView) foot
				.findViewById(R.id.shop_return_order_info_foot_cost);
		totalNum = (TextView) foot
				.findViewById(R.id.shop_return_order_info_foot_num);
		createTime = (TextView) foot
				.findViewById(R.id.shop_return_order_info_foot_createtime);
		expressInfo = (TextView) foot
				.findViewById(R.id.shop_return_order_info_foot_express);
		doLayout = (LinearLayout) foot
				.findViewById(R.id.shop_return_order_info_foot_dolayout);
		notagreeInfo = (LinearLayout) foot
				.findViewById(R.id.shop_return_order_info_foot_notagree_info);
		notagreeCause = (EditText) foot
				.findViewById(R.id.shop_return_order_info_foot_notagree_cause);
		get = foot.findViewById(R.id.shop_return_order_info_foot_get);
		three = foot.findViewById(R.id.shop_return_order_info_foot_three);

		list = (CustomListView) findViewById(R.id.order_info_listview);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.addHeaderView(head);
		list.addFooterView(foot);
		list.setAdapter(adapter);
	}

	@Override
	protected void load() {
		try {
			data = new JSONObject(getIntent().getStringExtra("orderInfo"));
			// 有地址时显示地址头，否则去掉
			if (data.has("province")) {
				addr.setText(data.optString("province") + "，"
						+ data.optString("city") + "，"
						+ data.optString("county") + "，"
						+ data.optString("detail") + "，邮政编码："
						+ data.optString("postcode"));
				phone.setText("联系电话：" + data.optString("phone"));
				name.setText("收货人：" + data.optString("consignee"));
			} else {
				list.removeHeaderView(head);
			}
			orderId = String.valueOf(data.optLong("id"));
			orderState = data.optInt("state");
			status.setText(ShopReturnOrderManager.returnOrderstatesName[orderState]);
			orderNo.setText(data.optString("no"));
			if (data.has("reason")) {
				otherContent.setText(data.optString("reason"));
			}
			JSONArray children = data.optJSONArray("children");
			// 适配器把整张退货单作为一行，并展开其中的商品
			adapter.replaceData(new JSONArray().put(data));
			// 商户退货列表的金额字段为"amt"
			totalPrice.setText("退货金额："
					+ PriceHelper.getYuanFromBean(data.optDouble("amt"))
					+ "元 "
					+ PriceHelper.getBeanFromBean(data.optDouble("amt"))
					+ "金豆");
			totalNum.setText("商品总数：" + String.valueOf(children.length()));
			createTime.setText("申请时间："
					+ TimeTurner.longPaseTime(data.optLong("createtime")));
			if (data.has("expressname")) {
				expressInfo.setText("物流信息：" + data.optString("expressname")
						+ data.optString("waybillno"));
			} else {
				expressInfo.setVisibility(View.GONE);
			}

			switch (returnOrderType.values()[orderState]) {
			case WAITDISPOSE:
				doLayout.setVisibility(View.VISIBLE);
				break;
			case WAITRECEIVE:
				get.setVisibility(View.VISIBLE);
				three.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			Reporter.e("load()", e);
		}
	}

	/**
	 * Footer buttons. Every state change goes through "returnOrderCancel", which takes the new
	 * state as UserReturnOrderInfoShow sends it.
	 */
	public void function(View button) {
		switch (button.getId()) {
		case R.id.shop_return_order_info_foot_agree:// 同意退货，等待买家发货
			changeState(returnOrderType.WAITSEND, null);
			break;
		case R.id.shop_return_order_info_foot_disagree:// 填写不同意的理由
			doLayout.setVisibility(View.GONE);
			notagreeInfo.setVisibility(View.VISIBLE);
			break;
		case R.id.shop_return_order_info_foot_notagree_cancle:
			notagreeInfo.setVisibility(View.GONE);
			doLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.shop_return_order_info_foot_notagree_ensure:
			if (Prophet.checkIsEmpty(notagreeCause.getText().toString())) {
				Toast.makeText(getBaseContext(), "请输入理由", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			changeState(returnOrderType.DISAGREE, notagreeCause.getText().toString());
			break;
		case R.id.shop_return_order_info_foot_get:// 确认收到退货
			changeState(returnOrderType.FINISH, null);
			break;
		case R.id.shop_return_order_info_foot_three:// 申请第三方介入
			Intent intent = new Intent(this, CallThrid.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("sponsor", "shop");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void changeState(returnOrderType state, String reason) {
		Communication ci = getCommunication("returnOrderCancel");
		ci.setWhat("正在处理...");
		ci.putValue("returnId", orderId);
		ci.putValue("state", String.valueOf(state.ordinal()));
		if (reason != null) {
			ci.putValue("reason", reason);
		}
		ci.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				Toast.makeText(con, ci.getResultData().optString("message"),
						Toast.LENGTH_SHORT).show();
				needReload(ShopReturnOrderManager.class);
				finish();
			}
		});
		httpRequest(ci);
	}
}
