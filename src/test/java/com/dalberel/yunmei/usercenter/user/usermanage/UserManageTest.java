/*
 * Walks the profile, bound phone and login password screens of the user centre, checking each
 * change both on screen and in the fake server's user record, which is read through me(). The
 * profile test uploads a head picture twice, once via camera and crop and once via the album, and
 * then changes gender, birthday and name. It also decodes the referral QR image with zxing. The
 * phone test uses an SMS code read from server state, and the password test fails once with a
 * wrong old password before succeeding and logging in with the new one.
 */
package com.dalberel.yunmei.usercenter.user.usermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.other.Editer;
import com.dalberel.yunmei.usercenter.UserCentreBase;
import com.dalberel.yunmei.usercenter.userplus.UpdateAccount;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanritor.android.application.support.utils.TimeTurner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J56 the profile, J57 the bound phone, J58 the login password. */
public class UserManageTest extends UserCentreBase {

	/**
	 * Reads the seeded user by phone from server state on every call, so each assertion sees the
	 * latest saved fields.
	 */
	private JSONObject me() {
		return server.state().user("13800000001");
	}

	/** Picks a picture for the head: item 0 camera (then crop), 1 album (cropped by the picker). */
	private byte[] pickHead(UserInfoShow info, int item, int color) throws Exception {
		info.findViewById(R.id.user_info_head_layout).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(item);
		IntentForResult picked = shadowOf(info).getNextStartedActivityForResult();
		File file = new File(((Uri) picked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a 200x200 PNG with only pixel (0,0) coloured to the path the picker was told to
		// save to; red for the camera pass and green for the album pass give different bytes to
		// compare with the upload.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, color);
		ImageIO.write(image, "png", file);
		// Robolectric does not run the picker, so its result is delivered by hand; for the camera
		// (item 0) the screen must then start a crop intent, which is answered the same way.
		shadowOf(info).callOnActivityResult(picked.requestCode, Activity.RESULT_OK, new Intent());
		if (item == 0) {
			IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			shadowOf(info).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
		}
		settle();
		// Returns the bytes on disk after the screen has handled the result, so they can be
		// compared with the stored upload.
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void editTheProfileAndShowTheReferralCode() throws Exception {
		MainActivity main = userCentre("13800000001");
		UserInfoShow info = (UserInfoShow) click(main, R.id.user_center_user_info);
		assertTrue(texts(info.getWindow().getDecorView()).contains("YM000001"));

		byte[] camera = pickHead(info, 0, 0xFF0000);
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		// The upload is looked up by the user's new portraitUrl, which proves both that the URL
		// was saved and that its content is the picked picture.
		assertTrue(Arrays.equals(camera, server.state().content(server.state().find("files", "url", me().optString("portraitUrl")))));
		byte[] album = pickHead(info, 1, 0x00FF00);
		assertTrue(Arrays.equals(album, server.state().content(server.state().find("files", "url", me().optString("portraitUrl")))));
		// 回到本页时重新读取资料，新头像的地址存下给个人中心显示
		resume(info);
		assertEquals(me().optString("portraitUrl"), new JSONObject(info.loadUserData("ordinaryUserInfo", null)).optString("portraitUrl"));

		((Spinner) info.findViewById(R.id.user_info_sex)).setSelection(2);
		settle();
		// Selecting index 2 alone is enough to save gender 2; no confirm button is pressed.
		assertEquals(2, me().optInt("gender"));

		info.findViewById(R.id.user_info_birthdate_layout).performClick();
		PopupWindow birthday = shadowOf(app).getLatestPopupWindow();
		((NumberPicker) birthday.getContentView().findViewById(R.id.year)).setValue(1995);
		((NumberPicker) birthday.getContentView().findViewById(R.id.month)).setValue(6);
		((NumberPicker) birthday.getContentView().findViewById(R.id.day)).setValue(15);
		birthday.getContentView().findViewById(R.id.submit).performClick();
		settle();
		// The expected value comes from the same TimeTurner helper, so the check does not depend
		// on how the date is turned into millis.
		assertEquals(TimeTurner.dateParseLong("1995-06-15"), me().optLong("birthday"));
		assertEquals("1995-06-15", ((TextView) info.findViewById(R.id.user_info_birthdate)).getText().toString());

		Editer editer = (Editer) click(info, R.id.user_info_name_layout);
		((EditText) editer.findViewById(R.id.edit_content)).setText("明明");
		editer.findViewById(R.id.edit_commit).performClick();
		settle();
		assertEquals("明明", me().optString("name"));
		// Robolectric does not pass the editor's result back to the caller on its own, so it is
		// delivered with the request code, result code and intent the editor set.
		shadowOf(info).callOnActivityResult(Editer.EditeRequest, shadowOf(editer).getResultCode(), shadowOf(editer).getResultIntent());
		assertEquals("明明", ((TextView) info.findViewById(R.id.user_info_user_name)).getText().toString());

		// 推广码：对话框显示推广码，图片是用 zxing 从它生成的二维码
		info.findViewById(R.id.user_info_extend_layout).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		assertEquals("YM000001", ((TextView) code.findViewById(R.id.show_barcode_code)).getText().toString());
		// The QR image is fetched from server files by the user's qrcodeUrl and decoded with
		// zxing; it must read back as the same referral code the dialog shows.
		BufferedImage qr = ImageIO.read(new ByteArrayInputStream(server.state().content(server.state().find("files", "url", me().optString("qrcodeUrl")))));
		int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
		assertEquals("YM000001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
	}

	@Test
	public void changeTheBoundPhone() throws Exception {
		MainActivity main = userCentre("13800000001");
		AccountInfoShow show = (AccountInfoShow) click(main, R.id.user_center_user_account);
		assertTrue(texts(show.getWindow().getDecorView()).contains("13800000001"));
		UpdateAccount update = (UpdateAccount) click(show, R.id.account_info_account_layout);
		((EditText) update.findViewById(R.id.update_account_account)).setText("13900000009");
		update.findViewById(R.id.update_account_get_verification).performClick();
		settle();
		// The SMS code is read for the new number under the purpose changeAccount, so the code
		// must be tied to the new phone rather than the old one.
		String code = server.state().smsCode("13900000009", "changeAccount");
		((EditText) update.findViewById(R.id.update_account_password)).setText("123456");
		((EditText) update.findViewById(R.id.update_account_verification)).setText(code);
		update.findViewById(R.id.modle_function).performClick();
		settle();
		// Success finishes the update screen; resume then reloads the account screen, which must
		// show the new number.
		assertTrue(update.isFinishing());
		assertEquals("13900000009", server.state().get("users", "1").optString("phone"));
		resume(show);
		assertEquals("13900000009", ((TextView) show.findViewById(R.id.account_info_user_account)).getText().toString());
	}

	@Test
	public void changeTheLoginPassword() throws Exception {
		MainActivity main = userCentre("13800000001");
		ChangePassWord change = (ChangePassWord) click(main, R.id.user_center_user_loginpassword);
		((EditText) change.findViewById(R.id.old_pass_word)).setText("111111");
		((EditText) change.findViewById(R.id.new_pass_word)).setText("654987");
		((EditText) change.findViewById(R.id.new_pass_word_again)).setText("654987");
		change.findViewById(R.id.change_pass_word).performClick();
		settle();
		// An old password that does not match is refused with a toast and leaves the screen open
		// for another try.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.old_pass_word)).setText("123456");
		change.findViewById(R.id.change_pass_word).performClick();
		settle();
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// The stored password must equal State.md5 of the new one, and logging in with it confirms
		// the change end to end.
		assertEquals(State.md5("654987"), me().optString("password"));
		login("13800000001", "654987");
	}
}
