/*
 * Exercises the shop's coupons through the coupon manager and the advert form. The first test
 * creates a coupon and reopens the list to find it, then edits and deletes it, reading the tickets
 * table after each step. The second opens the manager from the advert form, picks a coupon there
 * and publishes a coupon advert tied to it. The product choice is fed back as an activity result
 * rather than through the real product screen.
 */
package com.dalberel.yunmei.usercenter.shop.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;
import com.dalberel.yunmei.find.shop.ShopShow;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J94 the shop's coupons: create, update, delete, list, and pick one for a coupon advert. */
public class TicketTest extends ShopTest {

	@Test
	public void couponsAreCreatedEditedAndDeleted() throws Exception {
		Activity tickets = open(shopView(), R.id.user_center_shop_ticket);
		String shown = texts(tickets.getWindow().getDecorView());
		assertTrue(shown, shown.contains("全身精油SPA") && shown.contains("深层清洁面部护理") && !shown.contains("水光焕颜护理"));

		Activity create = open(tickets, R.id.modle_function);
		((EditText) create.findViewById(R.id.update_ticket_amount)).setText("8");
		((EditText) create.findViewById(R.id.update_ticket_amountLimit)).setText("60");
		((EditText) create.findViewById(R.id.update_ticket_remark)).setText("满60减8");
		create.findViewById(R.id.update_ticket_chooseproduct).performClick();
		// The product picker's answer goes straight to the create screen, as the result code
		// ShopShow uses when a product is chosen.
		answer(create, ShopShow.chooseProductResponse, new Intent().putExtra("productId", "203").putExtra("productName", "补水面膜套装"));
		create.findViewById(R.id.update_ticket_startime_layout).performClick();
		pickDate(2030, 5, 1, 0);
		create.findViewById(R.id.update_ticket_endtime_layout).performClick();
		pickDate(2030, 6, 1, 0);
		create.findViewById(R.id.update_ticket_commit).performClick();
		settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> all = server.state().table("tickets");
		// The new coupon is the table's last row; its fields come from the three inputs and the
		// chosen product.
		JSONObject t = all.get(all.size() - 1);
		assertEquals("101 203 补水面膜套装 8 60 满60减8", t.optString("shopId") + " " + t.optString("productId") + " "
				+ t.optString("productName") + " " + t.optInt("amount") + " " + t.optInt("amountLimit") + " " + t.optString("remark"));

		// A fresh shopView reloads the list so the new coupon appears with its edit and delete
		// buttons.
		tickets = open(shopView(), R.id.user_center_shop_ticket);
		assertTrue(texts(tickets.getWindow().getDecorView()).contains("补水面膜套装"));
		click(tickets.getWindow().getDecorView(), "修改");
		Activity update = next(tickets);
		// The update screen is prefilled with the stored amount.
		assertEquals("8", ((EditText) update.findViewById(R.id.update_ticket_amount)).getText().toString());
		((EditText) update.findViewById(R.id.update_ticket_amount)).setText("10");
		update.findViewById(R.id.update_ticket_commit).performClick();
		settle();
		assertEquals(10, row("tickets", t.optString("id")).optInt("amount"));

		click(tickets.getWindow().getDecorView(), "删除");
		// Deleting takes effect at once on both the server row and the visible list, with no
		// dialog to confirm.
		assertNull(row("tickets", t.optString("id")));
		assertTrue(!texts(tickets.getWindow().getDecorView()).contains("补水面膜套装"));
	}

	@Test
	public void aCouponAdvertPicksOneOfTheShopsCoupons() throws Exception {
		Activity create = open(open(shopView(), R.id.user_center_shop_publishadv), R.id.adv_manager_create);
		((Spinner) create.findViewById(R.id.add_advertisement_type_spinner)).setSelection(3);
		// settle() lets the form react to type 3, the coupon advert type stored below, before the
		// chooser is opened.
		settle();
		Activity picker = open(create, R.id.add_advertisement_chooseticket);
		// Choosing the first row returns chooseTicketrResponse with the coupon's id, and the form
		// then shows it as linked rather than by name.
		row(picker, R.id.personal_addr_list, 0);
		assertEquals(TicketManager.chooseTicketrResponse, shadowOf(picker).getResultCode());
		assertEquals("301", shadowOf(picker).getResultIntent().getStringExtra("ticketId"));
		back(create, picker);
		assertEquals("已关联", ((TextView) create.findViewById(R.id.add_advertisement_ticketname)).getText().toString());
		((EditText) create.findViewById(R.id.add_advertisement_name)).setText("清洁护理立减券");
		((EditText) create.findViewById(R.id.add_advertisement_words)).setText("读广告领券");
		((EditText) create.findViewById(R.id.add_advertisement_content)).setText("满30元减5元");
		((EditText) create.findViewById(R.id.add_advertisement_num)).setText("20");
		create.findViewById(R.id.add_advertisement_firstimage).performClick();
		pickPhoto(create, Color.RED);
		create.findViewById(R.id.add_advertisement_startime_layout).performClick();
		pickDate(2030, 3, 1, 9);
		create.findViewById(R.id.add_advertisement_endtime_layout).performClick();
		pickDate(2030, 4, 1, 9);
		create.findViewById(R.id.add_advertisement_commit).performClick();
		settle();
		List<JSONObject> adverts = server.state().table("adverts");
		JSONObject a = adverts.get(adverts.size() - 1);
		assertEquals("清洁护理立减券 3 301 10", a.optString("name") + " " + a.optInt("type") + " " + a.optString("ticketid") + " " + a.optInt("rewardBean"));
	}
}
