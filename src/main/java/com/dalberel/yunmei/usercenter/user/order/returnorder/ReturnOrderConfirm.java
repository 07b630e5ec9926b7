/*
 * Shows a return-order confirmation screen built from extras in the Intent that started it. The
 * list has a header with an address block, product rows from ReturnOrderConfirmAdapter, and a
 * footer with totals, time, reason and the commit and cancel buttons. load() parses the
 * "confirmInfoShow" JSON into the footer and, when "hasProduct" is set, into the list, and keeps
 * "confirmInfoRequest" for the commit. Commit sends a "createReturnOrder" request built from the
 * same extras. On success it shows the server message, asks UserReturnOrderManager to reload, and
 * closes.
 */
package com.dalberel.yunmei.usercenter.user.order.returnorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.usercenter.user.address.AddressManager;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnOrderConfirm extends PagingListActivity {

	private TextView addr;
	private TextView name;
	private TextView phone;
	private Button choose;
	private RelativeLayout addrInfo;

	private View statisticRoot;
	private TextView totalPrice;
	private TextView totalNum;
	private Button buy;
	private Button cancle;
	private TextView cause;
	private TextView createTime;

	/**
	 * Set by setAddr from the "id" of the address that AddressManager returns.
	 */
	private String addrId;

	/**
	 * Stays null unless load() saw "hasProduct" true; commit adds the "json" value only when this
	 * is non-null.
	 */
	private String requestJson = null;

	/**
	 * Header view holding the address block; attached in initView and detached again in load().
	 */
	private View addrRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		initView();
	}

	/**
	 * Must run after setContentView, because the list is looked up in that layout. Header and
	 * footer are inflated separately, and their views are found through those roots, not through
	 * the activity.
	 */
	private void initView() {
		setTitle("退货单确认");
		// Starts with an empty list, so the adapter has zero rows until load() calls replaceData.
		adapter = new ReturnOrderConfirmAdapter(getBaseContext(),
				new LinkedList<JSONObject>());
		list = (CustomListView) findViewById(R.id.order_confirm_listview);
		addrRoot = LayoutInflater.from(this).inflate(
				R.layout.order_confirm_head, null);
		addrInfo = (RelativeLayout) addrRoot
				.findViewById(R.id.order_confirm_head_root);
		addr = (TextView) addrRoot.findViewById(R.id.order_confirm_head_addr);
		phone = (TextView) addrRoot.findViewById(R.id.order_confirm_head_phone);
		name = (TextView) addrRoot.findViewById(R.id.order_confirm_head_name);
		choose = (Button) addrRoot.findViewById(R.id.order_confirm_head_choose);
		choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ReturnOrderConfirm.this,
						AddressManager.class);
				intent.putExtra("hasRequest", true);
				// Request code 555 must match the check in onActivityResult, or the chosen address
				// is ignored.
				startActivityForResult(intent, 555);
			}
		});

		statisticRoot = LayoutInflater.from(this).inflate(
				R.layout.return_order_confirm_foot, null);
		totalNum = (TextView) statisticRoot
				.findViewById(R.id.return_order_confirm_foot_num);
		totalPrice = (TextView) statisticRoot
				.findViewById(R.id.return_order_confirm_foot_cost);
		createTime = (TextView) statisticRoot
				.findViewById(R.id.return_order_confirm_foot_createtime);
		cause = (TextView) statisticRoot
				.findViewById(R.id.return_order_confirm_foot_cause);
		buy = (Button) statisticRoot
				.findViewById(R.id.return_order_confirm_foot_commit);
		buy.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				Communication ci = getCommunication("createReturnOrder");
				ci.setWhat("正在生成退货单...");
				// Only present when load() ran with "hasProduct" true.
				if (requestJson != null) {
					ci.putValue("json", requestJson);
				}
				// All four values come from the launching Intent, not from the views. For example,
				// "reason" sends the "cause" extra while the footer displays "causeOther".
				ci.putValue("amt", getIntent().getStringExtra("price"));
				ci.putValue("orderId", getIntent().getStringExtra("orderId"));
				ci.putValue("reason", getIntent().getStringExtra("cause"));
				ci.putValue("desc", getIntent().getStringExtra("causeOther"));
				ci.setCbl(new CommunicateBackDefault(ReturnOrderConfirm.this) {
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						Toast.makeText(con,
								ci.getResultData().optString("message"),
								Toast.LENGTH_SHORT).show();
						needReload(UserReturnOrderManager.class);
						finish();
					}
				});
				httpRequest(ci);
			}
		});
		cancle = (Button) statisticRoot
				.findViewById(R.id.return_order_confirm_foot_cancle);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		list.addHeaderView(addrRoot);
		list.addFooterView(statisticRoot);
		list.setAdapter(adapter);
		// Both pull gestures are off, because every row comes from the Intent in one pass.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
	}

	@Override
	protected void load() {

		String data = getIntent().getStringExtra("confirmInfoShow");
		try {
			JSONObject json = new JSONObject(data);

			// Detaches the address header before the footer is filled.
			list.removeHeaderView(addrRoot);
			// The flag defaults to false. In that case requestJson stays null, the list stays
			// empty and the quantity line is hidden.
			if (getIntent().getBooleanExtra("hasProduct", false)) {
				requestJson = getIntent().getStringExtra("confirmInfoRequest");
				// PriceHelper splits the one "totalPrice" value into a yuan part and a bean part.
				// A missing key makes optDouble pass NaN.
				totalPrice
						.setText("总金额："
								+ PriceHelper.getYuanFromBean(json
										.optDouble("totalPrice"))
								+ "元 "
								+ PriceHelper.getBeanFromBean(json
										.optDouble("totalPrice")) + "金豆");
				totalNum.setText("总数量：" + String.valueOf(json.optInt("totalNum")));
				// The displayed time comes from TimeTurner when the screen loads, not from the
				// JSON.
				createTime.setText("退货时间：" + TimeTurner.getCreateTime());
				cause.setText("退货原因："
						+ getIntent().getStringExtra("causeOther"));
				// The adapter flattens each shop object and its "children" into consecutive rows.
				adapter.replaceData(json.optJSONArray("listData"));
			} else {
				totalPrice
						.setText("总金额："
								+ PriceHelper.getYuanFromBean(json
										.optDouble("totalPrice"))
								+ "元 "
								+ PriceHelper.getBeanFromBean(json
										.optDouble("totalPrice")) + "金豆");
				totalNum.setVisibility(View.GONE);
				createTime.setText("退货时间：" + TimeTurner.getCreateTime());
				cause.setText("退货原因："
						+ getIntent().getStringExtra("causeOther"));
			}

		} catch (JSONException e) {
			Reporter.e("initData()", e);
		}
	}

	/**
	 * An empty string hides the address block. Otherwise the JSON fills the address, phone and
	 * consignee and stores the id. For example, province P, city C, county X, detail D and
	 * postcode 100 show as "P，C，X，D，邮政编码：100".
	 */
	private void setAddr(String addrStr) {
		if ("".equals(addrStr)) {
			addrInfo.setVisibility(View.GONE);
		} else {
			addrInfo.setVisibility(View.VISIBLE);
			try {
				JSONObject json = new JSONObject(addrStr);
				addr.setText(json.optString("province") + "，"
						+ json.optString("city") + "，"
						+ json.optString("county") + "，"
						+ json.optString("detail") + "，邮政编码："
						+ json.optString("postcode"));
				phone.setText("联系电话：" + json.optString("phone"));
				name.setText("收件人：" + json.optString("consignee") + ",");
				addrId = json.optString("id");
			} catch (JSONException e) {
				Reporter.e("initView()", e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 555 with result 666 updates the address; every result still reaches super.
		if (requestCode == 555 && resultCode == 666) {
			setAddr(data.getStringExtra("addrInfo"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
