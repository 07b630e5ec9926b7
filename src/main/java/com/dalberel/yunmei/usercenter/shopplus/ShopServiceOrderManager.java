/*
 * Lists the shop's service orders under an unfinished tab and a finished tab, with an optional
 * keyword search, and opens an order's service records when its row is tapped. Every request
 * starts in RefreshData (paging type 0, first page) or GetMoreData (paging type 1, next page).
 * Both pass through processInterfeceInfo, which adds the tab flag and the search keywords before
 * pagingLoad runs. isFinish, isSearch and name are the state these calls share, so a tab switch or
 * a search has to set them before it calls RefreshData. A scanned code is sent as one service use,
 * and the list reloads after the server accepts it.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;

import java.util.LinkedList;

import org.json.JSONObject;

public class ShopServiceOrderManager extends PagingListActivity {
	private Button indexButton;
	/**
	 * True while the finished tab is selected; every page request sends it as the "isFinish"
	 * string.
	 */
	private boolean isFinish;
	/**
	 * Only the search result sets this, and processInterfeceInfo clears it once the keywords have
	 * gone out; name keeps the keywords for as long as they still apply.
	 */
	private boolean isSearch = false;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_service_order);
		initView();
	}
	
	private void initView(){
		// indexButton tracks the highlighted tab so the next switch can clear it; it starts on the
		// unfinished tab.
		indexButton=itisButton(R.id.shop_service_order_has);
		list=(CustomListView) findViewById(R.id.shop_service_order_list);

		// The adapter starts empty and is filled by pagingLoad.
		adapter = new ShopServiceOrderManagerAdapter(ShopServiceOrderManager.this,new LinkedList<JSONObject>());
		
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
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
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list header takes position 0
				int location=position-1;
				// A click outside the order rows falls outside 0..getCount()-1 and is ignored, so
				// getItem never gets a bad index.
				if(location<0||location>=adapter.getCount()){
					return ;
				}
				JSONObject data=(JSONObject) adapter.getItem(location);
				Intent intent=new Intent(ShopServiceOrderManager.this,ShopServiceRecorder.class);
				// optLong gives 0 when "id" is missing, so the record screen then receives "0".
				intent.putExtra("serviceOrderId",String.valueOf(data.optLong("id")));
				startActivity(intent);
			}
		});
		list.setAdapter(adapter);
	}
	
	@Override
	protected void load() {
		// Each load goes back to the unfinished filter before fetching the first page.
		isFinish=false;
		RefreshData();
	}
	
	private void RefreshData(){
		Communication c=getCommunication("getShopServiceOrder");
		c.setWhat("");
		c.setPagingType(0);
		processInterfeceInfo(c);
	}
	
	private void GetMoreData(){
		Communication c=getCommunication("getShopServiceOrder");
		c.setPagingType(1);
		processInterfeceInfo(c);
	}
	
	private void processInterfeceInfo(Communication c) {
		c.putValue("isFinish", String.valueOf(isFinish));
		// A search's keywords go with its refresh and the pages loaded after it; the next refresh
		// without a new search drops them.
		if (isSearch || c.getPagingType() == 1 && name != null) {
			c.putValue("keywords", name);
			isSearch = false;
		} else {
			name = null;
			setTitle("输入关键字");
		}
		pagingLoad(c);
	}
	
	/**
	 * Click handler for the scan button and the two tab buttons. A tab click clears the old
	 * highlight, highlights the pressed button, sets the filter and reloads from the first page.
	 */
	public void function(View v){
		switch (v.getId()) {
		case R.id.shop_service_order_function:
			{
				Intent openCameraIntent = new Intent(this,BinaryCodeCapture.class);  
	            startActivityForResult(openCameraIntent, 0);
			}
			break;
		case R.id.shop_service_order_has:
			{
				if(indexButton!=null){
					indexButton.setBackgroundColor(16777215);
				}
				indexButton = (Button) v;
				indexButton.setBackgroundResource(R.drawable.shape_blue_bottom);
				isFinish=false;
				RefreshData();
			}
			break;
			
		case R.id.shop_service_order_finish:
		{
			if(indexButton!=null){
				indexButton.setBackgroundColor(16777215);
			}
			indexButton = (Button) v;
			indexButton.setBackgroundResource(R.drawable.shape_blue_bottom);
			isFinish=true;
			RefreshData();
		}
		break;
		default:
			break;
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
        super.onActivityResult(requestCode, resultCode, data);  
        // The search result keeps its keyword in name. processInterfeceInfo sends it with the next
        // refresh and the pages loaded after it.
        if(requestCode==4451&&resultCode==4389){
        	isSearch=true;
        	name=data.getStringExtra("content");
        	setTitle(name);
        	RefreshData();
        }
        // Any result that returns RESULT_OK, whatever its request code, is treated as a scan. Its
        // "result" extra is sent as a single use ("num" 1) of that code, and on success the
        // server's "message" is shown and the list reloads.
        if (resultCode == RESULT_OK) {  
            Bundle bundle = data.getExtras();  
            String scanResult = bundle.getString("result");  
            Communication c=getCommunication("shopScanService");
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
