/*
 * Starts Welcome under several stored states and follows where it leads. With the guide version
 * recorded and no advert it goes straight to the tabs; a downloaded advert keeps it open for five
 * seconds or until skip; without the recorded version the guide comes first. startApp is the
 * common path into MainActivity, while tab and userData read the bottom bar labels and the
 * per-account preferences.
 */
package com.dalberel.yunmei.init.welcome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.init.guide.Guide;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.other.AboutApp;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J01 start-up to the main tabs, J03 the first-run guide, J04 moving between the tabs. */
public class StartTest extends AppTest {

	/** Starts the app (the guide seen), letting an advert that shows run its 5 s. */
	private MainActivity startApp() throws Exception {
		// Recording guide version 1.0 keeps Welcome from routing to Guide, as the guide test shows
		// by leaving it unset.
		appData("guide", "1.0");
		Welcome welcome = start(Welcome.class);
		// No alert dialog is expected at start, so no update is offered with the server's default
		// version.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		if (!welcome.isFinishing()) {
			wait(Duration.ofSeconds(5));
		}
		assertTrue(welcome.isFinishing());
		return (MainActivity) next(welcome);
	}

	/**
	 * Reads the label of the i-th child of the bottom bar; 0 to 3 are the four tabs.
	 */
	private static String tab(MainActivity main, int i) {
		LinearLayout bottom = (LinearLayout) main.findViewById(R.id.main_bottom_linearlayout);
		return ((TextView) bottom.getChildAt(i).findViewById(R.id.main_text)).getText().toString();
	}

	private String userData(String key) {
		// Preferences are kept per account: the stored account name selects the group the key is
		// read from, with null when it is absent.
		return SharedPreferencesAccessor.summonSharedPreferencesAccessor(app).getValue(appData("account"), key, null);
	}

	@Test
	public void coldStartGoesFromWelcomeToTheFourTabs() throws Exception {
		MainActivity main = startApp();
		assertEquals("com.dalberel.yunmei.visitor", appData("account"));
		assertEquals("广场 发现 购物车 我的", tab(main, 0) + " " + tab(main, 1) + " " + tab(main, 2) + " " + tab(main, 3));
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void theAdvertFetchedOnOneStartIsShownOnTheNextWithSkip() throws Exception {
		appData("guide", "1.0");
		// The first start has no advert yet, so it goes straight to MainActivity; meanwhile the
		// advert image is downloaded and its path recorded.
		assertTrue(next(start(Welcome.class)) instanceof MainActivity);
		File advert = new File(Environment.getExternalStorageDirectory(), "yunmei/downLoad/welcome1.png");
		assertEquals(advert.getPath(), appData("welcomeAdvImageFilePath"));
		assertArrayEquals(server.state().content(server.state().find("files", "url", "welcome1.png")), Files.readAllBytes(advert.toPath()));

		Welcome welcome = start(Welcome.class);
		// On the second start the stored advert keeps Welcome open, with skip shown and the
		// progress bar gone.
		assertFalse(welcome.isFinishing());
		View skip = welcome.findViewById(R.id.welcome_skip);
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals(View.GONE, welcome.findViewById(R.id.welcom_pb).getVisibility());
		skip.performClick();
		assertTrue(next(welcome) instanceof MainActivity);

		welcome = start(Welcome.class);
		// Without skip, the advert's five seconds run out and Welcome finishes by itself.
		wait(Duration.ofSeconds(5));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void aStoredSessionRefreshesTheUserAndAnExpiredOneFallsBackToVisitor() throws Exception {
		login("13800000002", "123456");
		// Server data is changed after login so that the copies refreshed on start can be told
		// apart from those saved at login.
		server.state().user("13800000002").put("name", "王掌柜");
		server.state().get("shops", "101").put("name", "王记新馆");
		assertTrue(startApp() != null);
		assertEquals("13800000002", appData("account"));
		assertEquals("王掌柜", new JSONObject(userData("ordinaryUserInfo")).getString("name"));
		assertEquals("王记新馆", new JSONObject(userData("commercialUserInfo")).getString("name"));

		// Closing every server session expires the stored one, so the next start falls back to the
		// visitor account and the user centre shows its not-logged-in view.
		for (String session : server.state().sessions().keySet()) {
			server.state().closeSession(session);
		}
		MainActivity main = startApp();
		assertEquals("com.dalberel.yunmei.visitor", appData("account"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_center_notuser_root).getVisibility());
	}

	@Test
	public void theGuideShowsOnTheFirstStartOnlyAndAboutReplaysIt() throws Exception {
		Welcome welcome = start(Welcome.class);
		Guide guide = (Guide) next(welcome);
		((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
		guide.findViewById(R.id.guide_in).performClick();
		assertEquals("1.0", appData("guide"));
		// Guide leads through one more screen before MainActivity, hence the double next.
		assertTrue(next(next(guide)) instanceof MainActivity);
		welcome = start(Welcome.class);
		welcome.findViewById(R.id.welcome_skip).performClick();
		assertTrue(next(welcome) instanceof MainActivity);

		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.user_center_user_aboutus).performClick();
		AboutApp about = (AboutApp) next(main);
		about.findViewById(R.id.about_app_new).performClick();
		guide = (Guide) next(about);
		// The default of true makes this check prove that About passes isGuide as false
		// explicitly.
		assertFalse(guide.getIntent().getBooleanExtra("isGuide", true));
	}

	@Test
	public void tabsMoveByClickBySwipeAndByTheCartsShoppingButton() throws Exception {
		MainActivity main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		LinearLayout bottom = (LinearLayout) main.findViewById(R.id.main_bottom_linearlayout);
		// The colour a selected tab's label takes; the labels of the other tabs must differ from
		// it.
		int selected = main.getResources().getColor(R.color.public_text_normal_color);

		bottom.getChildAt(3).findViewById(R.id.main_text).performClick();
		settle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(selected, ((TextView) bottom.getChildAt(3).findViewById(R.id.main_text)).getCurrentTextColor());

		pager.setCurrentItem(2);
		// The 600 ms wait lets the page change reach the bottom bar before its colours are read.
		wait(Duration.ofMillis(600));
		assertEquals(selected, ((TextView) bottom.getChildAt(2).findViewById(R.id.main_text)).getCurrentTextColor());
		assertTrue(selected != ((TextView) bottom.getChildAt(3).findViewById(R.id.main_text)).getCurrentTextColor());

		// The cart page's shopping button sends the pager back to tab 0.
		main.findViewById(R.id.shop_car_go_see).performClick();
		wait(Duration.ofMillis(600));
		assertEquals(0, pager.getCurrentItem());
		assertEquals(selected, ((TextView) bottom.getChildAt(0).findViewById(R.id.main_text)).getCurrentTextColor());
	}
}
