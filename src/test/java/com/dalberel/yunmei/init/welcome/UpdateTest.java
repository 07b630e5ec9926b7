/*
 * Sets a newer version in the server state and checks the update offer, both at start and from the
 * user centre. offer finds the latest alert and checks its title. upgrade accepts the offer, then
 * checks the downloaded file, the install intent and that the screen finishes.
 */
package com.dalberel.yunmei.init.welcome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J02: a server version other than the app's offers the update, at start and from the user centre. */
public class UpdateTest extends AppTest {

	private AlertDialog offer() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** 升级: the server's file lands in the download folder and its install intent starts. */
	private void upgrade(Activity from) throws Exception {
		offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The file is saved under the fileName set on the server, while its bytes are those of the
		// stored file whose url is yunmei-1.0.apk.
		File apk = new File(Environment.getExternalStorageDirectory(), "yunmei/downLoad/yunmei-2.0.apk");
		assertArrayEquals(server.state().content(server.state().find("files", "url", "yunmei-1.0.apk")), Files.readAllBytes(apk.toPath()));
		// The install screen is started from the activity that showed the offer, as a view of the
		// saved file with the package-archive type.
		Intent install = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(from.isFinishing());
	}

	private void newVersionOnServer() throws Exception {
		server.state().version().put("version", "2.0").put("fileName", "yunmei-2.0.apk");
	}

	@Test
	public void atStartUpgradeInstallsAndCancelGoesOn() throws Exception {
		appData("guide", "1.0");
		newVersionOnServer();
		upgrade(start(Welcome.class));

		// The server still reports 2.0, so the next start offers the update again; cancelling lets
		// Welcome go on to the tabs.
		Welcome welcome = start(Welcome.class);
		offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(next(welcome) instanceof MainActivity);
	}

	@Test
	public void theUserCentreButtonsCheckTheVersion() throws Exception {
		appData("guide", "1.0");
		login("13800000002", "123456");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.user_center_user_update).performClick();
		settle();
		// With matching versions the button only shows a toast and no dialog.
		assertEquals("没有发现新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		newVersionOnServer();
		// The shop-side update button is clicked after user_center_u_s and must offer the same
		// upgrade.
		main.findViewById(R.id.user_center_u_s).performClick();
		main.findViewById(R.id.user_center_shop_update).performClick();
		settle();
		upgrade(main);
	}
}
