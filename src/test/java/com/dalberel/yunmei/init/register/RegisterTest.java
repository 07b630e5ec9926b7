/*
 * Registers a new number through Register, reached from Login. Asking for an SMS code with an
 * empty or an already registered phone is refused. A fresh phone gets a code and a 60-second
 * countdown. The referrer field is filled from a scanned QR frame, and the agreement page shows
 * the server's text. A wrong code creates no user, and the right one creates the user, saves it
 * and opens MainActivity.
 */
package com.dalberel.yunmei.init.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;
import com.dalberel.yunmei.init.login.Login;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.other.Agreement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J06 register with an SMS code and a scanned referrer code. */
public class RegisterTest extends AppTest {
	private static final String PHONE = "13912345678";

	private void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The camera frame of a QR code holding text, as BinaryCodeCapture's preview gets it. */
	private static byte[] frame(String text, int size) throws Exception {
		// Each dark module becomes byte 0 and each light one 255, in a row-major frame indexed y *
		// size + x, so size must match the width and height passed to decode.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] frame = new byte[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				frame[y * size + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}

	@Test
	public void registerWithTheSmsCodeAndAScannedReferrer() throws Exception {
		appData("guide", "1.0");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.user_center_userlogin).performClick();
		Login login = (Login) next(main);
		login.findViewById(R.id.login_toregister).performClick();
		Register register = (Register) next(login);

		TextView getCode = (TextView) register.findViewById(R.id.register_get_verification);
		getCode.performClick();
		settle();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		set(register, R.id.register_phone, "13800000001");
		getCode.performClick();
		settle();
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		set(register, R.id.register_phone, PHONE);
		getCode.performClick();
		settle();
		String code = server.state().smsCode(PHONE, "register");
		assertNotNull(code);
		assertEquals("验证码已发送到" + PHONE, ShadowToast.getTextOfLatestToast());
		assertEquals("60秒后重新获取", getCode.getText().toString());
		wait(Duration.ofSeconds(2));
		// After two seconds the countdown reads 60 - 2 = 58.
		assertEquals("58秒后重新获取", getCode.getText().toString());

		register.findViewById(R.id.register_scan).performClick();
		// The scan intent that Register started for a result is reused to start BinaryCodeCapture.
		Intent scan = shadowOf(register).getNextStartedActivityForResult().intent;
		BinaryCodeCapture capture = (BinaryCodeCapture) start(BinaryCodeCapture.class, scan);
		assertTrue(capture.decode(frame("YM000001", 240), 240, 240));
		// The scanner's result code and intent are delivered back to Register, which puts the text
		// into the referrer field.
		shadowOf(register).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("YM000001", ((EditText) register.findViewById(R.id.register_extendcode)).getText().toString());

		register.findViewById(R.id.register_argument_layout).performClick();
		Agreement agreement = (Agreement) next(register);
		assertEquals("becomeUserAgreement", agreement.getIntent().getStringExtra("which"));
		// The WebView's last loadDataWithBaseURL data must equal the agreement content stored on
		// the server.
		String content = shadowOf((WebView) agreement.findViewById(R.id.agreement_content)).getLastLoadDataWithBaseURL().data;
		assertEquals(server.state().find("agreements", "which", "becomeUserAgreement").getString("content"), content);
		assertEquals(View.GONE, agreement.findViewById(R.id.agreement_layout).getVisibility());

		set(register, R.id.register_password, "246810");
		set(register, R.id.register_password_confirm, "246810");
		set(register, R.id.register_verification, "000000".equals(code) ? "111111" : "000000");
		// The wrong code can never equal the real one, since "111111" is used whenever the real
		// code is "000000".
		register.findViewById(R.id.modle_function).performClick();
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A rejected code must leave no user row for the phone.
		assertNull(server.state().user(PHONE));

		set(register, R.id.register_verification, code);
		register.findViewById(R.id.modle_function).performClick();
		settle();
		JSONObject user = server.state().user(PHONE);
		// The server stores the password as its MD5, as computed by State.md5.
		assertEquals(State.md5("246810"), user.getString("password"));
		assertEquals("YM000001", user.getString("refereeCode"));
		assertEquals(3000, user.getInt("beanFee"));
		assertEquals(PHONE, appData("account"));
		// The saved user info sits in a file named by the phone. It must hold the server's user id
		// and no password field.
		String stored = SharedPreferencesAccessor.summonSharedPreferencesAccessor(app).getValue(PHONE, "ordinaryUserInfo", null);
		assertEquals(user.getString("id"), new JSONObject(stored).getString("id"));
		assertFalse(new JSONObject(stored).has("password"));
		assertTrue(register.isFinishing());
		assertTrue(next(register) instanceof MainActivity);
	}
}
