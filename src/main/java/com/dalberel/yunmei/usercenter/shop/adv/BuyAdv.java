/*
 * Lets a shop buy a number of advertisements of one type, paid from the account balance. load
 * reads the ad type from the "buyType" extra and sends two requests: one fills in the available
 * balance and one fetches the unit price for that type. Typing a count recomputes the total shown.
 * Tapping commit validates the count, prepares a shopBuyAdv request and routes it through the
 * payment-password check, and the request is sent only from the password dialog. A successful
 * purchase flags AdvStatistics via needReload, saves the purchase flag, shows the server message
 * and closes the screen.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.init.resetpassword.FindShopPayPassWord;
import com.dalberel.yunmei.usercenter.shop.adv.AdvertisementManager.AdvertisementType;
import com.dalberel.yunmei.usercenter.shopplus.PayPassword;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买广告
 * 
 */
public final class BuyAdv extends NetworkAccessActivity
{
	private EditText num;
	private TextView priceText;
	private TextView content;
	private TextView noteText;
	private TextView freeBean;
	private TextView commit;
	/**
	 * Stays 0 until the getAdvPrice response arrives.
	 */
	private double price; // 单次价格

	private List<String> spinnerShow;

	

	private int buyType;
	private int[] ratio = new int[]{};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_adv);
		spinnerShow = new LinkedList<String>();
		spinnerShow.add("标准广告");
		spinnerShow.add("精准广告");
		spinnerShow.add("关注广告");
		spinnerShow.add("优惠券广告");
		initView();
	}

	@Override
	protected void load()
	{
		// buyType is an AdvertisementType ordinal and defaults to 0; a value outside values()
		// throws ArrayIndexOutOfBoundsException here.
		buyType = getIntent().getIntExtra("buyType", 0);
		switch (AdvertisementType.values()[buyType])
		{
		case NORMAL:
			
			setTitle("广告购买");
			break;
		case SPECIAL:
			
			setTitle("广告购买");
			break;
		case ATTENTIVE:
			
			setTitle("广告购买");
			break;
		case TICKET:
			
			setTitle("广告购买");
			break;
		default:
			break;
		}
		
		Communication cif = getCommunication("getCommercialUserTreasuryInfo");
		cif.setWhat("");
		cif.setCbl(new CommunicateBackDefault(this)
		{

			@Override
			public void succeedEnshrine(Communication ci)
			{
				super.succeedEnshrine(ci);
				// goldFee from the nested "data" object is passed through
				// PriceHelper.getBeanFromBean before it is displayed.
				BuyAdv.this.freeBean.setText("可用云币："+ PriceHelper.getBeanFromBean(ci.getResultData().optJSONObject("data").optDouble("goldFee")));
			}
			
		});
		httpRequest(cif);
		
		Communication c = getCommunication("getAdvPrice");
		c.setWhat("");
		c.setCbl(new CommunicateBackDefault(this)
		{

			@Override
			public void succeedEnshrine(Communication ci)
			{
				super.succeedEnshrine(ci);
				// The price map is keyed by the type's ordinal as a string, so buyType 2 reads key
				// "2"; optDouble yields NaN when the key is absent.
				BuyAdv.this.price = ci.getResultData().optJSONObject("data").optDouble(String.valueOf(BuyAdv.this.buyType));
				switch (AdvertisementType.values()[BuyAdv.this.buyType])
				{
				case NORMAL:
					BuyAdv.this.content.setText("标准广告每条：" + BuyAdv.this.price + "云币");
					break;
				case SPECIAL:
					BuyAdv.this.content.setText("精准广告每条：" + BuyAdv.this.price + "云币");
					break;
				case ATTENTIVE:
					BuyAdv.this.content.setText("关注广告每条：" + BuyAdv.this.price + "云币");
					break;
				case TICKET:
					BuyAdv.this.content.setText("优惠券广告每条：" + BuyAdv.this.price + "云币");
					break;
				default:
					break;
				}
				
			}
			
		});
		httpRequest(c);
		

	}

	private void initView()
	{		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerShow);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		freeBean = itisTextView(R.id.buy_adv_freebean);

		num = itisEditText(R.id.buy_adv_num);

		priceText = itisTextView(R.id.buy_adv_price);

		noteText = itisTextView(R.id.buy_adv_note);
		
		content =itisTextView(R.id.buy_adv_content);

		commit = itisTextView(R.id.buy_adv_commit);

		num.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int count)
			{
				// Any change that leaves the field empty resets the label without an amount.
				// Otherwise, the typed count and the unit price go through PriceHelper.mul.
				if (!((arg1 > 0 || arg2 > 0 || count > 0) && num.getText()
						.toString() != null
						&& !"".equals(num.getText().toString())))
				{
					priceText.setText("支付费用：");
					return;
				}
				priceText.setText("支付费用："
						+ (PriceHelper.mul(
								Double.valueOf(num.getText().toString()),
								price)) + "云币");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{

			}

			@Override
			public void afterTextChanged(Editable arg0)
			{

			}

		});

		commit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Disabled while validating and preparing, to block repeat taps. It is re-enabled
				// as soon as the dialog or the password screen opens, not when the request
				// finishes.
				view.setClickable(false);
				if (!check())
				{
					view.setClickable(true);
					return;
				}

				final Communication ci = getCommunication("shopBuyAdv");
				ci.setWhat("正在购买...");
				// The count is sent as typed text and the type as its ordinal string, e.g. "5" and
				// "1".
				ci.putValue("advertNum", num.getText().toString());
				ci.putValue("advertType",String.valueOf( buyType));
				ci.setCbl(new CommunicateBackDefault(BuyAdv.this)
				{
					@Override
					public void succeedEnshrine(Communication ci)
					{
						super.succeedEnshrine(ci);
						BuyAdv.this.needReload(AdvStatistics.class);
						BuyAdv.this.saveUserData("has_shop_buy_adv", "true");
						ToastMaker.showLong(BuyAdv.this, ci.getResultData().optString("message"));
						BuyAdv.this.finish();
					}
				});
				// Nothing is sent yet. payPassWord either shows the password dialog, which adds
				// the hashed password and sends ci, or opens PayPassword and leaves ci unsent.
				payPassWord(ci);
				view.setClickable(true);
			}

		});
	}

	private boolean check()
	{
		// Empty input is rejected first, so Prophet.isNum only ever sees non-empty text.
		if ("".equals(num.getText().toString()))
		{
			Toast.makeText(getBaseContext(), "请输入购买数量", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!Prophet.isNum(num.getText().toString()))
		{
			Toast.makeText(getBaseContext(), "数量必须为正整数",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 支付密码判断 */
	private void payPassWord(final Communication c)
	{

		try
		{
			String payKey = new JSONObject(loadUserData("commercialUserInfo",
					null)).optString("paymentPassword");
			// optString returns "" for a missing key, so this test catches both an absent and an
			// empty stored password. The user is sent to set one, and this purchase is dropped.
			if (payKey == null || "".equals(payKey))
			{
				Intent intent = new Intent(this, PayPassword.class);
				startActivity(intent);
			} else
			{
				showPayDialog(c);
			}
		} catch (JSONException e)
		{
			// A malformed stored profile is only logged, so neither the dialog nor the password
			// screen appears.
			Reporter.e("initView()", e);
		}
	}

	/** 显示付款密码框 */
	private void showPayDialog(final Communication c)
	{
		final Dialog dialog = new Dialog(BuyAdv.this, R.style.dialog);
		dialog.setContentView(R.layout.paypassword_dailog);
		final EditText input = (EditText) dialog
				.findViewById(R.id.paypassword_dialog_input);
		TextView words = (TextView) dialog
				.findViewById(R.id.paypassword_dialog_word);
		TextView find = (TextView) dialog
				.findViewById(R.id.paypassword_dialog_forget);
		Button yes = (Button) dialog.findViewById(R.id.paypassword_dialog_yes);
		Button cancle = (Button) dialog
				.findViewById(R.id.paypassword_dialog_cancel);
		words.setText("请输入支付密码！");
		yes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Input must be non-empty and pass Prophet.checkSize with both bounds 6. Only then
				// is it hashed with Prophet.md5 and attached to the prepared request.
				if (Prophet.checkIsEmpty(input.getText().toString()))
				{
					Toast.makeText(getBaseContext(), "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (!Prophet.checkSize(input.getText().toString(), 6, 6))
				{
					Toast.makeText(getBaseContext(), "密码长度不正确",
							Toast.LENGTH_SHORT).show();
				} else
				{
					c.putValue("paymentPassword",
							Prophet.md5(input.getText().toString()));
					httpRequest(c);
					// Closed only after a valid password was sent; invalid input keeps the dialog
					// open for another try.
					dialog.cancel();
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		find.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(BuyAdv.this,
						FindShopPayPassWord.class);
				startActivity(intent);
				// The dialog is closed here too, so after the recovery screen the user must tap
				// commit again.
				dialog.cancel();
			}
		});
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Widens the dialog window to the display's full width once it is shown.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}
}
