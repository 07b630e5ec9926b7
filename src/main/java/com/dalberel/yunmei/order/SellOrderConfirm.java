/*
 * Confirms a purchase before the order is created. load reads the "data" extra for totals and a
 * shop/product list shown through SellOrderConfirmAdapter, and fills the address header from the
 * saved default address. The address header is shown only for ONLINE receipt: the self-pickup flag
 * toggles receiveType and removes or re-adds the header, and service orders are forced to OFFLINE
 * with the flag locked. The buy button posts createSellOrder with the "requestString" extra; on
 * success it marks ShopCarFragment for reload and passes the returned order array to
 * OrderPreparePay. An address picked in AddressManager updates the header and becomes the saved
 * default.
 */
package com.dalberel.yunmei.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalberel.yunmei.shopcar.ShopCarFragment;
import com.dalberel.yunmei.usercenter.user.address.AddressManager;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品购买确认界面
 * 
 */
public class SellOrderConfirm extends PagingListActivity {

	private TextView addr, phone, name, totalPrice, totalNum, createTime;
	private Button choose, buy, cancle;
	private RelativeLayout addrInfo;
	private View addrRoot, statisticRoot;
	/**
	 * Mirrors receiveType: true means self-pickup (OFFLINE); flipped by each tap on the flag icon.
	 */
	private boolean receiverFlag;
	private ReceiveType receiveType;
	private ImageView flag;
	private boolean isService;
	/**
	 * Id of the displayed address; it stays null until setAddr parses one, and ONLINE orders are
	 * refused while it is null.
	 */
	private String addrId;
	/**
	 * Order array returned by createSellOrder, forwarded as the "orderInfos" extra.
	 */
	private JSONArray payOrderInfo;
	private int payIndex;

	/**
	 * Sent to the server by ordinal as a string: ONLINE is "0", OFFLINE is "1".
	 */
	public static enum ReceiveType {
		ONLINE, OFFLINE;
	}

	/**
	 * Also sent by ordinal: normal is "0", service is "1".
	 */
	public static enum OrderType {
		normal, service;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		initView();
	}

	private void initView() {

		setTitle("订单确认");

		receiveType = ReceiveType.ONLINE;
		receiverFlag = false;

		// The adapter gets the base context, not the activity, so its chat button must set
		// FLAG_ACTIVITY_NEW_TASK to start an activity.
		adapter = new SellOrderConfirmAdapter(getBaseContext(),
				new LinkedList<JSONObject>());

		list = (CustomListView) findViewById(R.id.order_confirm_listview);

		addrRoot = LayoutInflater.from(this).inflate(
				R.layout.order_confirm_head, null);
		addrInfo = (RelativeLayout) addrRoot
				.findViewById(R.id.order_confirm_head_root);
		addr = (TextView) addrRoot.findViewById(R.id.order_confirm_head_addr);
		phone = (TextView) addrRoot.findViewById(R.id.order_confirm_head_phone);
		name = (TextView) addrRoot.findViewById(R.id.order_confirm_head_name);
		choose = (Button) addrRoot
				.findViewById(R.id.order_confirm_head_choose);
		choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SellOrderConfirm.this,
						AddressManager.class);
				intent.putExtra("hasRequest", true);
				// Request code 555 is matched with result code 666 in onActivityResult.
				startActivityForResult(intent, 555);
			}
		});

		statisticRoot = LayoutInflater.from(SellOrderConfirm.this).inflate(
				R.layout.buy_order_confirm_foot, null);
		totalNum = (TextView) statisticRoot
				.findViewById(R.id.buy_order_confirm_foot_num);
		totalPrice = (TextView) statisticRoot
				.findViewById(R.id.buy_order_confirm_foot_cost);
		createTime = (TextView) statisticRoot
				.findViewById(R.id.buy_order_confirm_foot_createtime);
		buy = (Button) statisticRoot
				.findViewById(R.id.buy_order_confirm_foot_commit);
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Communication ci = getCommunication("createSellOrder");
				ci.setWhat("正在生成订单...");
				// For ONLINE with no address, a toast is shown and the break leaves before
				// anything is sent. Otherwise addressId is added and control falls through into
				// OFFLINE, which adds the shared fields and sends the request.
				switch (receiveType) {
				case ONLINE:
					if (addrId == null) {
						Toast.makeText(getBaseContext(), "请选择收货地址",
								Toast.LENGTH_SHORT).show();
						break;
					}
					ci.putValue("addressId", addrId);
				case OFFLINE:
					ci.putValue("orderType",
							String.valueOf(isService ? OrderType.service
									.ordinal() : OrderType.normal.ordinal()));
					ci.putValue("json",
							getIntent().getStringExtra("requestString"));
					ci.putValue("receiveType", String.valueOf(receiveType
							.ordinal()));
					ci.setCbl(new CommunicateBackDefault(SellOrderConfirm.this) {
						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							needReload(ShopCarFragment.class);
							// The response must carry a "data" array, because its toString is
							// passed on as the next screen's extra.
							payOrderInfo = ci.getResultData().optJSONArray(
									"data");
							startActivity(new Intent(SellOrderConfirm.this,
									OrderPreparePay.class).putExtra(
									"orderInfos", payOrderInfo.toString()));
							// Finishing drops the confirm screen, so Back from the payment list
							// does not return to an order that was already created.
							finish();
						}
					});
					httpRequest(ci);
					break;
				}
			}
		});
		cancle = (Button) statisticRoot
				.findViewById(R.id.buy_order_confirm_foot_cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		flag = (ImageView) statisticRoot
				.findViewById(R.id.buy_order_confirm_foot_getbyself_flag);
		flag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				receiverFlag = !receiverFlag;
				if (receiverFlag) {
					receiveType = ReceiveType.OFFLINE;
					flag.setImageResource(R.drawable.icon_choose_alt2);
					// The header is removed for self-pickup and added back for delivery, so the
					// address block is only visible when an address is needed.
					list.removeHeaderView(addrRoot);
				} else {
					receiveType = ReceiveType.ONLINE;
					flag.setImageResource(R.drawable.icon_choose_alt1);
					list.addHeaderView(addrRoot);
				}
			}
		});

		// Header and footer are added before setAdapter, which older ListView versions require.
		list.addHeaderView(addrRoot);
		list.addFooterView(statisticRoot);
		list.setAdapter(adapter);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
	}

	@Override
	protected void load() {
		// Service orders have no delivery: the header is dropped, OFFLINE is forced and the flag
		// can no longer toggle it back.
		isService = getIntent().getBooleanExtra("isService", false);
		if (isService) {
			list.removeHeaderView(addrRoot);
			flag.setImageResource(R.drawable.icon_choose_alt2);
			receiveType = ReceiveType.OFFLINE;
			flag.setClickable(false);
		}
		// With no saved default the empty string hides the address block and addrId stays null, so
		// ONLINE buying waits for a pick.
		String addrString = loadUserData("defaultAddress", "");
		setAddr(addrString);
		String data = getIntent().getStringExtra("data");
		JSONObject json;
		try {
			// Malformed "data" JSON is only logged, leaving the totals, time and product list
			// empty.
			json = new JSONObject(data);
			totalPrice
					.setText("总金额："
							+ (PriceHelper.getYuanFromBean(json
									.optDouble("totalPrice")))
							+ "元 "
							+ PriceHelper.getBeanFromBean(json
									.optDouble("totalPrice")) + "金豆");
			totalNum.setText("总数量：" + String.valueOf(json.optInt("totalNum")));
			createTime.setText("下单时间：" + TimeTurner.getCreateTime());
			// listData holds shops, each with a "children" array of products; the adapter flattens
			// these into rows.
			adapter.replaceData(json.optJSONArray("listData"));
		} catch (JSONException e) {
			Reporter.e("initData()", e);
		}
	}

	/**
	 * 显示收货地址信息，空字符串时隐藏
	 */
	private void setAddr(String addrString) {
		// Only an exactly empty string hides the block; any other text is parsed as address JSON.
		if ("".equals(addrString)) {
			addrInfo.setVisibility(View.GONE);
		} else {
			addrInfo.setVisibility(View.VISIBLE);
			JSONObject json;
			try {
				json = new JSONObject(addrString);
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
		if (requestCode == 555 && resultCode == 666) {
			// The extra is read only when the picker returns 666, so cancelling it leaves the
			// current address and the saved default unchanged.
			setAddr(data.getStringExtra("addrInfo"));
			saveUserData("defaultAddress", data.getStringExtra("addrInfo"));
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

}
