/*
 * Checks the user centre's faces for a visitor, a plain user and a shop owner, binding a referrer
 * by scanning a QR code as a user and as a shop, and the record list and tree of people a user
 * referred. scan drives the capture screen directly: frame turns a picture into a luminance frame,
 * BinaryCodeCapture decodes it, and the capture's result is passed back to MainActivity. The codes
 * come from the server's stored QR image of a user or from a QR code built here with ZXing.
 */
package com.dalberel.yunmei.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import com.dalberel.yunmei.init.login.Login;
import com.dalberel.yunmei.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** J55 the user centre of a visitor, a user and a shop owner; J68 binding a referrer by scanning; J69 the people I referred. */
public class UserCenterTest extends UserCentreBase {

	@Test
	public void visitorUserAndShopViews() throws Exception {
		// A null account skips the login, so this is the visitor's view.
		MainActivity main = userCentre(null);
		assertTrue(main.findViewById(R.id.user_center_notuser_root).isShown());
		assertFalse(main.findViewById(R.id.user_center_user_root).isShown());
		// Here click returns the screen that the button started.
		assertTrue(click(main, R.id.user_center_userlogin) instanceof Login);

		main = userCentre("13800000001");
		assertTrue(main.findViewById(R.id.user_center_user_root).isShown());
		assertTrue(texts(main.findViewById(R.id.user_center_user_root)).contains("用户名：小明"));
		// u_s switches from the user view to the shop view; user 1 owns no shop, so the not-a-shop
		// view appears.
		main.findViewById(R.id.user_center_u_s).performClick();
		settle();
		assertTrue(texts(main.findViewById(R.id.user_center_notshop_root)).contains("你还不是商户！"));
		// ns_u switches back from the not-a-shop view to the user view.
		main.findViewById(R.id.user_center_ns_u).performClick();
		settle();
		assertTrue(main.findViewById(R.id.user_center_user_root).isShown());

		main = userCentre("13800000002");
		main.findViewById(R.id.user_center_u_s).performClick();
		settle();
		View shop = main.findViewById(R.id.user_center_shop_root);
		assertTrue(shop.isShown());
		assertTrue(texts(shop).contains("商户名：王记小馆"));
		main.findViewById(R.id.user_center_s_u).performClick();
		settle();
		assertFalse(shop.isShown());
		assertTrue(texts(main.findViewById(R.id.user_center_user_root)).contains("用户名：王老板"));
	}

	/** A camera frame (luminance bytes) of a black on white picture. */
	private static byte[] frame(BufferedImage picture) {
		// The frame holds one byte per pixel in rows, the same layout as a camera preview's
		// luminance plane.
		byte[] frame = new byte[picture.getWidth() * picture.getHeight()];
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				// Only the low 8 bits (blue) are kept, which for black and white pixels is the
				// full grey level: white 0xFFFFFF gives 0xFF and black gives 0.
				frame[y * picture.getWidth() + x] = (byte) (picture.getRGB(x, y) & 0xFF);
			}
		}
		return frame;
	}

	/** Clicks the scan entry, shows the capture screen the frame and hands its result back. */
	private void scan(MainActivity main, int entry, BufferedImage code) throws Exception {
		main.findViewById(entry).performClick();
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		BinaryCodeCapture capture = start(BinaryCodeCapture.class, scan.intent);
		// decode must report success on the frame.
		assertTrue(capture.decode(frame(code), code.getWidth(), code.getHeight()));
		// The capture's result code and intent go back to the main screen as if the capture screen
		// had returned.
		shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		settle();
	}

	@Test
	public void bindAReferrerByScanningAsUserAndAsShop() throws Exception {
		MainActivity main = userCentre("13800000002");
		// 小明的二维码（服务器上他的 qrcodeUrl 图片）
		JSONObject referrer = server.state().get("users", "1");
		// The image is the stored file whose url equals user 1's qrcodeUrl.
		scan(main, R.id.user_center_user_scancode, ImageIO.read(new ByteArrayInputStream(
				server.state().content(server.state().find("files", "url", referrer.optString("qrcodeUrl"))))));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// User 2 now holds user 1's code as referrer.
		assertEquals("YM000001", server.state().get("users", "2").optString("refereeCode"));
		// A second scan, of another stored code, is refused because a referrer is already bound.
		scan(main, R.id.user_center_user_scancode, ImageIO.read(new ByteArrayInputStream(
				server.state().content(server.state().find("files", "url", "qrcode3.png")))));
		assertEquals("你已经有推荐人了", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.user_center_u_s).performClick();
		settle();
		// A 240 × 240 QR matrix for the shop code is drawn black on white, so that frame reads it
		// as dark modules on a light ground.
		BitMatrix qr = new QRCodeWriter().encode("YS000105", BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage shopCode = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				shopCode.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		scan(main, R.id.user_center_shop_scancode, shopCode);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The scan from the shop view binds the code to shop 101, the shop user 2 owns.
		assertEquals("YS000105", server.state().get("shops", "101").optString("refereeCode"));
	}

	@Test
	public void thePeopleIReferredAsRecordsAndAsATree() throws Exception {
		MainActivity main = userCentre("13800000001");
		Activity records = click(main, R.id.user_center_user_scanrecorder);
		assertTrue(texts(records.findViewById(R.id.extend_record_listview)).contains("小明\n在："));
		assertTrue(texts(records.findViewById(R.id.extend_record_listview)).contains("\n推荐了：小红"));

		Activity map = click(main, R.id.user_center_user_scanmap);
		ListView tree = (ListView) map.findViewById(R.id.extend_map_listview);
		// The tree first shows level 1 only; tapping 小红 opens her level 2 person 李丽.
		assertTrue(texts(tree).contains("层级：1\n用户名：小红"));
		assertFalse(texts(tree).contains("李丽"));
		clickRow(tree, "小红");
		assertTrue(texts(tree).contains("层级：2\n用户名：李丽"));
	}
}
