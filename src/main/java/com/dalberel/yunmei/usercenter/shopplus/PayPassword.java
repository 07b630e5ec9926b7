/*
 * Lets a shop user set a payment password for the first time or change an existing one, hashing
 * every entered password with Prophet.md5 before it leaves the screen. initView reads the cached
 * commercialUserInfo JSON to decide which mode applies, then wires the submit button. The button
 * runs the matching validator and sends one changeShopPayPassWord request. On success, getInfo
 * refetches and re-caches the user info, so the cached paymentPassword matches the server. Only
 * then does it set the result code and close.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPassword extends NetworkAccessActivity {

	private EditText	oldPassword;
	private EditText	newPassword;
	private EditText	newPasswordAgain;
	private TextView	submit;

	/**
	 * True when a paymentPassword is already cached. It picks change mode (old password required)
	 * over create mode, and the click handler reads it on every press.
	 */
	private boolean		isEdit;
	/**
	 * The cached paymentPassword value. checkEdit compares it with the MD5 of the typed old
	 * password, so it holds the hashed form.
	 */
	private String		payKey;

	/**
	 * Result code handed to setResult after the refreshed user info has been saved.
	 */
	public static final int	PayPasswordResponse	= 0x1140;
	public static final int	PayPasswordRequest	= 0x1150;

	@Override
	protected void load() {
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.change_password );
		initView();
	}

	protected void initView() {
		try {
			// optString yields "" when the key is absent. If parsing throws, payKey stays null.
			// Both cases lead to create mode below.
			payKey = new JSONObject( loadUserData( "commercialUserInfo", null ) ).optString( "paymentPassword" );
		} catch ( JSONException e ) {
			Reporter.e( "initView()", e );
		}

		// Example: cached info without paymentPassword gives payKey "", so isEdit is false and the
		// title reads "set payment password". Any non-empty value switches to change mode.
		if ( payKey == null || "".equals( payKey ) ) {
			isEdit = false;
			setTitle( "设置支付密码" );
		} else {
			isEdit = true;
			setTitle( "修改支付密码" );
		}

		oldPassword = (EditText) findViewById( R.id.old_pass_word );
		// In create mode there is no old password to enter, so its whole row is removed from the
		// layout.
		if ( !isEdit )
			findViewById( R.id.old_pass_word_layout ).setVisibility( View.GONE );
		newPassword = (EditText) findViewById( R.id.new_pass_word );
		newPasswordAgain = (EditText) findViewById( R.id.new_pass_word_again );
		submit = (TextView) findViewById( R.id.change_pass_word );
		submit.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				// The two branches differ only in the validator, the progress text and whether
				// oldPaymentPassword is sent. Both call the same interface name.
				if ( isEdit ) {
					v.setClickable( false );
					if ( checkEdit() ) {
						pd = CustomProgressDialog.show( PayPassword.this, "正在修改...", false, null );
						Communication c = getCommunication( "changeShopPayPassWord" );
						// The old, new and repeat values are each sent as MD5 hashes, never as
						// typed text.
						c.putValue( "oldPaymentPassword", Prophet.md5( oldPassword.getText().toString() ) );
						c.putValue( "newPaymentPassword", Prophet.md5( newPassword.getText().toString() ) );
						c.putValue( "repeatPaymentPassword", Prophet.md5( newPasswordAgain.getText().toString() ) );
						c.setCbl( new CommunicateBackDefault( PayPassword.this ) {

							@Override
							public void succeedEnshrine( Communication ci ) {
								super.succeedEnshrine( ci );
								Toast.makeText( PayPassword.this, ci.getResultData().optString( "message" ), 1 ).show();
								// The toast shows the server's message. getInfo then re-caches the
								// user info and finishes the activity.
								getInfo();
							}
						} );
						httpRequest( c );
					}
					v.setClickable( true );
				} else {
					v.setClickable( false );
					// Create mode skips every old-password check and sends only the new and repeat
					// hashes.
					if ( check() ) {
						pd = CustomProgressDialog.show( PayPassword.this, "正在创建...", false, null );
						Communication c = getCommunication( "changeShopPayPassWord" );
						c.putValue( "newPaymentPassword", Prophet.md5( newPassword.getText().toString() ) );
						c.putValue( "repeatPaymentPassword", Prophet.md5( newPasswordAgain.getText().toString() ) );
						c.setCbl( new CommunicateBackDefault( PayPassword.this ) {

							@Override
							public void succeedEnshrine( Communication ci ) {
								super.succeedEnshrine( ci );
								Toast.makeText( PayPassword.this, ci.getResultData().optString( "message" ), 1 ).show();
								getInfo();
							}
						} );
						httpRequest( c );
					}
					v.setClickable( true );
				}
			}
		} );
	}

	/**
	 * Checks run in order and stop at the first failure, showing one short toast for it. Every
	 * field must be non-empty and pass Prophet.checkSize with 6 as both bounds.
	 */
	private boolean checkEdit() {
		boolean ok = false;
		if ( Prophet.checkIsEmpty( oldPassword.getText().toString() ) ) {
			ToastMaker.showShort( getBaseContext(), "原密码不能为空" );
		} else if ( !Prophet.checkSize( oldPassword.getText().toString(), 6, 6 ) ) {
			ToastMaker.showShort( getBaseContext(), "原密码长度不正确" );
		} else if ( !payKey.equals( Prophet.md5( oldPassword.getText().toString() ) ) ) {
			ToastMaker.showShort( getBaseContext(), "旧密码输入有误" );
		} else if ( Prophet.checkIsEmpty( newPassword.getText().toString() ) ) {
			ToastMaker.showShort( getBaseContext(), "新密码不能为空" );
		} else if ( !Prophet.checkSize( newPassword.getText().toString(), 6, 6 ) ) {
			ToastMaker.showShort( getBaseContext(), "新密码长度不正确" );
		} else if ( Prophet.checkIsEmpty( newPasswordAgain.getText().toString() ) ) {
			ToastMaker.showShort( getBaseContext(), "确认密码不能为空" );
		} else if ( !Prophet.checkSize( newPasswordAgain.getText().toString(), 6, 6 ) ) {
			ToastMaker.showShort( getBaseContext(), "确认密码长度不正确" );
		} else if ( !newPassword.getText().toString().equals( newPasswordAgain.getText().toString() ) ) {
			ToastMaker.showShort( getBaseContext(), "密码两次输入不一致" );
		} else
			ok = true;
		return ok;
	}

	/**
	 * Same chain as checkEdit without the old-password steps. It returns true only when both new
	 * fields are filled, pass the size check and match.
	 */
	private boolean check() {
		boolean ok = false;
		if ( Prophet.checkIsEmpty( newPassword.getText().toString() ) ) {
			ToastMaker.showShort( getBaseContext(), "新密码不能为空" );
		} else if ( !Prophet.checkSize( newPassword.getText().toString(), 6, 6 ) ) {
			ToastMaker.showShort( getBaseContext(), "新密码长度不正确" );
		} else if ( Prophet.checkIsEmpty( newPasswordAgain.getText().toString() ) ) {
			ToastMaker.showShort( getBaseContext(), "确认密码不能为空" );
		} else if ( !Prophet.checkSize( newPasswordAgain.getText().toString(), 6, 6 ) ) {
			ToastMaker.showShort( getBaseContext(), "确认密码长度不正确" );
		} else if ( !newPassword.getText().toString().equals( newPasswordAgain.getText().toString() ) ) {
			ToastMaker.showShort( getBaseContext(), "密码两次输入不一致" );
		} else
			ok = true;
		return ok;
	}

	/**
	 * 获取用户的基本信息
	 */
	private void getInfo() {
		// Reloads the commercial user info after a password change. Saving it back under
		// commercialUserInfo means a later initView sees the new paymentPassword and opens in
		// change mode.
		Communication c = getCommunication( "getCommercialUserInfo" );
		c.setWhat( "" );
		c.setCbl( new CommunicateBackDefault( this ) {

			@Override
			public void succeedEnshrine( Communication ci ) {
				super.succeedEnshrine( ci );
				// Overwrites the whole cached object with the response's data field.
				PayPassword.this.saveUserData( "commercialUserInfo", ci.getResultData().optJSONObject( "data" ).toString() );
				setResult( PayPasswordResponse );
				finish();
			}
		} );
		httpRequest( c );
	}

}
