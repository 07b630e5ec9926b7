/*
 * Shared steps for the plaza and discovery tests, built on AppTest. They read the user's stored
 * settings, flatten a screen to text, click a view and return the screen it started, click a list
 * or grid row by its visible text, and run a search round trip. Row clicks climb from the matching
 * TextView to the row that holds it, so the click lands where a finger would.
 */
package com.dalberel.yunmei.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.other.Search;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;

import org.robolectric.shadows.ShadowActivity;

/** Steps the plaza and discovery tests (issue 9) share: reading the screen, clicking rows, searching. */
public abstract class PlazaCase extends AppTest {

	protected String userData(String key) {
		// The stored account name picks the SharedPreferences group; a missing key yields null.
		return SharedPreferencesAccessor.summonSharedPreferencesAccessor(app).getValue(appData("account"), key, null);
	}

	protected static String text(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Clicks view and starts the screen the click started. */
	protected Activity click(Activity from, View view) throws Exception {
		view.performClick();
		settle();
		return next(from);
	}

	/** Clicks the list or grid row that shows text, as a finger would. */
	protected static void clickRow(Activity a, String text) throws Exception {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		// The text must sit inside a list or grid, because the climb has no other stop.
		while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		// AdapterView rows need performItemClick with the row's position and id to reach item
		// listeners. RecyclerView rows take the click on the row view itself.
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
		settle();
	}

	private static View find(View v, String text) {
		// Depth-first search for the first shown TextView whose whole text equals the given
		// string. Hidden views are skipped so a copy in a gone layout cannot win.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** In the Search screen that from opened, enters words and hands the result back to from. */
	protected void search(Activity from, String words) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		// The screen must already have started Search for result; anything else fails here.
		assertEquals(Search.class.getName(), asked.intent.getComponent().getClassName());
		Search search = start(Search.class, asked.intent);
		((EditText) search.findViewById(R.id.search_content)).setText(words);
		search.findViewById(R.id.search_search).performClick();
		// Pressing search must finish the Search screen at once.
		assertTrue(search.isFinishing());
		// The Search result is delivered back to the opening screen under its request intent, then
		// settle() lets the reload finish.
		shadowOf(from).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		settle();
	}
}
