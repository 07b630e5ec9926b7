/*
 * Tests the cart tab of MainActivity and the cart and order interfaces behind it. cartTab opens
 * the third bottom tab; row walks the view tree to find the view with a given id whose tag is a
 * ShopCarAdapter.BuyProduct for a product or shop, and click taps that view and settles. Quantity,
 * removal and checkout steps are checked both on screen and in the server's cart and orders
 * tables. The last test calls shopCarQuery and createSellOrder directly to check paging by shop
 * and how orders are made per shop.
 */
package com.dalberel.yunmei.shopcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.order.OrderPreparePay;
import com.dalberel.yunmei.order.SellOrderConfirm;
import com.lanritor.android.application.support.model.Communication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J36 the cart tab, J37 quantities, J38 removing, J39 checking out, J40 the self-pickup order it makes. */
public class ShopCarTest extends AppTest {

	/**
	 * Child 2 of the bottom bar is the cart tab; its main_text view carries the click.
	 */
	private MainActivity cartTab() throws Exception {
		MainActivity main = start(MainActivity.class);
		((LinearLayout) main.findViewById(R.id.main_bottom_linearlayout)).getChildAt(2).findViewById(R.id.main_text).performClick();
		settle();
		return main;
	}

	/** The view with this id in the cart row whose BuyProduct is for this product (or, for a shop row, this shop). */
	static View row(View root, int id, String productOrShop) {
		// Product rows are matched by productId and shop rows by shopId, so one string argument
		// covers both kinds of row.
		if (root.getId() == id && root.getTag() instanceof ShopCarAdapter.BuyProduct) {
			ShopCarAdapter.BuyProduct bp = (ShopCarAdapter.BuyProduct) root.getTag();
			if (productOrShop.equals(bp.isProduct() ? bp.getProductId() : bp.getShopId())) {
				return root;
			}
		}
		// The search is depth first and returns the first match in view order, or null when
		// nothing matches.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = row(((ViewGroup) root).getChildAt(i), id, productOrShop);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private void click(Activity a, int id, String productOrShop) throws Exception {
		// Assumes the row is present.
		row(a.findViewById(R.id.shopcar_data), id, productOrShop).performClick();
		settle();
	}

	private int cartNum(String trolleyId) {
		JSONObject c = server.state().get("cart", trolleyId);
		// Returns 0 when the trolley row is gone and the stored productNum otherwise, which lets
		// checks after a delete or an order still use it.
		return c == null ? 0 : c.optInt("productNum");
	}

	@Test
	public void visitorSeesTheEmptyCartAndUserSeesItGroupedByShop() throws Exception {
		MainActivity main = cartTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.shop_car_none_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shop_car_data_layout).getVisibility());
		// The go-see button sends the user back to pager page 0.
		main.findViewById(R.id.shop_car_go_see).performClick();
		settle();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

		login("13800000001", "123456");
		// After login a new MainActivity is needed so that the tab loads the user's cart.
		main = cartTab();
		String shown = texts(main.findViewById(R.id.shopcar_data));
		assertTrue(shown, shown.matches("(?s).*王记小馆.*全身精油SPA.*9800金豆.*×1.*丽颜美容院.*水光焕颜护理.*6800金豆.*×2.*"));
		assertEquals(View.GONE, main.findViewById(R.id.shop_car_none_layout).getVisibility());
	}

	@Test
	public void quantityChangesAreStoredAndTheTotalFollows() throws Exception {
		login("13800000001", "123456");
		MainActivity main = cartTab();
		// Choosing 209 (6800 each, 2 in the cart) makes the footer total 13600.
		click(main, R.id.shopcar_item_choose, "209");
		assertTrue(texts(main.findViewById(R.id.shopcar_foot)).contains("13600金豆"));

		// One add brings trolley 2 to 3, and the total becomes 3 × 6800 = 20400.
		click(main, R.id.shopcar_item_add, "209");
		assertEquals(3, cartNum("2"));
		assertTrue(texts(main.findViewById(R.id.shopcar_foot)).contains("20400金豆"));
		// The cart shows 202 at 1, and minus leaves it at 1.
		click(main, R.id.shopcar_item_minuse, "202");
		assertEquals(1, cartNum("1"));

		click(main, R.id.shopcar_item_num, "202");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.change_input)).setText("0");
		d.findViewById(R.id.change_yes).performClick();
		settle();
		assertEquals(1, cartNum("1"));
		click(main, R.id.shopcar_item_num, "202");
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.change_input)).setText("4");
		d.findViewById(R.id.change_yes).performClick();
		settle();
		assertEquals(4, cartNum("1"));
	}

	@Test
	public void chosenItemsAreRemoved() throws Exception {
		login("13800000001", "123456");
		MainActivity main = cartTab();
		// Deleting with nothing chosen shows a toast and removes nothing.
		main.findViewById(R.id.shopcar_product_delete).performClick();
		settle();
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());

		click(main, R.id.shopcar_item_choose, "202");
		main.findViewById(R.id.shopcar_product_delete).performClick();
		settle();
		// Deleting the chosen 202 removes trolley 1, which leaves only trolley 2.
		assertNull(server.state().get("cart", "1"));
		assertEquals(1, server.state().table("cart").size());
		String shown = texts(main.findViewById(R.id.shopcar_data));
		assertFalse(shown, shown.contains("王记小馆"));
		assertTrue(shown, shown.contains("水光焕颜护理"));
	}

	@Test
	public void checkingOutAShopMakesItsOrderForSelfPickup() throws Exception {
		login("13800000001", "123456");
		MainActivity main = cartTab();
		// The status view of shop 102's row chooses the whole shop, which holds product 209.
		click(main, R.id.shopcar_item_status, "102");
		main.findViewById(R.id.shopcar_product_buy).performClick();
		settle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SellOrderConfirm.class.getName(), intent.getComponent().getClassName());
		// The intent marks the order as a service order and carries the lines as a JSON array in
		// requestString.
		assertTrue(intent.getBooleanExtra("isService", false));
		JSONObject line = new JSONArray(intent.getStringExtra("requestString")).getJSONObject(0);
		assertEquals("209 2", line.getString("productId") + " " + line.getInt("productNum"));

		SellOrderConfirm confirm = start(SellOrderConfirm.class, intent);
		String shown = texts(confirm.getWindow().getDecorView());
		assertTrue(shown, shown.matches("(?s).*丽颜美容院.*水光焕颜护理.*总数量：2.*"));
		assertFalse(shown, shown.contains("王记小馆"));
		confirm.findViewById(R.id.buy_order_confirm_foot_commit).performClick();
		settle();

		List<JSONObject> orders = server.state().findAll("orders", "personid", "1");
		JSONObject order = orders.get(orders.size() - 1);
		// The saleamt of 13600 is 2 × 6800; state 0, ordertype 1 and receivetype 1 are expected.
		assertEquals("102 0 1 1 13600", order.getString("shopid") + " " + order.getInt("state") + " " + order.getInt("ordertype")
				+ " " + order.getInt("receivetype") + " " + order.getInt("saleamt"));
		// No address fields are stored on this order.
		assertFalse(order.has("province"));
		// Ordering removes the ordered cart line.
		assertNull(server.state().get("cart", "2"));
		assertTrue(confirm.isFinishing());
		// After committing, the confirmation finishes and starts OrderPreparePay, which shows the
		// new order number and its amount.
		Activity pay = next(confirm);
		assertTrue(pay instanceof OrderPreparePay);
		shown = texts(pay.getWindow().getDecorView());
		assertTrue(shown, shown.contains("你有1个订单需要支付") && shown.contains(order.getString("no")) && shown.contains("13600金豆"));
	}

	private JSONObject call(String name, String... pairs) throws Exception {
		Communication c = communication(name);
		// pairs alternates keys and values.
		for (int i = 0; i < pairs.length; i += 2) {
			c.putValue(pairs[i], pairs[i + 1]);
		}
		return run(c).getResultData();
	}

	@Test
	public void theCartPagesByShopAndOrdersAreMadePerShopAtServerPrices() throws Exception {
		login("13800000001", "123456");
		// Adds product 201 of shop 101 to user 1's cart, so that shop 101 has two lines.
		server.state().add("cart", new JSONObject().put("personId", "1").put("shopId", "101").put("productId", "201").put("productNum", 1)
				.put("createtime", 1701900000000L));
		// With a pagesize of 1, a page holds one shop and all of its lines: page 1 is shop 101
		// with 202 and 201, and page 2 is shop 102.
		JSONArray page = call("shopCarQuery", "page", "1", "pagesize", "1").getJSONArray("Rows");
		assertEquals("101 202 201", page.getJSONObject(0).getString("shopid") + " "
				+ page.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("productid") + " "
				+ page.getJSONObject(0).getJSONArray("children").getJSONObject(1).getString("productid"));
		assertEquals("102", call("shopCarQuery", "page", "2", "pagesize", "1").getJSONArray("Rows").getJSONObject(0).getString("shopid"));

		// The template sends client prices of 0.01 and 1; %d is 209's quantity and %s is the third
		// product's id.
		String json = "[{\"productId\":\"201\",\"productNum\":1,\"productPrice\":\"0.01\"},{\"productId\":\"209\",\"productNum\":%d},"
				+ "{\"productId\":\"%s\",\"productNum\":2,\"productPrice\":1}]";
		int orders = server.state().table("orders").size();
		// 81 of product 209 exceeds its stock, 204 is off shelf, and receiveType 0 with addressId
		// 9 needs a delivery address; none of these three calls may add an order.
		assertEquals("库存不足：水光焕颜护理", call("createSellOrder", "orderType", "0", "receiveType", "1", "json", String.format(json, 81, "203"))
				.optString("message"));
		assertEquals("商品已下架", call("createSellOrder", "orderType", "0", "receiveType", "1", "json", String.format(json, 1, "204"))
				.optString("message"));
		assertEquals("请选择收货地址", call("createSellOrder", "orderType", "0", "receiveType", "0", "addressId", "9", "json",
				String.format(json, 1, "203")).optString("message"));
		assertEquals(orders, server.state().table("orders").size());

		JSONArray made = call("createSellOrder", "orderType", "0", "receiveType", "1", "json", String.format(json, 1, "203")).getJSONArray("data");
		// Lines are split into one order per shop at server prices: shop 101 gets 3800 + 2 × 4800
		// = 13400 over 2 lines, and shop 102 gets 6800 for one 209; the sent prices play no part.
		assertEquals("101 " + (3800 + 2 * 4800) + " 2 102 6800 1", made.getJSONObject(0).getString("shopid") + " "
				+ made.getJSONObject(0).getInt("saleamt") + " " + made.getJSONObject(0).getJSONArray("children").length() + " "
				+ made.getJSONObject(1).getString("shopid") + " " + made.getJSONObject(1).getInt("saleamt") + " "
				+ made.getJSONObject(1).getJSONArray("children").length());
		// Each order gets its own number.
		assertFalse(made.getJSONObject(0).getString("no").equals(made.getJSONObject(1).getString("no")));
		// Of the three cart rows (202, 209 and the added 201), the ordered 201 and 209 are
		// removed, which leaves 202.
		assertEquals(1, server.state().table("cart").size());
	}
}
