package com.dalberel.yunmei.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;

/** Tests that start from the user centre tab (tab 3) of MainActivity. */
public abstract class UserCentreBase extends AppTest {

	/** Logs in with password 123456 (unless account is null) and opens MainActivity on the user centre. */
	protected MainActivity userCentre(String account) throws Exception {
		if (account != null) {
			login(account, "123456");
		}
		MainActivity main = start(MainActivity.class);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
		settle();
		return main;
	}

	/** Clicks a view of the screen (its onClick or listener) and starts the screen that it starts. */
	protected Activity click(Activity on, int id) throws Exception {
		on.findViewById(id).performClick();
		settle();
		return next(on);
	}

	/** The shown row of a list whose texts hold text. */
	protected static View row(ListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + " in:\n" + texts(list));
	}

	/** Taps the row of a list whose texts hold text (its item click), then settles. */
	protected static void clickRow(ListView list, String text) throws Exception {
		View v = row(list, text);
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Brings a screen back to the front (its reload flags take effect), then settles. */
	protected static void resume(Activity a) throws Exception {
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		settle();
	}
}
