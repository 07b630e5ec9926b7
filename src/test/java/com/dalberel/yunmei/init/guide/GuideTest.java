/*
 * Checks the last-page button of Guide in its two uses. Opened with no extras, the button appears
 * only once the pager reaches index 2. Pressing it then stores the app's version under "guide" in
 * the application data file, starts Welcome with needCheck false and finishes. Opened with isGuide
 * false, pressing it only finishes.
 */
package com.dalberel.yunmei.init.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanritor.android.application.support.utils.AppUtils;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.Sculptor;
import com.dalberel.yunmei.init.welcome.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	public void fromWelcomeTheLastPageSavesTheVersionAndGoesOnWithoutTheUpdateCheck() {
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		View in = guide.findViewById(R.id.guide_in);
		// The button is hidden on the first page and must turn visible once the pager is at index
		// 2.
		assertEquals(View.GONE, in.getVisibility());
		((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
		assertEquals(View.VISIBLE, in.getVisibility());

		in.performClick();

		// The preferences file name is taken from Sculptor's application_data_file item.
		String file = Sculptor.summonSculptor(guide).getItemValueByName("application_data_file");
		assertEquals(AppUtils.getVersion(guide), SharedPreferencesAccessor
				.summonSharedPreferencesAccessor(guide).getValue(file, "guide", null));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
		// The default of true means a false here must have been put explicitly by Guide.
		assertFalse(next.getBooleanExtra("needCheck", true));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void fromAboutItOnlyCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Guide.class).putExtra("isGuide", false);
		Guide guide = Robolectric.buildActivity(Guide.class, intent).setup().get();
		((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(2);

		guide.findViewById(R.id.guide_in).performClick();

		// A null means Guide started no activity in this mode.
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertTrue(guide.isFinishing());
	}
}
