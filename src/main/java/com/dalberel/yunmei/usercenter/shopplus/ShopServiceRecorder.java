/*
 * Shows the service-use records of one service order for the current shop and lets the shop scan a
 * code to log another use. load reads the shop id from the stored "commercialUserInfo" JSON and
 * the order id from the "serviceOrderId" extra, then fetches the first page. processInterfeceInfo
 * adds both ids to every page request, so they must be set before any refresh or load-more runs. A
 * successful scan reloads the list from the first page.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopServiceRecorder extends PagingListActivity {
	/**
	 * The order id is the string that ShopServiceOrderManager puts in the intent. The shop id
	 * stays null when no user info is stored.
	 */
	private String orderId;
	private String shopId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_service_record);
		initView();
	}
	
	private void initView(){
		setTitle("服务记录");
		list=(CustomListView) findViewById(R.id.shop_service_record_listview);
		
		// Only load-more is switched on here; pull-to-refresh is not enabled in this screen.
		list.setPullLoadEnable(true);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				RefreshData();
			}
			
			@Override
			public void onLoadMore() {
				GetMoreData();
			}
		});
		// The adapter starts empty and is filled by pagingLoad.
		adapter = new ShopServiceRecorderAdapter(ShopServiceRecorder.this,new LinkedList<JSONObject>());
		list.setAdapter(adapter);
	}
	
	/**
	 * Click handler that opens the code scanner with request code 0 when the scan button is
	 * pressed.
	 */
	public void function(View v){
		switch (v.getId()) {
		case R.id.scan_service:
			{
				Intent openCameraIntent = new Intent(this,BinaryCodeCapture.class);  
	            startActivityForResult(openCameraIntent, 0);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void load() {
		try {
			// The null default means nothing is parsed when no commercial user info is stored.
			String	dd = loadUserData("commercialUserInfo", null);
			if (dd != null) {
				JSONObject	d = new JSONObject(dd);
				shopId=d.optString("id");
			}
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
		orderId=getIntent().getStringExtra("serviceOrderId");
		RefreshData();
	}
	
	private void RefreshData(){
		Communication c=getCommunication("getShopScanServiceRecord");
		c.setWhat("");
		c.setPagingType(0);
		processInterfeceInfo(c);
	}
	
	private void GetMoreData(){
		Communication c=getCommunication("getShopScanServiceRecord");
		c.setPagingType(1);
		processInterfeceInfo(c);
	}
	
	private void processInterfeceInfo(Communication c) {
		c.putValue("shopId", shopId);
		c.putValue("serviceId", orderId);
		pagingLoad(c);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
        super.onActivityResult(requestCode, resultCode, data);  
        // Every RESULT_OK result is treated as a scan, whatever its request code. The scanned
        // "result" is sent as a single use ("num" 1), and on success the server's message is shown
        // and the records reload.
        if (resultCode == RESULT_OK) {  
            Bundle bundle = data.getExtras();  
            String scanResult = bundle.getString("result");  
            Communication c=getCommunication("shopScanService");
            c.setWhat("");
            c.putValue("num", "1");
            c.putValue("code", scanResult);
            c.setCbl(new CommunicateBackDefault(this){
    			@Override
    			public void succeedEnshrine(Communication ci) {
    				super.succeedEnshrine(ci);
    				Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
    				RefreshData();
    			}
            });
            httpRequest(c);
        }  
    } 
}
