package com.dalberel.yunmei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalberel.yunmei.main.MainActivity;
import com.lanritor.android.application.support.views.xlist.CustomListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** The shop owner's side (user 13800000002, shop 101): the user centre in shop view and its helpers. */
public abstract class ShopTest extends AppTest {

	/** Logs in as the owner of shop 101 and opens tab 3 in shop view. */
	protected MainActivity shopView() throws Exception {
		login("13800000002", "123456");
		MainActivity main = start(MainActivity.class);
		LinearLayout bottom = (LinearLayout) main.findViewById(R.id.main_bottom_linearlayout);
		bottom.getChildAt(3).findViewById(R.id.main_text).performClick();
		settle();
		main.findViewById(R.id.user_center_u_s).performClick();
		settle();
		return main;
	}

	/** Clicks the view and starts the screen it started. */
	protected Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		settle();
		return next(from);
	}

	/** Clicks row i (0 = first data row) of the screen's list and starts the screen it started. */
	protected Activity row(Activity from, int listId, int i) throws Exception {
		CustomListView list = (CustomListView) from.findViewById(listId);
		list.performItemClick(null, i + 1, i + 1);
		settle();
		return next(from);
	}

	protected JSONObject row(String table, String id) {
		return server.state().get(table, id);
	}

	/**
	 * Picks a photo from the album as the system would: choose "相册" in the dialog, then answer the
	 * album request with RESULT_OK after writing the cropped picture to the path the screen asked for.
	 */
	protected void pickPhoto(Activity screen, int color) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData()); // the user's own photos
		Uri out = album.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent());
		settle();
	}

	/** Picks n photos, each into the empty slot that the screen's image row (rowId) ends with. */
	protected void pickExtraPhotos(Activity screen, int rowId, int n) throws Exception {
		ViewGroup slots = (ViewGroup) screen.findViewById(rowId);
		for (int i = 0; i < n; i++) {
			slots.getChildAt(slots.getChildCount() - 1).performClick();
			pickPhoto(screen, 0xff000040 + 0x40 * i);
		}
	}

	/** The images' types (key), the cover's 1 first. */
	protected static String imageTypes(JSONArray images, String key) {
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < images.length(); i++) {
			types.add(images.optJSONObject(i).optInt(key));
		}
		types.sort(Collections.reverseOrder());
		return types.toString();
	}

	/** Answers the screen's latest request for a result as the picker it started would. */
	protected void answer(Activity screen, int resultCode, Intent data) throws Exception {
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, resultCode, data);
		settle();
	}

	/** Hands the result that child set back to the screen that started it. */
	protected void back(Activity from, Activity child) throws Exception {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** Picks a date (month 1..12) and time in the open SelectDateAndTime popup and submits it. */
	protected void pickDate(int year, int month, int day, int hour) throws Exception {
		View popup = ((PopupWindow) shadowOf(app).getLatestPopupWindow()).getContentView();
		((NumberPicker) popup.findViewById(R.id.date_year)).setValue(year);
		((NumberPicker) popup.findViewById(R.id.date_month)).setValue(month);
		((NumberPicker) popup.findViewById(R.id.date_day)).setValue(day);
		((NumberPicker) popup.findViewById(R.id.time_hours)).setValue(hour);
		((NumberPicker) popup.findViewById(R.id.time_minutes)).setValue(0);
		popup.findViewById(R.id.submit).performClick();
		settle();
	}

	/** Clicks the row or button that shows text (the nearest clickable view holding it). */
	protected void click(View root, String text) throws Exception {
		View v = find(root, text);
		while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		settle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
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

}
