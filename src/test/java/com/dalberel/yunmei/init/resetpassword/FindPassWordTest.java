/*
 * Drives the forgotten-password screen from the login page. An unregistered number is refused, and
 * a registered one gets a code. The code, read from the server state, then sets a new password.
 * Logging in again checks that the old password fails and the new one is accepted.
 */
package com.dalberel.yunmei.init.resetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.init.login.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J07 reset a forgotten login password with an SMS code. */
public class FindPassWordTest extends AppTest {

	private static void set(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Submits the login form for the account whose password is being reset, then calls settle so
	 * the toast and the finishing state can be asserted.
	 */
	private void type(Login login, String password) throws Exception {
		set(login, R.id.login_username, "13800000003");
		set(login, R.id.login_password, password);
		login.findViewById(R.id.login_tologin).performClick();
		settle();
	}

	@Test
	public void theNewPasswordWorksAndTheOldOneNoLonger() throws Exception {
		Login login = start(Login.class);
		login.findViewById(R.id.find_password).performClick();
		FindPassWord find = (FindPassWord) next(login);
		set(find, R.id.find_password_phone, "13900000000");
		find.findViewById(R.id.find_password_get_verify).performClick();
		settle();
		// A number with no account is rejected at the code request, before any code is sent.
		assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());

		set(find, R.id.find_password_phone, "13800000003");
		find.findViewById(R.id.find_password_get_verify).performClick();
		settle();
		assertEquals("验证码已发送到13800000003", ShadowToast.getTextOfLatestToast());
		set(find, R.id.find_password_password, "135790");
		set(find, R.id.find_password_repassword, "135790");
		set(find, R.id.find_password_verify, server.state().smsCode("13800000003", "resetPassword"));
		find.findViewById(R.id.modle_function).performClick();
		settle();
		assertTrue(find.isFinishing());

		login = (Login) next(find);
		type(login, "123456");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		type(login, "135790");
		assertEquals("13800000003", appData("account"));
		assertTrue(login.isFinishing());
	}
}
