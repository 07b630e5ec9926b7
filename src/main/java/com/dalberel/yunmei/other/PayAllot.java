/*
 * Confirms payment for an order passed in as JSON through the "orderInfo" extra. The user picks
 * bean or money payment, toggles insurance and may apply tickets before paying. load() parses the
 * order, sets price and finalPrice, and asks the server whether the user's identity is confirmed;
 * function() routes every click. Bean payment builds a "sellOrderPay" request that is sent only
 * after a six-character payment password is typed into a dialog. Money payment hands finalPrice
 * and the notify data to PayChoose and waits for its result in onActivityResult, which also
 * receives ticket choices that checkTicket applies to the price.
 */
package com.dalberel.yunmei.other;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.init.resetpassword.FindUserPayPassWord;
import com.dalberel.yunmei.order.UserSellServiceOrderManager;
import com.dalberel.yunmei.usercenter.user.usermanage.PersonalConfirm;
import com.dalberel.yunmei.usercenter.userplus.PayPassword;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayAllot extends NetworkAccessActivity {

	public static final int payRequest = 30290;
	/**
	 * Result code handed back to the starting activity when isContinuous is set and payment
	 * succeeds, either by beans or through PayChoose.
	 */
	public static final int payResponse = 30345;

	/**
	 * Starts as NULL; pressing confirm while still NULL only shows a toast and sends nothing.
	 */
	private enum CostType {
		NULL, BEAN_COST, MONEY_COST
	}

	/**
	 * The radio button checked last; function unchecks it before checking the tapped one, so only
	 * one cost button stays checked.
	 */
	private RadioButton costTypeButton;

	private CostType costType = CostType.NULL;

	private ImageView useTicketFlag;
	private ImageView useInsuranceFlag;

	private TextView cost;
	private TextView freeBean;
	private TextView beanCost;
	private TextView moneyCost;
	private TextView ticketName;

	private RelativeLayout chooseTicket;

	private boolean isUseTicket = false;
	/**
	 * Insurance is on by default, so check() demands identity confirmation unless the user
	 * switches it off.
	 */
	private boolean isUseInsurance = true;

	private String shopId;
	private String orderId;
	private JSONObject orderInfo;// 订单信息
	private double price;// 订单原总价
	/**
	 * Equals price until checkTicket lowers it; every path that clears the ticket choice sets it
	 * back to price.
	 */
	private double finalPrice;// 订单最终价格
	private String orderNo;// 订单编号
	private boolean isContinuous;// 是否是连续流程中的支付

	/**
	 * Comma-joined ticket ids produced by checkTicket, or null when no ticket applies; sent with
	 * the bean request and in both notify payloads.
	 */
	private String ticketIds;

	private String account;

	/**
	 * Stays false until the getUserConfirm reply carries a "data" object, so a confirm tap before
	 * that reply counts as unconfirmed.
	 */
	private boolean hasConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_allot);
		initView();
	}

	private void initView() {
		setTitle("支付确认");
		freeBean = itisTextView(R.id.pay_allot_freebean);
		cost = itisTextView(R.id.pay_allot_price);
		beanCost = itisTextView(R.id.pay_allot_bean_text);
		moneyCost = itisTextView(R.id.pay_allot_money_text);
		useTicketFlag = itisImageView(R.id.pay_allot_usetickrt_flag);
		chooseTicket = (RelativeLayout) findViewById(R.id.pay_allot_chooseticket);
		useInsuranceFlag = itisImageView(R.id.pay_allot_useinsurance_flag);
		ticketName = itisTextView(R.id.pay_allot_ticketname);
	}

	/**
	 * Shared click handler for this screen's views, dispatching on the view id.
	 */
	public void function(View view) {
		switch (view.getId()) {
		case R.id.pay_allot_beancost:
			if (costTypeButton != null)
				costTypeButton.setChecked(false);
			costTypeButton = (RadioButton) view;
			costTypeButton.setChecked(true);
			costType = CostType.BEAN_COST;
			break;
		case R.id.pay_allot_moneycost:
			if (costTypeButton != null)
				costTypeButton.setChecked(false);
			costTypeButton = (RadioButton) view;
			costTypeButton.setChecked(true);
			costType = CostType.MONEY_COST;
			break;

		case R.id.pay_allot_usetickrt_flag:
		case R.id.pay_allot_usetickrt_text:
			useTicketChange();
			break;
		case R.id.pay_allot_useinsurance_flag:
		case R.id.pay_allot_useinsurance_text:
			insuranceChange();
			break;
		case R.id.pay_allot_chooseticket:
			// Opening the ticket picker first drops any earlier ticket choice and restores the
			// full price, so a cancelled or empty pick leaves no stale discount.
			finalPrice = price;
			freeBean.setText("订单金额："
					+ PriceHelper.getBeanFromBean(price)
					+ "金豆，人民币："
					+ PriceHelper.getYuanFromBean(price)
					+ "\n\n最终支付："
					+ PriceHelper.getBeanFromBean(finalPrice)
					+ "金豆，人民币："
					+ PriceHelper.getYuanFromBean(finalPrice));
			ticketIds = null;
			ticketName.setText(" ");
			Intent intent = new Intent(this, ChooseTicket.class);
			intent.putExtra("orderId", orderId);
			startActivityForResult(intent, 0x229);// 553
			break;
		case R.id.pay_allot_yes:
			// Clickable is restored right after the switch, so this only blocks repeat taps during
			// this synchronous handling, not while a request is in flight.
			view.setClickable(false);
			if (check()) {
				switch (costType) {
				case BEAN_COST:
					Communication ci = getCommunication("sellOrderPay");
					ci.setWhat("正在扣除金豆...");
					ci.putValue("orderId", orderId);
					ci.putValue("ticketIds", ticketIds);
					// The insurance choice travels as the string "true" or "false".
					ci.putValue("isUseInsurance", String.valueOf(isUseInsurance));
					ci.setCbl(new CommunicateBackDefault(this) {
						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							needReload(UserSellServiceOrderManager.class);
							Toast.makeText(con,
									ci.getResultData().optString("message"),
									Toast.LENGTH_SHORT).show();
							if (isContinuous)
								setResult(payResponse); // 30345, 给连续流程返回支付成功信号
							finish();
						}
					});
					// The request is not sent here; payPassWord sends it only after a valid
					// password, or opens password setup and drops it, so the user must tap confirm
					// again.
					payPassWord(ci);
					break;
				case MONEY_COST:
					Intent intent1 = new Intent(this, PayChoose.class);
					intent1.putExtra("billId", orderNo);
					intent1.putExtra("name", "交易");
					intent1.putExtra("discription", "购买商品");
					// The same finalPrice is passed twice, once converted to money and once to
					// fen, for the two payment channels.
					intent1.putExtra("price",
							PriceHelper.getPayMoneyFromBean(finalPrice));
					intent1.putExtra("priceOfFen",
							PriceHelper.getPayMoneyFenFromBean(finalPrice));
					intent1.putExtra("weixinAttachInfo", getWeixinAttachInfo());
					intent1.putExtra("weixinNotifyUrl", getWeixinNotifyUrl());
					intent1.putExtra("zhifubaoNotifyUrl",
							getZhifubaoNotifyUrl());
					startActivityForResult(intent1, PayChoose.payRequest);
					break;
				case NULL:
					Toast.makeText(getBaseContext(), "请选择支付方式！", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
			view.setClickable(true);
			break;
		}
	}

	// 使用保险时需先完成个人身份认证
	private boolean check() {
		boolean ret = true;
		// Only insurance needs identity confirmation; when it applies, the PersonalConfirm screen
		// opens and no payment starts.
		if (isUseInsurance && (!hasConfirm)) {
			ToastMaker.showLong(this, "请先完善个人身份信息！");
			startActivity(new Intent(this, PersonalConfirm.class).putExtra(
					"isCreate", true));
			ret = false;
		}
		return ret;
	}

	// 是否使用保险
	private void insuranceChange() {
		isUseInsurance = !isUseInsurance;
		if (isUseInsurance) {
			useInsuranceFlag.setImageResource(R.drawable.icon_choose_alt2);
		} else {
			useInsuranceFlag.setImageResource(R.drawable.icon_choose_alt1);
		}
	}

	// 是否使用优惠券
	private void useTicketChange() {
		// Both directions clear ticketIds, so turning tickets back on requires a new pick; turning
		// them off also hides the picker and resets finalPrice.
		isUseTicket = !isUseTicket;
		if (isUseTicket) {
			useTicketFlag.setImageResource(R.drawable.icon_choose_alt2);
			chooseTicket.setVisibility(View.VISIBLE);
		} else {
			useTicketFlag.setImageResource(R.drawable.icon_choose_alt1);
			chooseTicket.setVisibility(View.GONE);
			finalPrice = price;
			freeBean.setText("订单金额："
					+ PriceHelper.getBeanFromBean(price)
					+ "金豆，人民币："
					+ PriceHelper.getYuanFromBean(price)
					+ "\n\n最终支付："
					+ PriceHelper.getBeanFromBean(finalPrice)
					+ "金豆，人民币："
					+ PriceHelper.getYuanFromBean(finalPrice) //
			);
		}
		ticketIds = null;
		ticketName.setText(" ");
	}

	// 已设置支付密码则弹出输入框，否则跳转设置支付密码
	private void payPassWord(Communication c) {
		try {
			// Without stored user data the method returns silently and the request is never sent.
			String userData = loadUserData("ordinaryUserInfo", null);
			if (userData == null)
				return;
			JSONObject json = new JSONObject(userData);
			String payKey = json.optString("paymentPassword");
			// An empty paymentPassword in the stored user data means no password has been set yet.
			if ((payKey == null) || "".equals(payKey)) {
				startActivity(new Intent(this, PayPassword.class));
			} else {
				showPayDialog(c);
			}
		} catch (JSONException e) {
			Reporter.e("initView()", e);
		}
	}

	// 支付密码输入框
	private void showPayDialog(final Communication c) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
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
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The password must be non-empty and exactly six characters long; only its md5
				// hash is put on the request.
				if (Prophet.checkIsEmpty(input.getText().toString())) {
					Toast.makeText(getBaseContext(), "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (!Prophet.checkSize(input.getText().toString(), 6, 6))
					Toast.makeText(getBaseContext(), "密码长度不正确",
							Toast.LENGTH_SHORT).show();
				else {
					c.putValue("paymentPassword",
							Prophet.md5(input.getText().toString()));
					httpRequest(c);
					dialog.cancel();
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(PayAllot.this, FindUserPayPassWord.class));
				dialog.cancel();
			}
		});
		// The width is applied after show(), stretching the dialog to the full display width.
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		// Success from PayChoose closes this screen; payResponse is returned only in the
		// continuous flow.
		if (requestCode == PayChoose.payRequest
				&& resultCode == PayChoose.payResponse) {
			if (isContinuous) {
				setResult(payResponse); // 30345, 给连续流程返回支付成功信号
				finish();
			} else
				finish();
		} else if (requestCode == 0x229 && resultCode == 0x298) {// 553 Back
			try {
				JSONArray ja = new JSONArray(intent.getStringExtra("ticketInfos"));
				Log.i("支付确认——选择券", ja.toString());
				// An empty pick returns early, keeping the full price that was restored when the
				// picker opened.
				if (ja == null || ja.length() == 0)
					return;
				if (checkTicket(ja)) {
					Log.i("支付确认——ticketIds", ticketIds);
					ticketName.setText("已选择");
					freeBean.setText("订单金额："
							+ PriceHelper.getBeanFromBean(price)
							+ "金豆，人民币："
							+ PriceHelper.getYuanFromBean(price)
							+ "\n\n最终支付："
							+ PriceHelper.getBeanFromBean(finalPrice)
							+ "金豆，人民币："
							+ PriceHelper.getYuanFromBean(finalPrice) //
					);
				} else {
					// A rejected pick clears the ticket ids; finalPrice keeps the full price set
					// when the picker opened.
					ToastMaker.showLong(this, "不满足条件，该优惠券不能使用");
					ticketIds = null;
					ticketName.setText(" ");
				}
			} catch (JSONException e) {
				Reporter.e("onActivityResult()", e);
			}
		}
	}

	/**
	 * Walks the order items in "children" in order and, for each item, scans the tickets from
	 * index onward for the first whose productId matches and whose amountLimit times 100 does not
	 * exceed saleprice times productnum. A match records the ticketId, subtracts amount times 100
	 * from the total and moves index past that ticket. So each item takes at most one ticket, and
	 * tickets must come in the same order as their items. Example: an item at saleprice 500 with
	 * quantity 2 (1000) and a ticket with amountLimit 5 (500) and amount 1 (100) match, lowering
	 * the total by 100.
	 */
	private boolean checkTicket(JSONArray ja) {
		double totalPrice = price;
		StringBuffer sb = new StringBuffer();
		JSONObject product;
		JSONObject ticket;
		JSONArray products = orderInfo.optJSONArray("children");
		String id;// 产品id
		String productId;// 券对应的产品id
		double oldPrice;// 原价
		double newPriceLimit;// 券要求的最低原价
		double newPrice;// 券减免金额
		int index = 0;
		int matched = 0;
		for (int i = 0; i < products.length(); i++) {
			product = products.optJSONObject(i);
			id = product.optString("productid");
			oldPrice = PriceHelper.mul(product.optDouble("saleprice"),
					product.optInt("productnum"));
			for (int j = index; j < ja.length(); j++) {
				ticket = ja.optJSONObject(j);
				productId = ticket.optString("productId");
				newPriceLimit = PriceHelper.mul(
						PriceHelper.getDouble(ticket.optDouble("amountLimit")),
						100);// 原价最低金额
				newPrice = PriceHelper.mul(
						PriceHelper.getDouble(ticket.optDouble("amount")), 100);// 减免金额

				if (id.equals(productId) && oldPrice >= newPriceLimit) {
					sb.append(String.valueOf(ticket.optLong("ticketId")));
					sb.append(",");
					totalPrice = PriceHelper.sub(totalPrice, newPrice);

					index = j + 1;
					matched++;
					break;
				}
			}
		}
		// Succeeds only if every picked ticket found an item; otherwise ticketIds and finalPrice
		// are left untouched.
		if (matched < ja.length())
			return false;
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		ticketIds = sb.toString();// 全部结束后得到所有券的id

		finalPrice = PriceHelper.getDouble(totalPrice);// 得到减免后的最终价格

		// Discounts larger than the order total are floored at zero.
		if (finalPrice < 0)
			finalPrice = 0.0;

		return true;
	}

	@Override
	protected void load() {
		// Reset before each query, so a reload falls back to unconfirmed until the new reply
		// arrives.
		hasConfirm = false;
		isContinuous = getIntent().getBooleanExtra("isContinuous", false); // 设置是否是连续流程中的一次支付
		try {
			String userDataJson = loadUserData("ordinaryUserInfo", null);
			if (userDataJson != null) {
				JSONObject json = new JSONObject(userDataJson);
				account = json.optString("account");
			}
			String orderInfoJson = getIntent().getStringExtra("orderInfo");// 获取订单信息
			if (orderInfoJson != null) {
				orderInfo = new JSONObject(orderInfoJson);
				shopId = String.valueOf(orderInfo.optLong("shopid"));
				orderId = orderInfo.optString("id");
				orderNo = orderInfo.optString("no");
				// Both price and finalPrice start from the order's saleamt; with no "orderInfo"
				// extra they stay at zero.
				price = PriceHelper.getDouble(orderInfo.optDouble("saleamt"));
				finalPrice = price;

				freeBean.setText("订单金额："
						+ PriceHelper.getBeanFromBean(price)
						+ "金豆，人民币："
						+ PriceHelper.getYuanFromBean(price)
						+ "\n\n最终支付："
						+ PriceHelper.getBeanFromBean(finalPrice)
						+ "金豆，人民币："
						+ PriceHelper.getYuanFromBean(finalPrice) //
				);
			}
			Communication c = getCommunication("getUserConfirm");
			c.setWhat("正在查询个人身份信息...");
			c.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					JSONObject json = ci.getResultData()
							.optJSONObject("data");
					// Any reply without a "data" object counts as unconfirmed.
					if (json != null)
						hasConfirm = true;
					else
						hasConfirm = false;
				}
			});
			httpRequest(c);
		} catch (JSONException e) {
			Reporter.e("load()", e);
		}
	}

	/** 获取附加信息 **/
	private String getWeixinAttachInfo() {
		JSONObject json = new JSONObject();
		try {
			// The purpose is sent as the ordinal of the Purpose constant, so the order of that
			// enum decides the value.
			json.put("purpose", String.valueOf(Purpose.SHOPING.ordinal()));// 购物
			json.put("account", account);
			if (ticketIds != null)
				json.put("ticketIds", ticketIds);
			json.put("isUseInsurance", String.valueOf(isUseInsurance));
		} catch (JSONException e) {
			Reporter.e("PayChoose_getWeixinAttachInfo()", e);
		}
		return json.toString();
	}

	/** 获取微信支付后台地址 **/
	private String getWeixinNotifyUrl() {
		Sculptor s = Sculptor.summonSculptor(getBaseContext());
		String url = s.getItemValueByName("weixin_pay_notich");
		return url;
	}

	private String getZhifubaoNotifyUrl() {
		Sculptor s = Sculptor.summonSculptor(getBaseContext());
		String url = s.getItemValueByName("pay_notich");
		// Builds the query by concatenation, e.g. base + "?purpose=0&account=" + account +
		// "&isUseInsurance=true"; the ticketIds parameter is added only when tickets were applied.
		return url + "?purpose=" + String.valueOf(Purpose.SHOPING.ordinal())
				+ "&account=" + account
				+ (ticketIds == null ? "" : ("&ticketIds=" + ticketIds))
				+ "&isUseInsurance=" + isUseInsurance;
	}

	/**
	 * Only ordinals are sent, so reordering these constants changes what the notify payloads
	 * carry.
	 */
	private enum Purpose {
		SHOPING, RECHARGEGOLD, RECHARGEBEAN
	}

}
