/*
 * Shows a shop's coupons in a paged pull-to-refresh list, fetched with "getAllTicket" for the shop
 * id read from the stored "commercialUserInfo" data. Each row's delete button sends "deleteTicket"
 * and reloads the list on success, and its edit button opens UpdateTicket with the button's tag as
 * "ticketInfo". Tapping a row either hands the coupon id back to the caller, when started with
 * "hasRequest", or opens ServiceShow for the coupon's bound product. load() must set json before
 * refresh or load-more can send anything.
 */
package com.dalberel.yunmei.usercenter.shop.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 优惠券管理
 */
public class TicketManager extends PagingListActivity {

	/**
	 * When "hasRequest" is set, tapping a row finishes with chooseTicketrResponse as the result
	 * code and the id in "ticketId".
	 */
	public static final int chooseTicketRequest = 556;
	public static final int chooseTicketrResponse = 667;
	/**
	 * Parsed shop user info; it stays null when nothing is stored or parsing fails, and then
	 * refrechData and moreData return without sending a request.
	 */
	private JSONObject json;
	private TextView add;
	private boolean hasRequest;//为true时，点击优惠券将所选优惠券的id返回给调用方
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_addr_manager);
		hasRequest = this.getIntent().getBooleanExtra("hasRequest", false);
		initView();
	}

	private void initView() {
		setTitle("优惠券管理");
		add = (TextView) findViewById(R.id.modle_function);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(TicketManager.this, CreateTicket.class));
			}
		});
		//adpter
		adapter = new TicketAdapter(this, new LinkedList<>(), new View.OnClickListener() {//删除按钮
			public void onClick(View v) {
				Communication c = getCommunication("deleteTicket");
				c.setWhat("正在删除...");
				// The delete button's tag carries the coupon id, turned into text with
				// String.valueOf.
				c.putValue("id", String.valueOf(v.getTag()));
				c.setCbl(new CommunicateBackDefault(TicketManager.this) {
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						Toast.makeText(getBaseContext(), ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
						// Reloads from the refresh path so the deleted coupon leaves the list.
						refrechData();
					}
				});
				httpRequest(c);
			}
		}, new View.OnClickListener() {//点击编辑，弹出编辑优惠券页面
			public void onClick(View v) {
				Intent i = new Intent(TicketManager.this, UpdateTicket.class);
				i.putExtra("ticketInfo", String.valueOf(v.getTag()));
				startActivity(i);
			}
		});
		//list
		list = (CustomListView) findViewById(R.id.personal_addr_list);
		list.setPullLoadEnable(true);
		//监听器
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
				// List positions run one ahead of adapter rows, so position 1 maps to row 0;
				// position 0 and anything past the last row are ignored.
				int index = position - 1;
				if (index >= 0 && index < adapter.getCount()) {
					JSONObject obj = (JSONObject) adapter.getItem(index);
					if(hasRequest){//返回数据
						Intent i = new Intent();
						i.putExtra("ticketId", String.valueOf(obj.optLong("id")));
						setResult(chooseTicketrResponse, i);
						finish();
					}else{
						// optLong gives 0 when "productId" is absent, so "0" means the coupon has
						// no bound product and the tap does nothing.
						String productId = String.valueOf(obj.optLong("productId"));
						Log.i("优惠券Id", productId);
						if (productId != null && !"0".equals(productId)) {//优惠券绑定了商品，点击优惠券进入商品展示界面
							startActivity(new Intent(TicketManager.this, ServiceShow.class).putExtra("id", productId));
						}
					}
				}
			}
			
		});
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			public void onRefresh() {
				refrechData();
			}

			public void onLoadMore() {
				moreData();
			}
		});
		list.setAdapter(adapter);
	}

	
	@Override
	protected void load() {
		//获得商铺id
		try {
			// The null default means a missing entry leaves json unset.
			String userdata = loadUserData("commercialUserInfo", null);
			if (userdata != null) {
				json = new JSONObject(userdata);
			}
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
		refrechData();
	}
	private void refrechData() {
		if (json == null) {
			return;
		}
		Communication c = getCommunication("getAllTicket");
		c.putValue("shopId", json.optString("id"));
		// Paging type 0 is used for pull-to-refresh and after a deletion; moreData sends 1 for
		// load-more.
		c.setPagingType(0);
		pagingLoad(c);
	}
	private void moreData() {
		if (json == null) {
			return;
		}
		Communication c = getCommunication("getAllTicket");
		c.putValue("shopId", json.optString("id"));
		c.setPagingType(1);
		pagingLoad(c);

	}

}
