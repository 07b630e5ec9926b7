/*
 * Collects a new address from a form and posts it as a createAddr request tied to the stored
 * user's peopleId. Province, city, district and postcode come only from the region picker's
 * result, while name, phone and street detail come from the text fields. check validates the
 * fields in a fixed order and stops at the first failure with a toast. After a successful request
 * the activity returns addAddrResponse to AddressManager and closes.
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
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAddress extends NetworkAccessActivity {
	private EditText peopleName;
	private EditText poeplePhone;
	private TextView addrChoose;
	private RelativeLayout rl;
	private EditText addr;
	private TextView save;
	private JSONObject json;
	/**
	 * The region values stay null until the picker returns, and check treats null as no region
	 * chosen.
	 */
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
			// If no user info is stored, json stays null.
			String s=loadUserData("ordinaryUserInfo", null);
			if(s!=null){
				json=new JSONObject(s);
			}
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
	}

	private void initView(){
		setTitle("添加地址");
		peopleName=itisEditText(R.id.update_addr_peoplename);
		poeplePhone=itisEditText(R.id.update_addr_peoplephone);
		addrChoose=itisTextView(R.id.publish_addr_addresschoose);
		rl=(RelativeLayout)findViewById(R.id.updata_addr_chooseaddr);
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Request code 2354 is matched, together with result code 8954, in
				// onActivityResult.
				startActivityForResult(new Intent(CreateAddress.this,AddressChoose.class), 2354);
			}
		});
		addr=itisEditText(R.id.update_addr_addr);
		save=itisTextView(R.id.update_addr_save);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The button is disabled while validation and the request setup run, and it is
				// re-enabled at the end of this handler whether or not check passed.
				view.setClickable(false);
				if(check()){
					Communication cf= getCommunication("createAddr");
					cf.setWhat("正在创建...");
					// peopleId links the new address to the user read in load.
					cf.putValue("receiverpeopleid", json.optString("peopleId"));
					cf.putValue("consignee",peopleName.getText().toString());
					cf.putValue("province",privince);
					cf.putValue("city",city);
					cf.putValue("county",area);
					cf.putValue("detail", addr.getEditableText().toString());
					cf.putValue("postcode",code);
					cf.putValue("phone", poeplePhone.getText().toString());
					cf.setCbl(new CommunicateBackDefault(CreateAddress.this) {
						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							JSONObject json =  ci.getResultData();
							Toast.makeText(CreateAddress.this.getBaseContext(), json.optString("message"), Toast.LENGTH_SHORT).show();
								// The result must be addAddrResponse for AddressManager to reload
								// its list.
								CreateAddress.this.setResult(AddressManager.addAddrResponse);
								CreateAddress.this.finish();
						}
					});
					httpRequest(cf);	
				}
				view.setClickable(true);
			}
		});
	}
	/**
	 * Checks run top to bottom and only the first failure is shown. For example, a legal name with
	 * a 50-character phone shows only the phone message.
	 */
	private boolean check(){
		if(!Prophet.checkIsLegal(peopleName.getText().toString())){
			Toast.makeText(getBaseContext(), "收件人填写有误", Toast.LENGTH_SHORT).show();
		}else if(!Prophet.checkSize(peopleName.getText().toString(),20,0)){
			Toast.makeText(getBaseContext(), "请输入0~20个字符", Toast.LENGTH_SHORT).show();
		}else if(!Prophet.checkSize(poeplePhone.getText().toString(),45,0)){
			Toast.makeText(getBaseContext(), "请输入0~45个数字", Toast.LENGTH_SHORT).show();
		}else if(privince==null){
			Toast.makeText(getBaseContext(), "请选择地区", Toast.LENGTH_SHORT).show();
		}else if(city==null){
			Toast.makeText(getBaseContext(), "请选择地区", Toast.LENGTH_SHORT).show();
		}else if(area==null){
			Toast.makeText(getBaseContext(), "请选择地区", Toast.LENGTH_SHORT).show();
		}else if(code==null){
			Toast.makeText(getBaseContext(), "请选择地区", Toast.LENGTH_SHORT).show();
		}else if(!Prophet.checkIsLegal(addr.getText().toString())){
			Toast.makeText(getBaseContext(), "街道地址输入有误", Toast.LENGTH_SHORT).show();
		}else if(!Prophet.checkSize(addr.getText().toString(),100,0)){
			Toast.makeText(getBaseContext(), "请输入0~100个字符", Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including a cancelled picker, leaves the region fields unchanged. The
		// superclass is called in every case.
		if (requestCode == 2354&&resultCode==8954) {
			privince=data.getStringExtra("mCurrentProviceName");
			city=data.getStringExtra("mCurrentCityName");
			area=data.getStringExtra("mCurrentDistrictName");
			code=data.getStringExtra("mCurrentZipCode");
			// The label shows only the three region parts; the postcode is kept for the request
			// but not displayed.
			addrChoose.setText(privince+","+city+","+area);
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
