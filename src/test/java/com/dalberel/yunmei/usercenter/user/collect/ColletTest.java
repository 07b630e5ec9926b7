/*
 * Robolectric tests for the user's favourites screen. It has three tabs: adverts, products and
 * shops. The tests open rows from the tabs, remove rows, and reload a page after a failed load.
 * tab switches the pager and reads the list from the fragment kept in Collet's static list at the
 * same index. collected checks the collections table directly, so each removal is checked both on
 * screen and in the server state. The retry test swaps the server's handler for the product page
 * and restores it in a finally block. That keeps the failure to a single footer click.
 */
package com.dalberel.yunmei.usercenter.user.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.usercenter.UserCentreBase;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import server.StandInServer;

/** J67 favourite adverts, products and shops, and removing one. */
public class ColletTest extends UserCentreBase {

	private ListView tab(Collet collet, int i) throws Exception {
		((ViewPager) collet.findViewById(R.id.my_collect_viewpager)).setCurrentItem(i);
		settle();
		// The fragment is looked up by the same index as the page, so tab i must match fragment i
		// in Collet.advFragments.
		return (ListView) Collet.advFragments.get(i).getView().findViewById(R.id.collet_shop_or_adv_listview);
	}

	private boolean collected(int type, String id) {
		// Matches targetType and targetId of person 1's collections. Type 1 rows are the products
		// checked below, and type 2 rows the shops.
		for (JSONObject c : server.state().findAll("collections", "personId", "1")) {
			if (c.optInt("targetType") == type && c.optString("targetId").equals(id)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void threeTabsAndRemovingOne() throws Exception {
		Collet collet = (Collet) click(userCentre("13800000001"), R.id.user_center_user_collect);
		String advert = server.state().get("adverts", "401").optString("name");
		ListView adverts = tab(collet, 0);
		assertTrue(texts(adverts).contains(advert));
		clickRow(adverts, advert);
		// Clicking an advert row starts the next screen with that advert's id, 401.
		assertEquals("401", shadowOf(collet).getNextStartedActivity().getStringExtra("advId"));

		ListView products = tab(collet, 1);
		String p201 = server.state().get("goods", "201").optString("name"), p211 = server.state().get("goods", "211").optString("name");
		assertTrue(texts(products).contains(p201));
		// Deleting product 211 removes only that row. Product 201 stays, both in the server and in
		// the list.
		row(products, p211).findViewById(R.id.collet_item_delete).performClick();
		settle();
		assertFalse(collected(1, "211"));
		assertTrue(collected(1, "201"));
		assertFalse(texts(products).contains(p211));
		assertTrue(texts(products).contains(p201));

		ListView shops = tab(collet, 2);
		assertTrue(texts(shops).contains("王记小馆"));
		// Clicking the shop row starts its page with shopId 102. Deleting it then removes the type
		// 2 collection for 102.
		clickRow(shops, "丽颜美容院");
		Intent shop = shadowOf(collet).getNextStartedActivity();
		assertEquals("102", shop.getStringExtra("shopId"));
		row(shops, "丽颜美容院").findViewById(R.id.collet_item_delete).performClick();
		settle();
		assertFalse(collected(2, "102"));
		assertFalse(texts(shops).contains("丽颜美容院"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
		// Adds collections of products 202 to 210. Each has a createtime that grows with its id,
		// so the order is fixed.
		for (int id = 202; id <= 210; id++) {
			server.state().add("collections", new JSONObject().put("personId", "1").put("targetType", 1).put("targetId", String.valueOf(id))
					.put("createtime", 1700000000000L + id));
		}
		Collet collet = (Collet) click(userCentre("13800000001"), R.id.user_center_user_collect);
		ListView products = tab(collet, 1);
		assertEquals(10, products.getAdapter().getCount() - 2); // a page of 10 of the 11, header and footer aside
		// The real handler is read through reflection from the private ops map, so it can be put
		// back after the failure.
		Field ops = StandInServer.class.getDeclaredField("ops");
		ops.setAccessible(true);
		StandInServer.Op real = ((Map<String, StandInServer.Op>) ops.get(server)).get("getCollectProduct");
		// While this handler is set, every product page request fails with a server error.
		server.on("getCollectProduct", q -> {
			throw new StandInServer.Fail("服务器忙");
		});
		try {
			products.getAdapter().getView(products.getAdapter().getCount() - 1, null, products).performClick(); // the footer loads more
			settle();
		} finally {
			server.on("getCollectProduct", real);
		}
		products.getAdapter().getView(products.getAdapter().getCount() - 1, null, products).performClick();
		settle();
		// The retry brings in the 11th product. The page that failed was not counted as loaded, so
		// the same page is asked for again rather than the one after it.
		assertEquals(11, products.getAdapter().getCount() - 2);
	}
}
