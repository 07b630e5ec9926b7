/*
 * Covers the shop side of the plaza on top of PlazaCase's test server and helpers. It checks a
 * district page opened from MainActivity, with banners, hot shops and shops of its type, and
 * searching shops by name. It checks ShopShow with its info, services, service search and type
 * filter. It checks that collecting a shop needs login and keeps one record, that the shop's map
 * works, and that reading a coupon advert adds a coupon to the user.
 */
package com.dalberel.yunmei.find.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.other.ShowGoodsType;
import com.dalberel.yunmei.other.ShowLocationInMap;
import com.dalberel.yunmei.plaza.PlazaCase;
import com.dalberel.yunmei.plaza.readadv.ReadAdv;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
/** J18 business district, J19 shop search, J20 a shop's page, J21 collecting it, J22 the map, J23 its coupons. */
public class ShopTest extends PlazaCase {

	private ShopShow shop(String id) throws Exception {
		// Every ShopShow in these tests is opened this way, with isByShop set to true.
		return start(ShopShow.class, new Intent(app, ShopShow.class).putExtra("shopId", id).putExtra("isByShop", true));
	}

	@Test
	@Config(qualifiers = "h1500dp") // room for the district's header and its rows
	public void districtShowsBannersHotShopsAndShopsOfItsType() throws Exception {
		MainActivity main = start(MainActivity.class);
		ShopPlaza plaza = (ShopPlaza) click(main, main.findViewById(R.id.plaza_service1)); // 美容院
		String shown = text(plaza);
		// Each row reads name, type, then district and street. Both shops of the 美容院 type must
		// appear.
		assertTrue(shown, shown.contains("王记小馆\n美容院\n东城区,人民路1号") && shown.contains("丽颜美容院\n美容院\n福田区,福华路88号"));
		// Only shops of the district's type are listed, so the nail shop must not appear.
		assertFalse(shown.contains("纤指美甲"));

		// The banner pager's id comes from the support library's R, not the app's.
		ViewPager banners = (ViewPager) plaza.findViewById(com.lanritor.android.application.support.R.id.adv_pager);
		((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
		assertEquals("201", shadowOf(plaza).getNextStartedActivity().getStringExtra("id"));
		// Child 1 of the hot-shop grid must open shop 102.
		assertEquals("102", click(plaza, ((GridLayout) plaza.findViewById(R.id.shop_gridlayout)).getChildAt(1))
				.getIntent().getStringExtra("shopId"));

		ListView list = (ListView) plaza.findViewById(R.id.shop_list);
		list.performItemClick(null, 1, 1); // the district's own header row opens nothing
		assertNull(shadowOf(plaza).getNextStartedActivity());
		clickRow(plaza, "丽颜美容院");
		assertEquals("102", shadowOf(plaza).getNextStartedActivity().getStringExtra("shopId"));

		plaza.findViewById(R.id.find_shop_item_shopgps).performClick(); // on the first row, 王记小馆
		Intent map = shadowOf(plaza).getNextStartedActivity();
		assertEquals(ShowLocationInMap.class.getName(), map.getComponent().getClassName());
		assertEquals(39.928, map.getDoubleExtra("la", 0), 1e-9);
	}

	@Test
	public void shopsAreSearchedByName() throws Exception {
		ShopPlaza plaza = start(ShopPlaza.class, new Intent(app, ShopPlaza.class).putExtra("typeId", "1"));
		plaza.goSearch(null);
		search(plaza, "丽颜");
		// The search results open in a Shop activity, which is taken as the next activity started
		// from the plaza.
		Shop shops = (Shop) next(plaza);
		assertTrue(text(shops).contains("丽颜美容院"));
		assertFalse(text(shops).contains("王记小馆"));

		shops.goSearch(null);
		search(shops, "王记");
		// The searched word shows on its own line, "王记\n", as well as in the matching shop's row.
		assertTrue(text(shops).contains("王记\n") && text(shops).contains("王记小馆"));
		assertFalse(text(shops).contains("丽颜美容院"));
		clickRow(shops, "王记小馆");
		assertEquals("101", shadowOf(shops).getNextStartedActivity().getStringExtra("shopId"));
		shops.findViewById(R.id.find_shop_item_shopgps).performClick();
		Intent map = shadowOf(shops).getNextStartedActivity();
		assertEquals(ShowLocationInMap.class.getName(), map.getComponent().getClassName());
		assertEquals(39.928, map.getDoubleExtra("la", 0), 1e-9);
	}

	@Test
	public void shopPageShowsItsInfoAndItsGoodsWhateverMyCity() throws Exception {
		ShopShow page = shop("101"); // 北京, while the plaza located me in 深圳
		String shown = text(page);
		assertTrue(shown, shown.contains("王记小馆\n家常好味道\n商户简介：\n经营家常菜与小吃。\n地址：北京市,东城区,人民路1号"));
		assertTrue(page.findViewById(R.id.shop_info_fragment_ticket).isShown()); // advert 408
		assertTrue(shown.contains("深层清洁面部护理") && shown.contains("全身精油SPA"));
		assertFalse(shown.contains("补水面膜套装")); // not a service

		page.goSearch(null);
		search(page, "SPA");
		// After the search the pager stands on page 1, and the list keeps only SPA matches, so the
		// facial service is gone.
		assertEquals(1, ((ViewPager) page.findViewById(R.id.shop_show_viewpager)).getCurrentItem());
		assertFalse(text(page).contains("深层清洁面部护理"));
		clickRow(page, "全身精油SPA");
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(ServiceShow.class.getName(), detail.getComponent().getClassName());
		assertEquals("202", detail.getStringExtra("id"));

		page.findViewById(R.id.servicefragment_class).performClick();
		ShadowActivity.IntentForResult types = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(ShowGoodsType.class.getName(), types.intent.getComponent().getClassName());
		// The type picker's answer is delivered by hand under request code 666, carrying type 11
		// named 美容.
		shadowOf(page).receiveResult(types.intent, 666, new Intent().putExtra("typeId", "11").putExtra("typeName", "美容"));
		settle();
		// With the 美容 type chosen, both services are listed again.
		assertTrue(text(page).contains("深层清洁面部护理") && text(page).contains("全身精油SPA"));
		// Shop 104 has no coupon advert, so its ticket button is hidden.
		assertFalse(shop("104").findViewById(R.id.shop_info_fragment_ticket).isShown()); // no coupon advert
	}

	@Test
	public void collectingAShopNeedsLoginAndHappensOnce() throws Exception {
		shop("103").findViewById(R.id.shop_info_fragment_collect).performClick();
		assertNotNull(ShadowDialog.getLatestDialog()); // visitor: the login dialog

		login("13800000001", "123456");
		ShopShow page = shop("103");
		page.findViewById(R.id.shop_info_fragment_collect).performClick();
		settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The stored collection ties the logged-in user, id "1", to shop 103 with targetType 2.
		JSONObject kept = server.state().find("collections", "targetId", "103");
		assertEquals("1", kept.getString("personId"));
		assertEquals(2, kept.getInt("targetType"));
		// A second press must answer 已收藏 and must not add a second record.
		page.findViewById(R.id.shop_info_fragment_collect).performClick();
		settle();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.state().findAll("collections", "targetId", "103").size());
	}

	@Test
	public void mapMarksTheShopAndFollowsMe() throws Exception {
		ShopShow page = shop("102");
		Activity shown = click(page, page.findViewById(R.id.shop_info_fragment_shopgps));
		BaiduMap map = ((MapView) shown.findViewById(R.id.get_gps_from_map_mapview)).getMap();
		// The map's first overlay must be the shop's marker, at the latitude and longitude of the
		// shop's server row.
		Marker shopMark = (Marker) map.getOverlays().get(0);
		JSONObject shop = server.state().get("shops", "102");
		assertEquals(shop.getDouble("latitude"), shopMark.getPosition().latitude, 1e-9);
		assertEquals(shop.getDouble("longitude"), shopMark.getPosition().longitude, 1e-9);
		assertEquals(22.543, map.getLocationData().latitude, 1e-9); // the location stand-in
		// The map is moved away to 30,120 first, so pressing to_location has to bring it back to
		// the user's longitude, 114.058.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30, 120)));
		shown.findViewById(R.id.to_location).performClick();
		assertEquals(114.058, map.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void couponAdvertsOfAShopGiveTheirCouponWhenRead() throws Exception {
		login("13800000001", "123456");
		ShopShow page = shop("102");
		ShopTicketAdvShow adverts = (ShopTicketAdvShow) click(page, page.findViewById(R.id.shop_info_fragment_ticket));
		clickRow(adverts, "水光护理优惠券");
		ShadowActivity.IntentForResult asked = shadowOf(adverts).getNextStartedActivityForResult();
		// The advert is opened for a result under ShopTicketAdvShow's own requestCode, which the
		// result is later matched against.
		assertEquals(ShopTicketAdvShow.requestCode, asked.requestCode);
		// The requested ReadAdv is started here from the captured intent.
		ReadAdv read = start(ReadAdv.class, asked.intent);
		assertTrue(text(read), text(read).contains("本次阅读获得10金豆"));
		// Reading the advert adds one coupon to the two the user held: 2 + 1 = 3.
		assertEquals(3, server.state().find("userTickets", "ticketId", "302").getInt("quantity")); // user 1 held 2
		read.finish();
		// ReadAdv's result code and intent are handed back to the adverts page after it finishes,
		// as a return from it would deliver them.
		shadowOf(adverts).receiveResult(asked.intent, shadowOf(read).getResultCode(), shadowOf(read).getResultIntent());
		settle();
		assertTrue(text(adverts).contains("水光护理优惠券"));
	}
}
