/*
 * Drives the shop owner's sales-order screens against the test server: the order list opened from
 * the shop view, one order's detail, the shipping form and the receipt confirmation. Each step
 * clicks a real view and then calls settle() so server replies land before anything is read. Both
 * tests check what the screens show and the server's "orders" rows. The first ships order 602 with
 * a carrier, a waybill and a grey photo, and expects state 3. The second confirms receipt of order
 * 603 and expects state 4.
 */
package com.dalberel.yunmei.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J95 the shop's sales orders: view, ship with a photo, confirm receipt, contact the buyer. */
public class ShopSellOrderTest extends ShopTest {

	@Test
	public void aPaidOrderIsShippedWithAPhotoOfTheWaybill() throws Exception {
		Activity orders = open(shopView(), R.id.user_center_shop_sellorder);
		orders.findViewById(R.id.shop_sell_service_order_manager_order_sell_pay).performClick();
		settle();
		String shown = texts(orders.getWindow().getDecorView());
		// The paid filter must list 601 and hide 602, which proves it narrows the list rather than
		// showing everything.
		assertTrue(shown, shown.contains("YM2023000601") && !shown.contains("YM2023000602"));
		orders.findViewById(R.id.shop_sell_service_order_manager_order_sell_all).performClick();
		settle();
		// After switching back to all orders, row 1 is order 602, still awaiting shipment, and its
		// detail screen is opened from it.
		Activity order = row(orders, R.id.shop_sell_service_order_manager_list, 1);
		shown = texts(order.getWindow().getDecorView());
		assertTrue(shown, shown.contains("YM2023000602") && shown.contains("待发货") && shown.contains("补水面膜套装"));

		click(order.getWindow().getDecorView(), "联系买家");
		Intent chat = shadowOf(order).getNextStartedActivity();
		// Only the short class name is compared; the regex strips the package. Type 2 and the
		// other party's id "1" must reach the chat screen.
		assertEquals("MessageChat 2 1", chat.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
				+ chat.getIntExtra("type", 0) + " " + chat.getStringExtra("anotherId"));
		Activity ship = open(order, R.id.shop_sell_order_info_foot_send);
		((EditText) ship.findViewById(R.id.send_product_name)).setText("顺丰速运");
		((EditText) ship.findViewById(R.id.send_product_no)).setText("SF1234567890");
		ship.findViewById(R.id.send_product_image).performClick();
		// The picked photo is a solid grey image, so any pixel of the stored upload can later be
		// compared with Color.GRAY.
		pickPhoto(ship, Color.GRAY);
		ship.findViewById(R.id.send_product_commit).performClick();
		settle();
		assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
		JSONObject o = row("orders", "602");
		assertEquals("3 顺丰速运 SF1234567890", o.optInt("state") + " " + o.optString("expressname") + " " + o.optString("waybillno"));
		// The order's expressimage URL is looked up in the server's files table to get the
		// uploaded bytes. Pixel (1,1) must still decode as grey.
		byte[] photo = server.state().content(server.state().find("files", "url", o.optString("expressimage")));
		assertEquals(Color.GRAY, BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(1, 1));
		// Resuming the list makes it reload, so 602 now shows under the awaiting-receipt heading.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(orders); // back to the list
		settle();
		shown = texts(orders.findViewById(R.id.shop_sell_service_order_manager_list));
		assertTrue(shown, shown.contains("待收货\nYM2023000602"));
	}

	@Test
	public void theShopConfirmsASentOrderWasReceived() throws Exception {
		Activity orders = open(shopView(), R.id.user_center_shop_sellorder);
		Activity order = row(orders, R.id.shop_sell_service_order_manager_list, 2);
		// Row 2 is order 603, already sent, so its detail shows the receive-goods bar.
		assertEquals(View.VISIBLE, order.findViewById(R.id.shop_sell_order_info_foot_recivergoodslayout).getVisibility());
		order.findViewById(R.id.shop_sell_order_info_foot_recive).performClick();
		settle();
		// Confirming finishes the detail screen, and the server moves the order to state 4.
		assertTrue(order.isFinishing());
		assertEquals(4, row("orders", "603").optInt("state"));
	}
}
