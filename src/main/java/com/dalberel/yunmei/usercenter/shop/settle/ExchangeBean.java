/*
 * Submits a settlement of a typed goldAmount against the shop's bank account. load first fetches
 * the bank account. Without one, it sends the user to BankAccount and closes; otherwise it fills
 * the account rows and then fetches goldFee for the balance row. While the user types an amount,
 * the matching yuan figure updates. Commit prepares a settleAccounts request, but it is sent only
 * after the pay-password step: with no stored password the PayPassword screen opens instead,
 * otherwise a dialog collects a six-character password and attaches its MD5 hash before sending.
 */
package com.dalberel.yunmei.usercenter.shop.settle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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
import com.dalberel.yunmei.usercenter.shopplus.PayPassword;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeBean extends NetworkAccessActivity {
	private TextView name;
	private TextView account;
	private TextView bankInfo;
	private TextView freeBean;
	private EditText num;
	private TextView needPay;

	private TextView commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_bean);
		initView();
	}

	private void initView() {
		name = itisTextView(R.id.exchange_bean_info_name);
		account = itisTextView(R.id.exchange_bean_info_account);
		bankInfo = itisTextView(R.id.exchange_bean_info_createaddr);
		freeBean = itisTextView(R.id.exchange_bean_has);

		num = itisEditText(R.id.exchange_bean_num);
		needPay = itisTextView(R.id.exchange_bean_need_get);
		// On each change, non-empty text is parsed with Double.valueOf and formatted by
		// PriceHelper.getYuanFromCloud into needPay, and an empty field clears needPay.
		num.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((start > 0 || before > 0 || count > 0)
						&& num.getText().toString() != null
						&& !"".equals(num.getText().toString()))
					needPay.setText(PriceHelper.getYuanFromCloud(Double
							.valueOf(num.getText().toString())));
				if ("".equals(num.getText().toString()))
					needPay.setText("");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
		commit = itisTextView(R.id.exchange_bean_commit);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.setClickable(false);
				// The request is built here but sent from showPayDialog, so nothing reaches the
				// server if the dialog is cancelled or no pay password is stored.
				if (check()) {
					final Communication ci = getCommunication("settleAccounts");
					ci.setWhat("正在结算...");
					ci.putValue("goldAmount", num.getText().toString());
					ci.setCbl(new CommunicateBackDefault(ExchangeBean.this) {

						@Override
						public void succeedEnshrine(Communication c) {
							super.succeedEnshrine(c);
							ToastMaker.showLong(ExchangeBean.this, c
									.getResultData().optString("message"));
							// On success the server message is shown as a long toast and the
							// screen closes.
							ExchangeBean.this.finish();
						}

					});
					payPassWord(ci);
				}
				view.setClickable(true);
			}

		});
	}

	private boolean check() {
		boolean flag = false;
		// Only emptiness is tested here; any non-empty amount passes.
		if ("".equals(num.getText().toString())) {
			Toast.makeText(getBaseContext(), "请输入购买数量", Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void load() {
		setTitle("兑换");
		// The two requests are chained. getCommercialUserTreasuryInfo is issued only inside the
		// first success callback, so the balance is fetched only when an account exists.
		Communication c = getCommunication("getShopBankAccountInfo");
		c.setWhat("正在查询个人账户信息...");
		c.setCbl(new CommunicateBackDefault(this) {

			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				JSONObject json = ci.getResultData().optJSONObject("data");
				if (json == null) {
					ToastMaker.showLong(ExchangeBean.this, "请先添加银行账户！");
					// With no account, the user is sent to BankAccount and this screen finishes,
					// so going back does not return to an exchange form with blank rows.
					ExchangeBean.this.startActivity(new Intent(ExchangeBean.this,
							BankAccount.class));
					ExchangeBean.this.finish();
				} else {
					name.setText(json.optString("payee"));
					account.setText(json.optString("account"));
					bankInfo.setText(json.optString("bank"));
					Communication cif = ExchangeBean.this.getCommunication("getCommercialUserTreasuryInfo");
					cif.setWhat("");
					cif.setCbl(new CommunicateBackDefault(ExchangeBean.this) {

						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							// goldFee from the "data" object is read as a double and formatted by
							// PriceHelper.getBeanFromBean into freeBean.
							freeBean.setText(PriceHelper.getBeanFromBean(Double
									.valueOf(ci.getResultData()
											.optJSONObject("data")
											.optDouble("goldFee"))));
						}

					});
					ExchangeBean.this.httpRequest(cif);
				}
			}
		});
		httpRequest(c);
	}

	/**
	 * Reads the paymentPassword from the stored "commercialUserInfo" JSON. If it is missing or
	 * empty, PayPassword opens and the pending request is not sent. A JSONException is passed to
	 * Reporter, and nothing is sent.
	 */
	private void payPassWord(Communication c) {
		try {
			String payKey = new JSONObject(loadUserData("commercialUserInfo",
					null)).optString("paymentPassword");
			if (payKey == null || "".equals(payKey)) {
				startActivity(new Intent(this, PayPassword.class));
			} else {
				showPayDialog(c);
			}
		} catch (JSONException e) {
			Reporter.e("initView()", e);
		}
	}

	/**
	 * Builds the password dialog around the prepared request c. Only the confirm button can send
	 * c, and the cancel and forgot buttons close the dialog without sending.
	 */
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
			public void onClick(View v) {
				// An empty input or a length other than exactly 6 (checkSize with 6, 6) shows a
				// toast and keeps the dialog open. Otherwise the MD5 of the input is added as
				// paymentPassword, the request is sent, and the dialog closes.
				if (Prophet.checkIsEmpty(input.getText().toString())) {
					Toast.makeText(getBaseContext(), "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (!Prophet.checkSize(input.getText().toString(), 6, 6)) {
					Toast.makeText(getBaseContext(), "密码长度不正确",
							Toast.LENGTH_SHORT).show();
				} else {
					c.putValue("paymentPassword",
							Prophet.md5(input.getText().toString()));
					httpRequest(c);
					dialog.cancel();
				}
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// The forgot link opens FindShopPayPassWord and closes the dialog; the settlement request
		// is dropped.
		find.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ExchangeBean.this,
						FindShopPayPassWord.class));
				dialog.cancel();
			}
		});

		dialog.show();
		// After show, the dialog window's width is set to the display width so it spans the
		// screen.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}
}
