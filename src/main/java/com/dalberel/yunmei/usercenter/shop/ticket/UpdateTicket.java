/*
 * Edits an existing coupon. load() fills the form from the JSON in the "ticketInfo" extra. The
 * user may then pick a linked product through ShopShow, which returns its result to
 * onActivityResult, and set start and end dates with one shared date popup. On commit, check()
 * validates the form and "updateTicket" is sent. On success the server message is shown,
 * TicketManager is marked for reload and the page closes. Dates live only as formatted text in the
 * two TextViews, written with TimeTurner.longPaseTime and parsed back with timeParseLong for
 * validation and the request.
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
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.SelectDateAndTime;
import com.dalberel.yunmei.find.shop.ShopShow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 编辑优惠券页面
 */
public class UpdateTicket extends NetworkAccessActivity {
	private EditText amount;//兑换优惠券 数量
	private EditText amountLimit;//兑换优惠券 最低消费限额
	private TextView product;// 关联的商品
	private TextView beginTime;//开始时间
	private TextView endTime;//结束时间
	private EditText remark;//备注
	private TextView commit;
	
	private String shopId;//所请求到的商铺等ID
	private String ticketId;//优惠券ID
	private String productId;//商品Id
	private JSONObject json;//优惠券信息
	/**
	 * One popup serves both date rows; each row's click installs its own listener, so the picked
	 * time goes to the row that was tapped last.
	 */
	private SelectDateAndTime dateTime; //时间显示控件
	private RelativeLayout chooseProduct;
	private RelativeLayout beginTimeLayout;//包括箭头和 开始时间的显示
	private RelativeLayout endTimeLayout;//包括箭头和结束时间的显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_ticket);
		dateTime = new SelectDateAndTime(this);
		initView();
	}
	
	@Override
	protected void load() {
		try {
			// If the extra is not valid JSON, the exception is reported and the form stays blank,
			// with shopId, ticketId and productId still null.
			json = new JSONObject(this.getIntent().getStringExtra("ticketInfo"));
			shopId = String.valueOf(json.optLong("shopId"));
			ticketId = String.valueOf(json.optLong("id"));
			amount.setText(PriceHelper.getBeanFromBean(json.optDouble("amount")));
			amountLimit.setText(PriceHelper.getBeanFromBean(json.optDouble("amountLimit")));
			beginTime.setText(TimeTurner.longPaseTime(json.optLong("validDateBegin")));
			endTime.setText(TimeTurner.longPaseTime(json.optLong("validDateEnd")));
			product.setText(json.optString("productName"));
			// A coupon without "productId" yields "0" here, not null.
			productId = String.valueOf(json.optLong("productId"));
			remark.setText(json.optString("remark"));
			
		} catch (JSONException e) {
			Reporter.e("onCreate()", e);
		}
	}
	
	private void initView() {
		setTitle("添加优惠券");
		amount = itisEditText(R.id.update_ticket_amount);
		amountLimit = itisEditText(R.id.update_ticket_amountLimit);
		chooseProduct = (RelativeLayout) findViewById(R.id.update_ticket_chooseproduct);
		beginTimeLayout = (RelativeLayout) findViewById(R.id.update_ticket_startime_layout);
		endTimeLayout = (RelativeLayout) findViewById(R.id.update_ticket_endtime_layout);
		
		product = itisTextView(R.id.update_ticket_productname);
		beginTime = itisTextView(R.id.update_ticket_startime);
		endTime = itisTextView(R.id.update_ticket_endtime);
		//选择关联商品
		chooseProduct.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(UpdateTicket.this, ShopShow.class);
				i.putExtra("shopId", shopId);
				i.putExtra("isChoose", true);
				// Request code 150 is matched in onActivityResult together with result code 640.
				startActivityForResult(i, 150);
			}
		});
		//显示开始时间
		beginTimeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dateTime.showAtLocation((View) findViewById(R.id.update_ticket_root),
						Gravity.CENTER, 0, 0);
				// Replaces any listener left by the end-time row.
				dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {
					public void select(long time) {
						beginTime.setText(TimeTurner.longPaseTime(time));
						dateTime.dismiss();
					}
				});
			}
		});
		//显示结束时间
		endTimeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dateTime.showAtLocation((View) findViewById(R.id.update_ticket_root),
						Gravity.CENTER, 0, 0);
				dateTime.setSelectListener(new SelectDateAndTime.SelectDateAndTimeListener() {
					public void select(long time) {
						endTime.setText(TimeTurner.longPaseTime(time));
						dateTime.dismiss();
					}
				});
			}
		});
		remark = itisEditText(R.id.update_ticket_remark);
		commit = itisTextView(R.id.update_ticket_commit);
		//点击提交
		commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The button is disabled while check runs and the request is dispatched. It is
				// re-enabled at the end of this handler whether or not validation passed.
				view.setClickable(false);
				if (check()) {
					Communication c = getCommunication("updateTicket");
					c.setWhat("正在创建...");
					c.putValue("id", ticketId);
					c.putValue("amount", amount.getText().toString());
					c.putValue("amountLimit", amountLimit.getText().toString());
					c.putValue("remark", remark.getText().toString());
					
					c.putValue("productId", productId);
					// Parses the displayed text back to a timestamp, in the same format load and
					// the date popup write, so the form can be submitted unchanged.
					c.putValue("validDateBegin", String.valueOf(TimeTurner.timeParseLong(beginTime.getText().toString())));
					c.putValue("validDateEnd", String.valueOf(TimeTurner.timeParseLong(endTime.getText().toString())));
					
					c.setCbl(new CommunicateBackDefault(UpdateTicket.this){
						@Override
						public void succeedEnshrine(Communication c) {
							super.succeedEnshrine(c);
							JSONObject re = c.getResultData();
							Toast.makeText(getBaseContext(), re.optString("message"), Toast.LENGTH_SHORT).show();
							needReload(TicketManager.class);//刷新ticketManager
							finish();
						}
					});
					httpRequest(c);
				}
				view.setClickable(true);
			}
		});
	}

	/**
	 * @Description 检查提交数据
	 */
	private boolean check() {
		// Checks run in order and stop at the first failure, which shows a single toast. The order
		// is: amount and amountLimit both non-empty and accepted by Prophet.isNumOrZero, a product
		// id set, both times accepted by Prophet.checkIsLegal, then end strictly after begin. An
		// end time equal to the begin time is therefore rejected. Only when every check passes
		// does it return true.
		if ("".equals(amount.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入兑换数量", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.isNumOrZero(amount.getText().toString())) {
			Toast.makeText(getBaseContext(), "数量必须为正整数", Toast.LENGTH_SHORT).show();
		} else if ("".equals(amountLimit.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入兑换数量", Toast.LENGTH_SHORT).show();
		}else if (!Prophet.isNumOrZero(amountLimit.getText().toString())) {
			Toast.makeText(getBaseContext(), "数量必须为正整数", Toast.LENGTH_SHORT).show();
		} else if (productId == null) {
			Toast.makeText(getBaseContext(), "请选择关联商品", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(beginTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "没有输入开始时间", Toast.LENGTH_SHORT).show();
		} else if (!Prophet.checkIsLegal(endTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "没有输入结束时间", Toast.LENGTH_SHORT).show();
		} else if (TimeTurner.timeParseLong(endTime.getText().toString())
				<= TimeTurner.timeParseLong(beginTime.getText().toString())) {
			Toast.makeText(getApplicationContext(), "结束时间应大于开始时间", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 640 for request 150 changes the product; any other result keeps the current
		// product.
		if (requestCode == 150 && resultCode == 640) {
			product.setText(data.getStringExtra("productName"));
			// getStringExtra returns null when "productId" is absent, and check() then rejects the
			// form until a product is picked.
			productId = data.getStringExtra("productId");
		}
	}
}
