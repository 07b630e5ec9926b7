/*
 * Lists the coupons usable on one order and returns the user's choice. load() reads the order id
 * from the intent and the user id from the stored "ordinaryUserInfo" JSON, then requests the first
 * page of getUserTicketByOrderId through pagingLoad. The confirm button asks ChooseTicketAdapter
 * whether a coupon is chosen. If one is, it finishes with result code 664 and the adapter's
 * request data in "ticketInfos"; otherwise it shows a toast.
 */
package com.dalberel.yunmei.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListActivity;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单时，点击使用优惠券，显示的优惠券界面
 */
public class ChooseTicket extends PagingListActivity {
	// 订单id
	private String orderId;
	// 请求码
	public static final int chooseTicketRequest = 553;
	// 响应码
	public static final int chooseTicketrResponse = 664;
	// 确认
	private Button commit;
	// 用户id
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_ticket);
		initView();
	}

	private void initView() {
        setTitle("优惠券");
        commit = (Button) findViewById(R.id.user_ticket_commit);
        commit.setVisibility(View.VISIBLE);
        commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// These casts rely on initView having set adapter to a ChooseTicketAdapter.
				if(((ChooseTicketAdapter)adapter).hasChooseTicket()){
					Intent intent = new Intent();
					intent.putExtra("ticketInfos", ((ChooseTicketAdapter)adapter).getDataForRequst());
					// Callers must test for chooseTicketrResponse rather than RESULT_OK.
					setResult(chooseTicketrResponse,intent);
					finish();
				}else{
					ToastMaker.showShort(ChooseTicket.this, "请选择优惠券！");
				}
			}
		});
        list = (CustomListView) findViewById(R.id.user_ticket_listview);
		//不显示下拉刷新和上拉加载
        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(false);
		/* 监听listview */
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				RefreshData();
			}

			@Override
			public void onLoadMore() {
				// 获取更多数据
				GetMoreData();
			}
		});
		
		adapter = new ChooseTicketAdapter(this, new LinkedList<JSONObject>());
		list.setAdapter(adapter);
		
		
	}

	@Override
	protected void load() {
        orderId = getIntent().getStringExtra("orderId");
        //获取用户的Id
        try {
			// optLong yields 0 when the stored JSON has no id, which gives "0". On a parse error,
			// userId stays null.
			userId = String.valueOf(new JSONObject(loadUserData("ordinaryUserInfo", null)).optLong("id"));
		} catch (JSONException e) {
			Reporter.e("load()", e);
		}
		// 加载优惠券数据
        RefreshData();
	}

	// 刷新数据
	private void RefreshData() {
		// 刷新数据
		Communication communication = getCommunication("getUserTicketByOrderId");
		communication.setWhat("");
		communication.setPagingType(0);
		processInterfeceInfo(communication);
	}

	// 获取更多数据
	private void GetMoreData() {
		Communication communication = getCommunication("getUserTicketByOrderId");
		communication.setPagingType(1);
		processInterfeceInfo(communication); 
	}

	// 处理接口信息
	private void processInterfeceInfo(Communication communication) {
		// Both values are set in load(), so every request depends on load() having run first.
		communication.putValue("personId",userId);
		communication.putValue("orderId", orderId);
		pagingLoad(communication);
	}
	
}
