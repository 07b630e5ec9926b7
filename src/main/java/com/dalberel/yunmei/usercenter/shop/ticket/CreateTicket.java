/*
 * A form for creating a coupon tied to one product, with a face amount, a threshold, a remark, the
 * product and a validity window. load reads the saved merchant JSON into data, whose id is passed
 * to the shop screen for picking a product; the chosen product comes back through onActivityResult
 * into productId. Both times are chosen in one shared date popup and kept only as text in their
 * TextViews, then parsed back to milliseconds for validation and sending. Commit runs check and,
 * only if every rule passes, sends createTicket; on success it shows the server message, flags
 * TicketManager for reload and closes the screen.
 */
package com.dalberel.yunmei.usercenter.shop.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.SelectDateAndTime;
import com.dalberel.yunmei.find.shop.ShopShow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加优惠券界面
 */
public class CreateTicket extends NetworkAccessActivity {
	// 本地保存的商户信息
	private JSONObject data;
	private EditText amount, amountLimit, remark;
	private TextView product, beginTime, endTime,commit;
	private RelativeLayout chooseProductLayout,beginTimeLayout,endTimeLayout;
	/**
	 * One popup serves both time fields; each layout click installs its own listener before the
	 * popup is used, so the field tapped last receives the selection.
	 */
	private SelectDateAndTime dateTime;
	/**
	 * Null until a product comes back from the shop screen; check refuses to submit while it is
	 * null.
	 */
	private String productId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_ticket);
		dateTime=new SelectDateAndTime(this);
		initView();
	}
	
	/**
	 * 重写基类方法，读取商户信息
	 */
	@Override
	protected void load() {
		try {
			// data stays null when nothing is saved or the JSON fails to parse, and product
			// picking then does nothing.
			String json = loadUserData("commercialUserInfo", null);
			if (json != null) {
				data = new JSONObject(json);
			}
		} catch (JSONException e) {
			Reporter.e("load()", e);
		}
	}
	/**
	 * 初始化ui控件
	 */
	private void initView() {
		setTitle("添加优惠券");
		amount = itisEditText(R.id.update_ticket_amount);
		amountLimit = itisEditText(R.id.update_ticket_amountLimit);
		chooseProductLayout = (RelativeLayout) findViewById(R.id.update_ticket_chooseproduct);
		beginTimeLayout = (RelativeLayout) findViewById(R.id.update_ticket_startime_layout);
		endTimeLayout = (RelativeLayout) findViewById(R.id.update_ticket_endtime_layout);
		product =itisTextView(R.id.update_ticket_productname);
		beginTime = itisTextView(R.id.update_ticket_startime);
		endTime = itisTextView(R.id.update_ticket_endtime);
		chooseProductLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CreateTicket.this,ShopShow.class);
				if (data == null) {
					return;
				}
				// optLong gives 0 when the saved info has no id.
				intent.putExtra("shopId",String.valueOf( data.optLong("id")));
				intent.putExtra("isChoose", true);// 表明为选择商品模式，手机可以选择商品
				// Request code 150 is matched in onActivityResult together with result code 640.
				startActivityForResult(intent, 150);
			}
		});
		beginTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTime.showAtLocation((View) findViewById(R.id.update_ticket_root), Gravity.CENTER, 0, 0);
				dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {
					@Override
					public void select(long date) {
						// A time before the moment of choosing is refused with a toast, and the
						// popup stays open, since dismiss runs only after an accepted choice.
						if(date<System.currentTimeMillis()){
							ToastMaker.showShort(CreateTicket.this, "开始时间不能早于当前时间");
							return;
						}
						// The text is the only record of the chosen time; check and the send step
						// parse it back with TimeTurner.timeParseLong, so the two formats must
						// round-trip.
						beginTime.setText(TimeTurner.longPaseTime(date));
						dateTime.dismiss();
					}
				});
			}
		});
		endTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTime.showAtLocation((View) findViewById(R.id.update_ticket_root), Gravity.CENTER, 0, 0);
				dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {
					@Override
					public void select(long date) {
						if(date<System.currentTimeMillis()){
							ToastMaker.showShort(CreateTicket.this, "结束时间不能早于当前时间");
							return;
						}
						endTime.setText(TimeTurner.longPaseTime(date));
						dateTime.dismiss();
					}
				});
			}
		});
		remark = itisEditText(R.id.update_ticket_remark);
		commit = itisTextView(R.id.update_ticket_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				if (check()) {
					//创建优惠券
					Communication cf = getCommunication("createTicket");
					cf.setWhat("正在创建...");
					// Amounts and remark are sent as the raw entered text; check has already
					// tested both amounts with Prophet.isNumOrZero.
					cf.putValue("amount", amount.getText().toString());
					cf.putValue("amountLimit", amountLimit.getText().toString());
					cf.putValue("remark",remark.getText().toString());
					cf.putValue("productId",productId);
					// Times go as epoch milliseconds in string form, parsed from the text shown.
					cf.putValue("validDateBegin", String.valueOf(TimeTurner.timeParseLong(beginTime.getText().toString())));
					cf.putValue("validDateEnd", String.valueOf(TimeTurner.timeParseLong(endTime.getText().toString())));
					cf.setCbl(new CommunicateBackDefault(CreateTicket.this) {
						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							JSONObject json = ci.getResultData();
							Toast.makeText(CreateTicket.this.getBaseContext(), json.optString("message"), Toast.LENGTH_SHORT).show();
							// Flags TicketManager for reload before this screen finishes.
							CreateTicket.this.needReload(TicketManager.class);
							CreateTicket.this.finish();
						}
					});
					httpRequest(cf);
				}
				v.setClickable(true);
			}
		});
	}

	/**
	 * 校验输入内容
	 * @return 输入是否合法
	 */
	private boolean check() {
		// The rules run in order and only the first failure is shown; every failure falls through
		// to return false, and only the final else returns true.
		if ("".equals(amount.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入兑换数量", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.isNumOrZero(amount.getText().toString())) {
			Toast.makeText(getBaseContext(), "数量必须为正整数", Toast.LENGTH_SHORT).show();
		} else if ("".equals(amountLimit.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入兑换数量", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.isNumOrZero(amountLimit.getText().toString())) {
			Toast.makeText(getBaseContext(), "数量必须为正整数", Toast.LENGTH_SHORT).show();
		}else if(productId==null){
			Toast.makeText(getBaseContext(), "请选择关联商品", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(beginTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "没有输入开始时间", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(endTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "没有输入结束时间", Toast.LENGTH_SHORT).show();
		}  else if (TimeTurner.timeParseLong(endTime.getText().toString()) <= TimeTurner.timeParseLong(beginTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "结束时间应大于开始时间", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 接收选择的关联商品
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code is ignored, leaving the previous product choice in
		// place.
		if (requestCode == 150 &&  resultCode == 640) {
			product.setText(data.getStringExtra("productName"));
			productId = data.getStringExtra("productId");
		}
	}
}
