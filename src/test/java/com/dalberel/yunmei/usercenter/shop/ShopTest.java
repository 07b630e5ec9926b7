package com.dalberel.yunmei.usercenter.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.lanritor.android.application.support.model.Communication;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Paths shared by the shop owner's jobs: the shop view of the user centre, sub-screens and their results. */
public abstract class ShopTest extends AppTest {
	protected ActivityController<MainActivity> mainScreen;
	protected MainActivity main;

	/** Logs in, opens tab 3 (我的) and switches it to the shop side (user_center_u_s). */
	protected MainActivity shopView(String account) throws Exception {
		login(account, "123456");
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainScreen.get();
		settle();
		((LinearLayout) main.findViewById(R.id.main_bottom_linearlayout)).getChildAt(3).findViewById(R.id.main_text).performClick();
		settle();
		main.findViewById(R.id.user_center_u_s).performClick();
		settle();
		return main;
	}

	/** Back on the main screen after a sub-screen closed. */
	protected void backToMain() throws Exception {
		mainScreen.pause().resume();
		settle();
	}

	protected JSONObject shop(String id) {
		return server.state().get("shops", id);
	}

	/** Clicks the view and starts the screen that the click opened. */
	protected Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		settle();
		return next(from);
	}

	/** Hands what child set as its result back to from, as the system does when child finishes. */
	protected void back(Activity from, Activity child) throws Exception {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the image area, chooses 相册 and the gallery hands back a photo in the file the screen named. */
	protected void pickImage(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		File photo = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), ("photo " + id).getBytes());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null);
		settle();
	}

	/** Enters the pay password in the dialog BuyAdv and ExchangeBean show, and confirms. */
	protected void payPassword(String password) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.paypassword_dialog_input)).setText(password);
		((Button) d.findViewById(R.id.paypassword_dialog_yes)).performClick();
		settle();
	}

	/** Sends the interface with the values through the app's network layer; the answer's message. */
	protected String answer(Communication c, String... keysAndValues) throws Exception {
		return run(values(c, keysAndValues)).getResultData().optString("message");
	}

	protected static Communication values(Communication c, String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			c.putValue(keysAndValues[i], keysAndValues[i + 1]);
		}
		return c;
	}
}
