/*
 * Robolectric tests for the shop owner's screens opened from the shop view: the list of fans,
 * service cards checked by scanning their code, a card search that pages, and the shops this shop
 * referred, shown both as records and as a tree. Each test opens a screen from the main activity
 * and reads the text of its whole window. It then checks what is shown, and sometimes the row kept
 * in the server state. The scan helper draws a QR code into a grey-level frame and gives it to the
 * capture screen that a button opened. Only after that does it pass the capture's result back to
 * the screen that opened it.
 */
package com.dalberel.yunmei.usercenter.shopplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.other.Search;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;

/** J96 service cards, J98 fans, J100 shops referred. */
public class ShopPlusTest extends ShopTest {

	@Test
	public void fansAreTheUsersWhoCollectedTheShop() throws Exception {
		MainActivity main = shopView();
		Activity funs = open(main, R.id.user_center_shop_funsnotice);
		// The texts of the whole window are gathered, so both fan names must appear somewhere on
		// the screen. The failure message shows everything that was read.
		String shown = texts(funs.getWindow().getDecorView());
		assertTrue(shown, shown.contains("小明") && shown.contains("小红"));
	}

	/** Shows the code to the scanner the screen opened and hands its result back. */
	private void scan(Activity screen, int button, String code) throws Exception {
		// The button must open a BinaryCodeCapture; any other screen fails this cast with a
		// ClassCastException.
		BinaryCodeCapture capture = (BinaryCodeCapture) open(screen, button);
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
		// One byte per pixel, row by row. Index i maps to x = i % 240 and y = i / 240, so i = 481
		// is pixel (1, 2).
		byte[] frame = new byte[240 * 240];
		for (int i = 0; i < frame.length; i++) {
			// Set modules become 0 and clear ones become 255. Cast to a byte, 255 is stored as -1.
			frame[i] = qr.get(i % 240, i / 240) ? 0 : (byte) 255;
		}
		// The decode has to succeed; otherwise the capture has no result to hand back.
		assertTrue(capture.decode(frame, 240, 240));
		back(screen, capture);
	}

	@Test
	public void aServiceCardIsVerifiedByScanningItsCode() throws Exception {
		Activity cards = open(shopView(), R.id.user_center_shop_servicerecorder);
		String shown = texts(cards.getWindow().getDecorView());
		// At first the list shows the facial care card with 2 uses left, and not 全身精油SPA. That
		// card appears only after the finish tab is clicked further down.
		assertTrue(shown, shown.contains("深层清洁面部护理") && shown.contains("剩余次数：2") && !shown.contains("全身精油SPA"));
		// A code that does not belong to any card is refused with a toast. Only the code for row
		// 701 passes.
		scan(cards, R.id.shop_service_order_function, "80000702");
		assertEquals("验证码无效", ShadowToast.getTextOfLatestToast());
		scan(cards, R.id.shop_service_order_function, "80000701");
		assertEquals("验证成功，深层清洁面部护理剩余1次", ShadowToast.getTextOfLatestToast());
		// A successful scan writes to the server: remainnum of row 701 goes from 2 to 1. The list
		// on screen follows.
		assertEquals(1, row("userServices", "701").optInt("remainnum"));
		assertTrue(texts(cards.getWindow().getDecorView()).contains("剩余次数：1"));

		// Opens the record screen of the first card. Scanning there uses the card again, which
		// takes it from 1 to 0.
		Activity records = row(cards, R.id.shop_service_order_list, 0);
		scan(records, R.id.scan_service, "80000701");
		assertEquals(0, row("userServices", "701").optInt("remainnum"));
		shown = texts(records.getWindow().getDecorView());
		// Splitting on the user label gives one piece more than the number of times it appears
		// (not counting a trailing one). So 4 pieces means three records name 小明.
		assertEquals(4, shown.split("用户：小明").length);
		scan(records, R.id.scan_service, "80000701");
		// A third scan with no uses left is refused, and remainnum stays at 0.
		assertEquals("服务次数已用完", ShadowToast.getTextOfLatestToast());
		cards.findViewById(R.id.shop_service_order_finish).performClick();
		// Lets the list reload after the tab click; without this the old rows would still be read.
		settle();
		shown = texts(cards.getWindow().getDecorView());
		assertTrue(shown, shown.contains("深层清洁面部护理") && shown.contains("全身精油SPA"));
	}

	@Test
	public void aSearchOfServiceCardsKeepsItsWordsOnTheNextPage() throws Exception {
		// Adds 11 cards whose names all contain 足部 for person 1 at shop 101. createtime goes up by
		// 1 ms each, so every card is different.
		for (int i = 0; i < 11; i++) {
			server.state().add("userServices", new JSONObject().put("personid", "1").put("personname", "小明").put("productname", "足部按摩" + i)
					.put("shopid", "101").put("totalnum", 2).put("remainnum", 1).put("createtime", 1700000000000L + i));
		}
		ShopServiceOrderManager cards = (ShopServiceOrderManager) open(shopView(), R.id.user_center_shop_servicerecorder);
		// goSearch starts the search screen; answer returns the word 足部 to the list as the search
		// result.
		cards.goSearch(null);
		answer(cards, Search.searchResponse, new Intent().putExtra("content", "足部"));
		ListView list = (ListView) cards.findViewById(R.id.shop_service_order_list);
		// Asks for the next page, so the search words must go with that later request too.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer loads the next page
		settle();
		// After the second page exactly the 11 matching cards are listed. If the words had been
		// dropped on the next page, other cards would have been added.
		assertEquals(11, list.getAdapter().getCount() - 2); // header and footer aside, the 11 found, nothing else
		assertEquals("足部", ((TextView) cards.findViewById(R.id.modle_title)).getText().toString());
	}

	@Test
	public void theShopsItReferredShowAsRecordsAndATree() throws Exception {
		MainActivity main = shopView();
		String shown = texts(open(main, R.id.user_center_shop_scanrecorder).getWindow().getDecorView());
		// The records show the referral from 王记小馆 to 丽颜美容院 but not 纤指美甲, which is one level
		// further down.
		assertTrue(shown, shown.contains("王记小馆") && shown.contains("推荐了：丽颜美容院") && !shown.contains("纤指美甲"));
		Activity map = open(main, R.id.user_center_shop_scanmap);
		assertTrue(!texts(map.getWindow().getDecorView()).contains("纤指美甲"));
		// Opening the first tree row expands it. Only then does 纤指美甲 appear, marked level 2.
		row(map, R.id.extend_map_listview, 0);
		shown = texts(map.getWindow().getDecorView());
		assertTrue(shown, shown.contains("层级：2") && shown.contains("纤指美甲"));
	}
}
