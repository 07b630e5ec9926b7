/*
 * Drives the advert wall and the read screen under Robolectric against the test server, then
 * checks both screen text and the server tables that reads change (users, adverts, beanRecords,
 * userTickets, collections). Each test either logs in or stays a visitor, then opens the wall from
 * MainActivity's plaza pick button, starts ReadAdv with the intent the wall asked for, or calls
 * getAdvInfo directly. tab reads a wall fragment through ReadAdvChoose's static advFragments list,
 * so it only works after wall() has built those fragments. Reads are counted per user: a second
 * read of the same advert pays nothing.
 */
package com.dalberel.yunmei.plaza.readadv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.plaza.PlazaCase;
import com.dalberel.yunmei.usercenter.user.collect.Collet;
import com.lanritor.android.application.support.model.Communication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J29 the advert wall, J30 reading an advert for its beans and collecting it, and the rules of the wall. */
public class ReadAdvTest extends PlazaCase {

	/**
	 * Joins all texts of the wall fragment at this index; the list is static and filled by the
	 * wall, so wall() must run first.
	 */
	private static String tab(int index) {
		return texts(ReadAdvChoose.advFragments.get(index).getView());
	}

	/**
	 * A new MainActivity is started each time, so a wall opened after a read shows fresh counts;
	 * click returns the screen that the button started.
	 */
	private ReadAdvChoose wall() throws Exception {
		MainActivity main = start(MainActivity.class); // locates me in 深圳
		return (ReadAdvChoose) click(main, main.findViewById(R.id.plaza_pick));
	}

	@Test
	public void wallShowsMyCityIsAdvertsOfEachKindAndWhatIsLeftToRead() throws Exception {
		login("13800000001", "123456");
		ReadAdvChoose wall = wall();
		// The message argument prints the whole screen text when the check fails.
		assertTrue(text(wall), text(wall).contains("剩余次数：5\n可用金豆：5000")); // 401-404 and 408 (北京) unread
		assertEquals("丽颜美容院开业大酬宾\n", tab(0)); // 407 (北京), 409 (none left), 410 (ended) are not shown
		assertEquals("女士专属水光护理\n", tab(1)); // targeted at 女, as user 1 answered
		assertEquals("水光护理优惠券\n", tab(3));
	}

	@Test
	public void readingAnAdvertOnceCreditsItsBeansAndTheWallCountsIt() throws Exception {
		login("13800000001", "123456");
		ReadAdvChoose wall = wall();
		// Tapping the row only records a start for result; the test then starts ReadAdv itself
		// with that same intent.
		clickRow(wall, "丽颜美容院开业大酬宾");
		ShadowActivity.IntentForResult asked = shadowOf(wall).getNextStartedActivityForResult();
		ReadAdv read = start(ReadAdv.class, asked.intent);
		String shown = text(read);
		// The read screen shows title, shop name and content, and states that this read earned 20
		// beans.
		assertTrue(shown, shown.contains("丽颜美容院开业大酬宾\n丽颜美容院\n到店护理享八折") && shown.contains("本次阅读获得20金豆"));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("+20金豆")); // the bean fall
		JSONObject me = server.state().get("users", "1");
		// 5000 before the read plus the 20 shown gives 5020; advert 401's remainnum goes from 280
		// to 279.
		assertEquals(5020, me.getInt("beanFee"));
		assertEquals(279, server.state().get("adverts", "401").getInt("remainnum"));
		assertEquals(20, server.state().find("beanRecords", "note", "阅读广告：丽颜美容院开业大酬宾").getInt("amount"));
		// The read screen ends with result code 5479, and handing that same code back to the wall
		// through receiveResult lets the wall handle the return as it would on a device.
		assertEquals(5479, shadowOf(read).getResultCode());
		shadowOf(wall).receiveResult(asked.intent, 5479, null);
		settle();

		// The same advert read again by the same user earns nothing, and beanFee stays at 5020.
		ReadAdv again = start(ReadAdv.class, asked.intent);
		assertTrue(text(again).contains("本次阅读没有获得金豆"));
		assertEquals(5020, server.state().get("users", "1").getInt("beanFee"));
		// The remaining count drops from 5 to 4 because one of the five unread adverts is now
		// read.
		assertTrue(text(wall()).contains("剩余次数：4\n可用金豆：5020"));
	}

	@Test
	public void visitorsReadWithoutBeansAndMissTargetedAdverts() throws Exception {
		// No login here, so the wall is opened as a visitor.
		ReadAdvChoose wall = wall();
		assertFalse(wall.findViewById(R.id.read_adv_choose_remaininglayout).isShown());
		// Without an account the targeted advert is not listed, so tab 1 is empty.
		assertEquals("", tab(1));
		// Starts the read screen directly with the advert id and a type of 2, without going
		// through the wall.
		ReadAdv read = start(ReadAdv.class, new Intent(app, ReadAdv.class).putExtra("advId", "403").putExtra("type", 2));
		assertTrue(text(read).contains("本次阅读没有获得金豆"));
		// The visitor's read is expected to leave advert 403 at a remainnum of 150.
		assertEquals(150, server.state().get("adverts", "403").getInt("remainnum"));
	}

	@Test
	public void shopScreensLookWithoutCountingAndEndedAdvertsPayNothing() throws Exception {
		login("13800000001", "123456");
		// isAddClick false is a look that must neither pay beans nor count as a read.
		Communication look = communication("getAdvInfo");
		look.putValue("advertId", "401");
		look.putValue("isAddClick", "false");
		assertEquals(0, run(look).getResultData().getJSONObject("data").getInt("bean"));
		// isAddClick asks for a counted read, but advert 409 has nothing left to give.
		Communication ended = communication("getAdvInfo");
		ended.putValue("advertId", "409"); // no reads left
		ended.putValue("isAddClick", "true");
		assertEquals(0, run(ended).getResultData().getJSONObject("data").getInt("bean"));
		// After both calls the user still has 5000 beans and advert 401 still has 280 reads left.
		assertEquals(5000, server.state().get("users", "1").getInt("beanFee"));
		assertEquals(280, server.state().get("adverts", "401").getInt("remainnum"));
	}

	@Test
	public void aFirstCouponAdvertReadGivesANewCouponOfItsTicket() throws Exception {
		login("13800000003", "123456");
		Communication read = communication("getAdvInfo");
		read.putValue("advertId", "404");
		read.putValue("isAddClick", "true");
		// The first counted read of coupon advert 404 pays 10 beans.
		assertEquals(10, run(read).getResultData().getJSONObject("data").getInt("bean"));
		// The user ticket found for person 3 must be a new coupon for ticket 302 of 丽颜美容院, with a
		// quantity of 1 and an amount of 10.
		JSONObject coupon = server.state().find("userTickets", "personId", "3");
		assertEquals("302", coupon.getString("ticketId"));
		assertEquals("丽颜美容院", coupon.getString("shopName"));
		assertEquals(1, coupon.getInt("quantity"));
		assertEquals(10, coupon.getInt("amount"));
	}

	@Test
	public void theAdvertBeingReadIsCollectedOnceAfterLoginAndRemovedFromTheFavourites() throws Exception {
		ReadAdvChoose wall = wall(); // as a visitor
		clickRow(wall, "丽颜美容院开业大酬宾");
		Intent asked = shadowOf(wall).getNextStartedActivityForResult().intent;
		start(ReadAdv.class, asked).findViewById(R.id.read_adv_collect).performClick();
		// As a visitor, the collect button opens a dialog asking whether to log in.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否登录"));

		login("13800000003", "123456");
		// A new ReadAdv is started with the same intent so that it reads the logged-in state.
		ReadAdv read = start(ReadAdv.class, asked);
		read.findViewById(R.id.read_adv_collect).performClick();
		settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		read.findViewById(R.id.read_adv_collect).performClick();
		settle();
		// The second tap must not collect the advert again and reports it as already collected.
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

		MainActivity main = start(MainActivity.class);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
		settle();
		click(main, main.findViewById(R.id.user_center_user_collect)); // 收藏, its first tab 广告
		// Collet keeps its fragments in a static list; fragment 0 is the advert tab.
		ListView adverts = (ListView) Collet.advFragments.get(0).getView().findViewById(R.id.collet_shop_or_adv_listview);
		assertTrue(texts(adverts).contains("丽颜美容院开业大酬宾"));
		// populateItems lays out the list rows so that getChildAt can return them.
		shadowOf(adverts).populateItems();
		adverts.getChildAt(1).findViewById(R.id.collet_item_delete).performClick(); // the row under the list's header
		settle();
		assertFalse(texts(adverts).contains("丽颜美容院开业大酬宾"));
		// Only one of user 3's collections remains after the delete.
		assertEquals(1, server.state().findAll("collections", "personId", "3").size()); // the seed's shop 101
	}
}
