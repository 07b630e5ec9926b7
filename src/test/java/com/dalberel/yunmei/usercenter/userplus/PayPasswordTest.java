/*
 * Covers changing the pay password from the user centre and resetting a forgotten one from the
 * bean payment dialog, checking the hash stored in the fake server each time. The local fill and
 * click helpers type into or press a view by id. click also settles pending work, so the
 * assertions that follow see the server's replies.
 */
package com.dalberel.yunmei.usercenter.userplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.init.resetpassword.FindUserPayPassWord;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.other.PayAllot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J45 changing the pay password from the user centre, J46 resetting a forgotten one from the pay dialog. */
public class PayPasswordTest extends AppTest {

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
	}

	@Test
	public void theOldPasswordIsCheckedAndTheNewOneStored() throws Exception {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		((LinearLayout) main.findViewById(R.id.main_bottom_linearlayout)).getChildAt(3).findViewById(R.id.main_text).performClick();
		click(main, R.id.user_center_user_paypassword);
		PayPassword change = (PayPassword) next(main);
		// The old password field must be visible for this user; 654321 is the old value the server
		// accepts below.
		assertEquals(View.VISIBLE, change.findViewById(R.id.old_pass_word_layout).getVisibility());
		fill(change, R.id.old_pass_word, "111111");
		fill(change, R.id.new_pass_word, "222333");
		fill(change, R.id.new_pass_word_again, "222333");
		click(change, R.id.change_pass_word);
		assertEquals("旧密码输入有误", ShadowToast.getTextOfLatestToast());
		fill(change, R.id.old_pass_word, "654321");
		click(change, R.id.change_pass_word);
		// With the correct old password the new one is stored as its md5, and the screen finishes
		// with PayPasswordResponse as its result code.
		assertEquals(State.md5("222333"), server.state().get("users", "1").getString("paymentPassword"));
		assertEquals(PayPassword.PayPasswordResponse, shadowOf(change).getResultCode());
		assertTrue(change.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		login("13800000001", "123456");
		// The payment screen receives the order as a JSON string under orderInfo, taken from order
		// 601 in server state.
		PayAllot pay = start(PayAllot.class, new Intent(app, PayAllot.class)
				.putExtra("orderInfo", server.state().get("orders", "601").toString()));
		click(pay, R.id.pay_allot_beancost);
		// Choosing bean payment and confirming opens the pay password dialog, whose forget link
		// starts the reset screen.
		click(pay, R.id.pay_allot_yes);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.paypassword_dialog_forget).performClick();
		FindUserPayPassWord find = (FindUserPayPassWord) next(pay);
		click(find, R.id.find_password_get_verify);
		String code = server.state().smsCode("13800000001", "userPayPassword");
		fill(find, R.id.find_password_password, "777888");
		fill(find, R.id.find_password_repassword, "777888");
		// Always types a wrong code: if the real code is 000000 the test types 000001, otherwise
		// it types 000000.
		fill(find, R.id.find_password_verify, code.equals("000000") ? "000001" : "000000");
		click(find, R.id.modle_function);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		fill(find, R.id.find_password_verify, code);
		click(find, R.id.modle_function);
		assertTrue(find.isFinishing());
		assertEquals(State.md5("777888"), server.state().get("users", "1").getString("paymentPassword"));

		// Back on the payment screen the new password must pay the order, after which order 601
		// has state 5.
		click(pay, R.id.pay_allot_yes);
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.paypassword_dialog_input)).setText("777888");
		d.findViewById(R.id.paypassword_dialog_yes).performClick();
		settle();
		assertEquals(5, server.state().get("orders", "601").getInt("state"));
	}
}
