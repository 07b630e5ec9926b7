package com.dalberel.yunmei.init.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J01 start-up to the main tabs, J04 moving between the tabs. */
public class StartTest extends AppTest {

	private MainActivity startAsVisitor() throws Exception {
		appData("guide", "1.0");
		Welcome welcome = start(Welcome.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(welcome.isFinishing());
		return (MainActivity) next(welcome);
	}

	private static String tab(MainActivity main, int i) {
		LinearLayout bottom = (LinearLayout) main.findViewById(R.id.main_bottom_linearlayout);
		return ((TextView) bottom.getChildAt(i).findViewById(R.id.main_text)).getText().toString();
	}

	@Test
	public void coldStartGoesFromWelcomeToTheFourTabs() throws Exception {
		MainActivity main = startAsVisitor();
		assertEquals("com.dalberel.yunmei.visitor", appData("account"));
		assertEquals("广场 发现 购物车 我的", tab(main, 0) + " " + tab(main, 1) + " " + tab(main, 2) + " " + tab(main, 3));
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void tabsMoveByClickAndBySwipe() throws Exception {
		MainActivity main = startAsVisitor();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		LinearLayout bottom = (LinearLayout) main.findViewById(R.id.main_bottom_linearlayout);
		int selected = main.getResources().getColor(R.color.public_text_normal_color);

		bottom.getChildAt(3).findViewById(R.id.main_text).performClick();
		settle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(selected, ((TextView) bottom.getChildAt(3).findViewById(R.id.main_text)).getCurrentTextColor());

		pager.setCurrentItem(1);
		wait(Duration.ofMillis(600));
		assertEquals(selected, ((TextView) bottom.getChildAt(1).findViewById(R.id.main_text)).getCurrentTextColor());
		assertTrue(selected != ((TextView) bottom.getChildAt(3).findViewById(R.id.main_text)).getCurrentTextColor());
	}
}
