/*
 * Checks the user centre lists for watched adverts, coupons, service cards and usage records
 * against the fake server's data. Rows are clicked by their text, and then the started intent or
 * the next screen is inspected. The service card test adds a review with an album picture to a
 * card that has none and then edits it. Each time it verifies the stored review fields, the
 * uploaded image bytes and the text shown after resume. pickFromAlbum supplies a picture by
 * writing bytes to the path the picker was given.
 */
package com.dalberel.yunmei.usercenter.userplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.discuss.Create;
import com.dalberel.yunmei.discuss.Reset;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.usercenter.UserCentreBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J62 adverts I watched, J63 my coupons, J64-J66 my service cards, their reviews and usage records. */
public class UserPlusTest extends UserCentreBase {

	@Test
	public void watchedAdvertsAndCoupons() throws Exception {
		MainActivity main = userCentre("13800000001");
		SeeAdvRecord seen = (SeeAdvRecord) click(main, R.id.user_center_user_advrecorder);
		ListView list = (ListView) seen.findViewById(R.id.see_adv_record_listview);
		// Clicking a watched advert must start the advert reader with its id and the type stored
		// for advert 410; the reader class is checked by name.
		clickRow(list, server.state().get("adverts", "410").optString("name"));
		Intent read = shadowOf(seen).getNextStartedActivity();
		assertEquals("com.dalberel.yunmei.plaza.readadv.ReadAdv", read.getComponent().getClassName());
		assertEquals("410", read.getStringExtra("advId"));
		assertEquals(server.state().get("adverts", "410").optInt("type"), read.getIntExtra("type", -1));
		assertTrue(texts(list).contains(server.state().get("adverts", "407").optString("name")));

		UserTicket tickets = (UserTicket) click(main, R.id.user_center_user_ticket);
		list = (ListView) tickets.findViewById(R.id.user_ticket_listview);
		// A coupon row shows shop, service, count, face value and threshold on separate lines.
		assertTrue(texts(list).contains("王记小馆\n深层清洁面部护理\n数量：1\n票面金额：500金豆\n使用门槛：3000金豆"));
		clickRow(list, "丽颜美容院");
		assertEquals("209", next(tickets).getIntent().getStringExtra("id"));
	}

	@Test
	public void serviceCardsReviewsAndUsage() throws Exception {
		MainActivity main = userCentre("13800000001");
		UserHaveService cards = (UserHaveService) click(main, R.id.user_center_user_service);
		ListView list = (ListView) cards.findViewById(R.id.user_service_listview);
		clickRow(list, "深层清洁面部护理");
		UserServiceShow card = (UserServiceShow) next(cards);
		String shown = texts(card.getWindow().getDecorView());
		// The first card shows its remaining uses, its code, the user's review and the shop's
		// reply.
		assertTrue(shown, shown.contains("剩余次数：2"));
		assertTrue(shown.contains("验证码：80000701"));
		assertTrue(shown.contains("服务很专业，皮肤干净了很多。"));
		assertTrue(shown.contains("谢谢惠顾，欢迎再来！"));
		UserServiceRecorder uses = (UserServiceRecorder) click(card, R.id.user_service_show_recoder);
		String used = texts(uses.findViewById(R.id.user_service_record_listview));
		assertTrue(used, used.contains("服务名称：深层清洁面部护理\n商户名称：王记小馆\n次数：1"));

		// 还没评价的卡：添加评论（带一张相册的图），再修改
		clickRow(list, "水光焕颜护理");
		card = (UserServiceShow) next(cards);
		// A card with no review hides the user's review area, and its commit button opens the
		// create screen.
		assertFalse(card.findViewById(R.id.user_service_show_user_say).isShown());
		Create create = (Create) click(card, R.id.user_service_show_commit);
		pickFromAlbum(create, R.id.create_images, new byte[] { 1, 2, 3, 4 });
		((RatingBar) create.findViewById(R.id.create_star)).setRating(4);
		((EditText) create.findViewById(R.id.create_content)).setText("手法很好");
		create.findViewById(R.id.create_commit).performClick();
		settle();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		JSONObject review = server.state().find("reviews", "cardId", "702");
		// Level, text and the absence of a reply are joined into one string so a single assertion
		// checks all three; the review is found by card id 702.
		assertEquals("4 手法很好 false", review.optInt("evaluatelevel") + " " + review.optString("evaluatecontent") + " " + review.has("replycontent"));
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3, 4 }, server.state().content(server.state().find("files", "url", review.optString("urls")))));
		resume(card);
		assertTrue(texts(card.findViewById(R.id.user_service_show_user_say)).contains("手法很好"));

		Reset reset = (Reset) click(card, R.id.user_service_show_commit);
		// For a card that already has a review, the same button opens the edit screen, carrying
		// the review's id.
		assertEquals(review.optString("id"), reset.getIntent().getStringExtra("id"));
		((RatingBar) reset.findViewById(R.id.reset_star)).setRating(5);
		((EditText) reset.findViewById(R.id.reset_content)).setText("手法很好，还会再来");
		pickFromAlbum(reset, R.id.reset_images, new byte[] { 5, 6 });
		reset.findViewById(R.id.reset_commit).performClick();
		settle();
		// The review object found before the edit is read again, so this check passes only if the
		// edit updates that stored object in place.
		assertEquals("5 手法很好，还会再来", review.optInt("evaluatelevel") + " " + review.optString("evaluatecontent"));
		assertTrue(Arrays.equals(new byte[] { 5, 6 }, server.state().content(server.state().find("files", "url", review.optString("urls")))));
		resume(card);
		assertTrue(texts(card.findViewById(R.id.user_service_show_user_say)).contains("手法很好，还会再来"));

		UserServiceRecorder all = (UserServiceRecorder) click(main, R.id.user_center_user_servicerecorder);
		assertTrue(texts(all.findViewById(R.id.user_service_record_listview)).contains("商户名称：王记小馆"));
	}

	/** 点图片行的第一格，从相册选一张（内容 bytes） */
	private void pickFromAlbum(Activity screen, int imagesId, byte[] bytes) throws Exception {
		((LinearLayout) screen.findViewById(imagesId)).getChildAt(0).performClick();
		// Item 1 of the choice dialog is the album; the bytes are written to the EXTRA_OUTPUT path
		// before the result is delivered by hand.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		File photo = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), bytes);
		shadowOf(screen).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent());
	}
}
