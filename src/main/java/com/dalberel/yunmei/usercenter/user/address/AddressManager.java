/*
 * Shows the user's saved addresses in a pull-to-refresh list and opens the create and update
 * screens, waiting for their results. The user info read in load supplies the peopleId that every
 * list request sends. refrechData asks for the first page with paging type 0, and moreData asks
 * for the next page with type 1; both go through pagingLoad. Deleting a row posts its id, drops
 * the stored default address and reloads the list. When started with hasRequest set, tapping a row
 * returns that row's JSON as the chosen address and closes the screen.
 */
package com.dalberel.yunmei.usercenter.user.address;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManager extends PagingListActivity {
	/**
	 * Request and response codes shared with CreateAddress and UpdateAddress. onActivityResult
	 * reloads only when a request code comes back paired with its matching response code.
	 */
	public static final int addAddrRequest=111;
	public static final int addAddrResponse=222;
	public static final int updateAddrRequest=333;
	public static final int updateAddrResponse=444;
	public static final int chooseAddrRequest=555;
	public static final int chooseAddrResponse=666;
	private TextView add;
	/**
	 * Starts as an empty object, so until load reads the user info, optString("peopleId") sends an
	 * empty string.
	 */
	private JSONObject json=new JSONObject();
	private boolean hasRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_addr_manager);
		hasRequest=getIntent().getBooleanExtra("hasRequest", false);
		initView();
	}

	private void initView(){
		setTitle("收货地址");
		add=(TextView) findViewById(R.id.modle_function);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(AddressManager.this, CreateAddress.class), addAddrRequest);
			}
		});
		adapter=new AddressAdapter(this,new LinkedList<JSONObject>(),new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// The delete button's tag is the row's id string, set by AddressAdapter.
				Communication ifif = getCommunication("deleteAddr");
				ifif.setWhat("正在删除...");
				ifif.putValue("id",String.valueOf(v.getTag()));
				ifif.setCbl(new CommunicateBackDefault(AddressManager.this) {
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						Toast.makeText(AddressManager.this.getBaseContext(), ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
						// The stored default address is removed after every successful delete,
						// whichever address was deleted.
						AddressManager.this.deleteUserData("defaultAddress");
						refrechData();
					}
				});
				httpRequest(ifif);
			
			}},
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(AddressManager.this, UpdateAddress.class);
					// The tag is the row's full JSON text, which UpdateAddress parses to prefill
					// its form.
					it.putExtra("addrInfo", String.valueOf(v.getTag()));
					startActivityForResult(it, updateAddrRequest);
				}
			});
		list=(CustomListView)findViewById(R.id.personal_addr_list);
		list.setPullLoadEnable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parents, View view,
					int position, long arg3) {
				// The clicked position is shifted down by one and then range-checked, so list
				// position 0, or any position past the last row, does nothing. For example, list
				// position 3 selects adapter row 2.
				position=position-1;
				if(position>=0&&position<adapter.getCount()){
					// Without hasRequest, tapping a row has no effect.
					if(hasRequest){
						Intent it=new Intent();
						it.putExtra("addrInfo", adapter.getItem(position).toString());
						setResult(chooseAddrResponse, it);
						finish();
					}
				}	
			}
		});
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				refrechData();
			}

			@Override
			public void onLoadMore() {
				moreData();
			}
		});
		list.setAdapter(adapter);
	}
	
	@Override
	protected void load() {
		try {
			// If no user info is stored, json stays empty. If the stored text is malformed, the
			// error is logged and json keeps its previous value; the list is reloaded in both
			// cases.
			String s=loadUserData("ordinaryUserInfo", null);
			if(s!=null){
				json=new JSONObject(s);
			}
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
		refrechData();
	}
	
	
	private void refrechData(){
		Communication ifif = getCommunication("getAllAddr");
		ifif.setWhat("");
		ifif.putValue("receiverpeopleid", json.optString("peopleId"));
		ifif.setPagingType(0);
		pagingLoad(ifif);
	}
	private void moreData(){
		Communication ifif = getCommunication("getAllAddr");
		ifif.putValue("receiverpeopleid", json.optString("peopleId"));
		ifif.setPagingType(1);
		pagingLoad(ifif);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other combination, including a cancelled child screen, goes to the superclass
		// without reloading.
		if(requestCode==updateAddrRequest&&resultCode==updateAddrResponse){
			this.refrechData();
		}else if(requestCode==addAddrRequest&&resultCode==addAddrResponse){
			this.refrechData();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
