/*
 * Edits an existing address, passed in as JSON text under the addrInfo extra, and posts the
 * changes as an updateAddr request that includes the address id. initView only looks up the views
 * and wires the region picker. load parses the extra, prefills the form and only then attaches the
 * save listener, so a parse failure leaves save with no listener. load writes into the views that
 * initView found. After a successful request the activity returns updateAddrResponse to
 * AddressManager and finishes.
 */
package com.dalberel.yunmei.usercenter.user.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.AddressChoose;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PagingListActivity;
import com.dalberel.yunmei.base.Prophet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAddress extends PagingListActivity {
	private EditText peopleName;
	private EditText poeplePhone;
	private TextView addrChoose;
	private RelativeLayout rl;
	private EditText addr;
	private TextView save;
	/**
	 * Holds the address being edited; its id is sent back with the update.
	 */
	private JSONObject json;
	private String privince;
	private String city;
	private String area;
	private String code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_addr);
		initView();
	}
	
	@Override
	protected void load() {
		try {
			json=new JSONObject(getIntent().getStringExtra("addrInfo"));
			peopleName.setText(json.optString("consignee"));
			poeplePhone.setText(json.optString("phone"));
			// optString returns an empty string for a missing key, so these region fields are not
			// null after load, and check's null tests pass for them.
			privince=json.optString("province");
			city=json.optString("city");
			area=json.optString("county");
		    code=json.optString("postcode");
			addrChoose.setText(privince+","+city+","+area);
			addr.setText(json.optString("detail"));
			// The listener is attached only after parsing and prefilling succeed.
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(check()){
						Communication cf= getCommunication("updateAddr");
						cf.setWhat("正在修改...");
						cf.putValue("consignee",peopleName.getText().toString());
						cf.putValue("province",privince);
						cf.putValue("city",city);
						cf.putValue("county",area);
						cf.putValue("detail", addr.getEditableText().toString());
						cf.putValue("postcode",code);
						cf.putValue("phone", poeplePhone.getText().toString());
						// optLong gives 0 for a missing id, so the request would then carry "0".
						cf.putValue("id", String.valueOf(json.optLong("id")));
						cf.setCbl(new CommunicateBackDefault(UpdateAddress.this) {
							@Override
							public void succeedEnshrine(Communication ci) {
								super.succeedEnshrine(ci);
								JSONObject json =  ci.getResultData();
								Toast.makeText(UpdateAddress.this.getBaseContext(), json.optString("message"), Toast.LENGTH_SHORT).show();
								// AddressManager reloads only on this exact result code.
								UpdateAddress.this.setResult(AddressManager.updateAddrResponse);
								UpdateAddress.this.finish();
							}
						});
						httpRequest(cf);	
					}
				}
			});
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
	}

	private void initView(){
		setTitle("修改地址");
		addrChoose=itisTextView(R.id.publish_addr_addresschoose);
		rl=(RelativeLayout)findViewById(R.id.updata_addr_chooseaddr);
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				startActivityForResult(new Intent(UpdateAddress.this,AddressChoose.class), 2354);
			}
		});
		peopleName=itisEditText(R.id.update_addr_peoplename);
		poeplePhone=itisEditText(R.id.update_addr_peoplephone);
		addr=itisEditText(R.id.update_addr_addr);
		save=itisTextView(R.id.update_addr_save);
	}
	
	/**
	 * Unlike CreateAddress, the phone here must pass isMobile, and there are no length checks.
	 * Only the first failing check shows its toast.
	 */
	private boolean check(){
		if(!Prophet.checkIsLegal(peopleName.getText().toString())){
			Toast.makeText(getBaseContext(), "收件人填写有误", Toast.LENGTH_SHORT).show();
		}else if(!Prophet.isMobile(poeplePhone.getText().toString())){
			Toast.makeText(getBaseContext(), "这不是一个有效的手机号", Toast.LENGTH_SHORT).show();
		}else if(privince==null){
			Toast.makeText(getBaseContext(), "请选择地区", Toast.LENGTH_SHORT).show();
		}else if(city==null){
			Toast.makeText(getBaseContext(), "请选择地区", Toast.LENGTH_SHORT).show();
		}else if(area==null){
			Toast.makeText(getBaseContext(), "请选择地区", Toast.LENGTH_SHORT).show();
		}else if(code==null){
			Toast.makeText(getBaseContext(), "请选择地区", Toast.LENGTH_SHORT).show();
		}else if(!Prophet.checkIsLegal(addr.getText().toString())){
			Toast.makeText(getBaseContext(), "请输入街道地址", Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker values replace the prefilled region, including the postcode. getStringExtra gives
		// null for an absent key, and check would then report a missing region. Any other result
		// keeps the values taken from the JSON.
		if (requestCode == 2354&&resultCode==8954) {
			privince=data.getStringExtra("mCurrentProviceName");
			city=data.getStringExtra("mCurrentCityName");
			area=data.getStringExtra("mCurrentDistrictName");
			code=data.getStringExtra("mCurrentZipCode");
			addrChoose.setText(privince+","+city+","+area);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
