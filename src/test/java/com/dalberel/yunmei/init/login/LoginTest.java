/*
 * Logs in through Login, logs out from the user centre, and checks that a lost session brings
 * Login back, against the test server and the app's shared preferences. The first test tries
 * empty, wrong and right passwords, then checks the stored account, the user info, the push ids on
 * the server and the remembered fields. The second follows a visitor from a gated button to Login
 * and back to the same MainActivity. The third logs out, then makes a refresh meet a lost session.
 */
package com.dalberel.yunmei.init.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J05 log in, J08 log out, J09 sent to log in (visitor prompt, lost session). */
public class LoginTest extends AppTest {

	/**
	 * Settling after the press lets the server's answer and its toast arrive before the caller
	 * asserts.
	 */
	private void type(Login login, String account, String password) throws Exception {
		((EditText) login.findViewById(R.id.login_username)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_tologin).performClick();
		settle();
	}

	private String cookie() {
		// The session cookie is kept in the http_communicate_cookie preferences, and "" is
		// returned when none is stored.
		return app.getSharedPreferences("http_communicate_cookie", Context.MODE_PRIVATE).getString("cookie", "");
	}

	private String userData(String key) {
		// User data lives in a preferences file named by the stored account, so this reads only
		// after a login has saved appData("account").
		return SharedPreferencesAccessor.summonSharedPreferencesAccessor(app).getValue(appData("account"), key, null);
	}

	@Test
	public void fromTheUserCentreWithTheServersMessageAndRememberedPassword() throws Exception {
		appData("guide", "1.0");
		// These push ids are put in app data before logging in, and the server's user row must
		// carry all three afterwards.
		appData("pushAppId", "app-7");
		appData("pushUserId", "user-7");
		appData("pushChannelId", "channel-7");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.user_center_userlogin).performClick();
		Login login = (Login) next(main);

		type(login, "13800000001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, "13800000001", "000000");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// Ticking remember before the good login makes a fresh Login fill in both fields, as
		// checked at the end.
		login.findViewById(R.id.login_remenber_flag).performClick();
		type(login, "13800000001", "123456");
		assertEquals("13800000001", appData("account"));
		assertEquals("小明", new JSONObject(userData("ordinaryUserInfo")).getString("name"));
		// An ordinary user has no commercial info saved.
		assertNull(userData("commercialUserInfo"));
		JSONObject user = server.state().user("13800000001");
		assertEquals("app-7 user-7 channel-7", user.getString("appId") + " " + user.getString("pushUserId") + " " + user.getString("channelId"));
		assertTrue(login.isFinishing());
		assertTrue(next(login) instanceof MainActivity);

		login = start(Login.class);
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void aVisitorOnAGatedButtonLogsInAndComesBack() throws Exception {
		appData("guide", "1.0");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MainActivity main = controller.get();
		main.findViewById(R.id.plaza_collect).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(texts(prompt.getWindow().getDecorView()).contains("检测到你还未登录"));
		prompt.findViewById(R.id.to_register_dialog_right).performClick();
		Login login = (Login) next(main);
		// The default of true means false was put explicitly, so no MainActivity should follow the
		// login.
		assertFalse(login.getIntent().getBooleanExtra("isGoMain", true));

		// Main is paused while Login is on top, and resuming it afterwards must show the logged-in
		// user centre.
		controller.pause();
		type(login, "13800000002", "123456");
		assertTrue(login.isFinishing());
		// Login finishes without starting anything, returning to the paused main.
		assertNull(shadowOf(login).getNextStartedActivity());
		controller.resume();
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_center_user_root).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_center_notuser_root).getVisibility());
	}

	@Test
	public void logoutEndsTheSessionAndALostSessionOpensLogin() throws Exception {
		appData("guide", "1.0");
		login("13800000003", "123456");
		MainActivity main = start(MainActivity.class);
		assertFalse(cookie().isEmpty());
		main.findViewById(R.id.user_center_user_exit).performClick();
		settle();
		// Logging out must end every session on the server and clear the stored cookie.
		assertTrue(server.state().sessions().isEmpty());
		assertEquals("", cookie());
		assertTrue(next(main) instanceof Login);
		assertTrue(main.isFinishing());
		// Any call after logout now meets SESSION_LOST.
		assertEquals(Communication.SESSION_LOST, run(communication("getOrdinaryUserInfo")).getStatus());

		main = start(MainActivity.class);
		main.findViewById(R.id.user_center_u_s).performClick();
		SwipeRefreshLayout notShop = (SwipeRefreshLayout) main.findViewById(R.id.user_center_notshop_root);
		assertTrue(texts(notShop).contains("你还不是商户"));
		// SwipeRefreshLayout keeps its listener in the private field mListener. Reflection fetches
		// it so onRefresh can run without a swipe gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(notShop)).onRefresh();
		settle();
		assertEquals("会话超时，需要重新登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(next(main) instanceof Login);
	}
}
