/*
 * Shows and edits the shop's payout bank account. load requests getShopBankAccountInfo: with no
 * "data" object it shows the empty create form and the commit button, otherwise it shows a
 * read-only view and keeps the account's id. Tapping a shown row opens Editer for that one field,
 * and onActivityResult writes the returned value back into the row that was tapped. The commit
 * button checks the three create fields, submits them as changeShopBankAccount, then marks
 * PayAllot for reload and closes this screen.
 */
package com.dalberel.yunmei.usercenter.shop.settle;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.other.Editer;
import com.dalberel.yunmei.other.PayAllot;

import org.json.JSONObject;

public class BankAccount extends NetworkAccessActivity {
	/**
	 * Create-mode container holding the three EditTexts; load makes it visible only when the
	 * server returns no account.
	 */
	private ScrollView createRoot;
	private EditText name;
	private EditText account;
	private EditText bankInfo;

	/**
	 * Display-mode container, shown once load finds an account; its TextViews are the rows that
	 * Editer results write into.
	 */
	private ScrollView showRoot;
	private TextView nameT;
	private TextView accountT;
	private TextView bankInfoT;

	private Button commit;

	private boolean isCreate;

	/**
	 * Server id of the existing account, set in load; every Editer launch sends it as "id:" + id,
	 * so it is only filled once load has returned data.
	 */
	private String id;

	// the text view that receives the value returned by Editer
	private TextView indextT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_account);
		initView();
	}

	private void initView() {
		setTitle("收款账户信息");
		createRoot = (ScrollView) findViewById(R.id.bank_account_root);
		name = itisEditText(R.id.bank_account_name);
		account = itisEditText(R.id.bank_account_account);
		bankInfo = itisEditText(R.id.bank_account_createbank);

		showRoot = (ScrollView) findViewById(R.id.bank_account_info_root);
		nameT = itisTextView(R.id.bank_account_name_t);
		accountT = itisTextView(R.id.bank_account_account_t);
		bankInfoT = itisTextView(R.id.bank_account_createaddr);

		commit = itisButton(R.id.bank_account_commit);
	}

	/**
	 * Handles clicks by view id. The three display rows each open Editer for one field, and the
	 * commit button submits the create form.
	 */
	public void function(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.bank_account_show_name_layout:
			// indextT must be set before Editer starts, because onActivityResult writes the result
			// into whatever TextView it points to at that moment.
			indextT = nameT;
			// Editer receives the interface name, the field key "payee", the current text as the
			// hint, a 0–20 size range and a person-name input type.
			intent = new Intent(this, Editer.class)
					.putExtra("data", "id:" + id)
					.putExtra("interfaceName", "changeShopBankAccount")
					.putExtra("key", "payee").putExtra("hint", nameT.getText().toString())
					.putExtra("minSize", 0).putExtra("maxSize", 20)
					.putExtra("remark", "输入收款人姓名")
					.putExtra("title", "修改收款人")
					.putExtra("inputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			startActivityForResult(intent, Editer.EditeRequest);
			break;
		case R.id.bank_account_show_account_layout:
			indextT = accountT;
			// The account edit passes no maxSize and uses a numeric input type, so the keyboard
			// offers digits.
			intent = new Intent(this, Editer.class)
					.putExtra("data", "id:" + id)
					.putExtra("interfaceName", "changeShopBankAccount")
					.putExtra("key", "account").putExtra("hint", accountT.getText().toString())
					.putExtra("minSize", 0).putExtra("remark", "输入银行账号")
					.putExtra("title", "修改账号")
					.putExtra("inputType", InputType.TYPE_CLASS_NUMBER);
			startActivityForResult(intent, Editer.EditeRequest);
			break;
		case R.id.bank_account_show_bankinfo_layout:
			indextT = bankInfoT;
			intent = new Intent(this, Editer.class)
					.putExtra("data", "id:" + id)
					.putExtra("interfaceName", "changeShopBankAccount")
					.putExtra("key", "bank").putExtra("hint", bankInfoT.getText().toString())
					.putExtra("minSize", 0)
					.putExtra("remark", "输入开户行地址信息")
					.putExtra("title", "修改开户行")
					.putExtra("inputType", InputType.TYPE_CLASS_TEXT);
			startActivityForResult(intent, Editer.EditeRequest);
			break;

		case R.id.bank_account_commit:
			// Clicks are turned off while the form is checked and the request is issued, then
			// turned back on at the end of this case, even when check fails.
			view.setClickable(false);
			if (check()) {
				// The three create fields go out under payee, account and bank, the same keys the
				// Editer rows use.
				Communication c = getCommunication("changeShopBankAccount");
				c.setWhat("正在提交...");
				c.putValue("payee", name.getText().toString());
				c.putValue("account", account.getText().toString());
				c.putValue("bank", bankInfo.getText().toString());
				c.setCbl(new CommunicateBackDefault(this) {

					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						ToastMaker.showShort(BankAccount.this, ci
								.getResultData().optString("message"));
						// On success the server's message is toasted, PayAllot is flagged through
						// needReload, and this screen finishes.
						BankAccount.this.needReload(PayAllot.class);
						BankAccount.this.finish();
					}

				});
				httpRequest(c);
			}
			view.setClickable(true);
			break;

		}

	}

	/**
	 * Tests name, account and bank info in that order. The first empty one gets its own toast and
	 * the method returns false, so each tap reports at most one error.
	 */
	private boolean check() {
		boolean flag = false;
		if (Prophet.checkIsEmpty(name.getText().toString())) {
			Toast.makeText(getBaseContext(), "姓名不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (Prophet.checkIsEmpty(account.getText().toString())) {
			Toast.makeText(getBaseContext(), "账号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (Prophet.checkIsEmpty(bankInfo.getText().toString())) {
			Toast.makeText(getBaseContext(), "开户行信息不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void load() {
		// On success, a null "data" object switches to create mode. Otherwise display mode is
		// shown, filled from payee, account and bank, and id is stored for later edits.
		Communication c = getCommunication("getShopBankAccountInfo");
		c.setWhat("正在查询个人账户信息...");
		c.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				JSONObject json = ci.getResultData().optJSONObject("data");
				if (json == null) {
					commit.setVisibility(View.VISIBLE);
					createRoot.setVisibility(View.VISIBLE);
					showRoot.setVisibility(View.GONE);
				} else {
					showRoot.setVisibility(View.VISIBLE);
					commit.setVisibility(View.GONE);
					createRoot.setVisibility(View.GONE);
					id = json.optString("id");
					nameT.setText(json.optString("payee"));
					accountT.setText(json.optString("account"));
					bankInfoT.setText(json.optString("bank"));
				}
			}
		});
		httpRequest(c);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result that comes back from Editer with EditeResponse updates the row; any other
		// request or result code leaves the text unchanged.
		if (requestCode == Editer.EditeRequest
				&& resultCode == Editer.EditeResponse) {
			indextT.setText(data.getStringExtra("value"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
