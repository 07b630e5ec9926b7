/*
 * Drives the plaza tab of MainActivity and the screens it opens against the test server. Covered
 * are city location and choice, home-page banners and zones, the activities list, and activity web
 * pages with their JavaScript bridge. Also covered are service lists by category with sorting,
 * filtering and search, and the two-level category picker. Screens started for result get their
 * answers back by hand through receiveResult, and settle() runs before any text is read.
 */
package com.dalberel.yunmei.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.area.AreaChoose;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.order.SellOrderConfirm;
import com.dalberel.yunmei.other.ShowGoodsType;
import com.dalberel.yunmei.plaza.active.Active;
import com.dalberel.yunmei.plaza.active.ActiveList;
import com.dalberel.yunmei.plaza.active.ActiveProvider;
import com.dalberel.yunmei.plaza.service.Service;
import com.dalberel.yunmei.plaza.service.ServiceShow;
import com.dalberel.yunmei.usercenter.userplus.UserTicket;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** J11 city, J12 plaza home page, J13 activities, J14 services of a category, J16 categories, J17 search. */
public class PlazaTest extends PlazaCase {

	@Test
	public void locatesTheCityThenReloadsTheChosenOneAndSendsIt() throws Exception {
		MainActivity main = start(MainActivity.class);
		Button city = (Button) main.findViewById(R.id.plaza_city);
		// The located city is shown, and its area code 440300 is saved in the user's settings.
		assertEquals("深圳市", city.getText().toString());
		assertEquals("440300", userData("locationCode"));

		city.performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AreaChoose.class.getName(), chooser.intent.getComponent().getClassName());
		AreaChoose area = Robolectric.buildActivity(AreaChoose.class, chooser.intent).setup().get();
		area.findViewById(R.id.btn_confirm).performClick(); // the first province: 北京市
		shadowOf(main).receiveResult(chooser.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		settle();
		// Choosing a new city shows it and replaces the saved code with 110100.
		assertEquals("北京市", city.getText().toString());
		assertEquals("110100", userData("locationCode"));
		assertTrue(text(main).contains("晒单有礼"));

		// The service list now holds only services of shops in the chosen city.
		String services = text(click(main, main.findViewById(R.id.plaza_service_type_more1)));
		assertTrue(services, services.contains("深层清洁面部护理")); // 北京 shop 101
		assertFalse(services.contains("水光焕颜护理")); // 深圳
	}

	@Test
	public void aCityTheAreaListLacksIsChosenByHand() throws Exception {
		// Sets the located city for this test only; the finally block clears it so other tests
		// locate as usual.
		System.setProperty("location.city", "三沙市");
		try {
			MainActivity main = start(MainActivity.class);
			// A city the area list lacks makes the main screen open AreaChoose by itself, and no
			// code is saved.
			assertEquals(AreaChoose.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
			assertEquals(null, userData("locationCode"));
		} finally {
			System.clearProperty("location.city");
		}
	}

	@Test
	public void homePageBannersZonesAndLinksOpenWhatTheyName() throws Exception {
		MainActivity main = start(MainActivity.class);
		ViewPager banners = (ViewPager) main.findViewById(R.id.plaza_pager).findViewById(
				com.lanritor.android.application.support.R.id.adv_pager);
		// The pager shows one page at a time, so each banner's view is created through the adapter
		// and clicked directly.
		assertEquals(3, banners.getAdapter().getCount());
		((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopShow.class.getName(), shop.getComponent().getClassName());
		assertEquals("102", shop.getStringExtra("shopId"));
		((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
		// The second banner opens product 209.
		assertEquals("209", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
		((View) banners.getAdapter().instantiateItem(banners, 2)).performClick();
		Intent html = shadowOf(main).getNextStartedActivity();
		assertEquals(OpenHtml.class.getName(), html.getComponent().getClassName());
		OpenHtml page = start(OpenHtml.class, html);
		// OpenHtml loads exactly the URL passed in the intent.
		assertEquals(html.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.open_html_webview)).getLastLoadedUrl());
		assertTrue(text(page).contains("冬日美丽节"));

		// zone 2 (微整形) holds the hot services 210 and 217, in that order
		Activity detail = click(main, ((GridLayout) main.findViewById(R.id.plaza_zoom2)).getChildAt(1));
		assertEquals(ServiceShow.class, detail.getClass());
		assertTrue(text(detail).contains("双眼皮设计"));
	}

	@Test
	public void activitiesOpenTheirPageWhoseBridgeLeadsWhereItSays() throws Exception {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		ActiveList list = (ActiveList) click(main, main.findViewById(R.id.plaza_activebar));
		// The list shows the same activity title as the home page.
		assertTrue(text(list).contains("晒单有礼\n"));
		ListView rows = (ListView) list.findViewById(R.id.active_list);
		rows.performItemClick(null, 1, 1); // row 0 is the list header
		Active active = (Active) next(list);
		WebView web = (WebView) active.findViewById(R.id.active_web);
		String url = shadowOf(web).getLastLoadedUrl();
		// The activity page is the server's active page with id 3, and the session cookie must be
		// set for that URL.
		assertEquals(server.url() + "active?id=3", url);
		assertTrue(CookieManager.getInstance().getCookie(url).contains("YMSESSION=")); // the page runs in my session
		// The page is fetched directly to check its content.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("评价服务可获优惠券"));
		}

		// URLs of the same server stay in the WebView, so the client returns false. Other URLs are
		// handed to an activity with the URL as its data.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "active?id=4"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/")); // not with the bridge
		assertEquals("https://example.com/", shadowOf(active).getNextStartedActivity().getDataString());
		// Each bridge method starts a screen; the checks read the extras each one passes.
		ActiveProvider bridge = (ActiveProvider) shadowOf(web).getJavascriptInterface("activeProvider");
		bridge.openShop("102");
		assertEquals("102", shadowOf(active).getNextStartedActivity().getStringExtra("shopId"));
		bridge.showUserTicket();
		assertEquals(UserTicket.class.getName(), shadowOf(active).getNextStartedActivity().getComponent().getClassName());
		// Buying with a product JSON and a count of 2 opens SellOrderConfirm. Its requestString
		// holds a line for product 210.
		bridge.buy("{\"id\":210,\"shopId\":102,\"version\":1,\"name\":\"玻尿酸填充\",\"discountPrice\":29800,\"beanDiscountPrice\":29800}", 2);
		Intent buy = shadowOf(active).getNextStartedActivity();
		assertEquals(SellOrderConfirm.class.getName(), buy.getComponent().getClassName());
		assertEquals("210", new JSONArray(buy.getStringExtra("requestString")).getJSONObject(0).getString("productId"));
		bridge.openPayAllot("{\"id\":\"601\"}");
		assertEquals("{\"id\":\"601\"}", shadowOf(active).getNextStartedActivity().getStringExtra("orderInfo"));
		bridge.scan();
		ShadowActivity.IntentForResult scan = shadowOf(active).getNextStartedActivityForResult();
		assertEquals(BinaryCodeCapture.class.getName(), scan.intent.getComponent().getClassName());
		// A scan result of "103" comes back to the page as a getShop call with that id.
		shadowOf(active).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "103"));
		assertEquals("javascript:getShop(\"103\")()", shadowOf(web).getLastLoadedUrl());

		// the ticker itself opens the activities' home page, which links each activity
		Active home = (Active) click(main, main.findViewById(R.id.plaza_active));
		try (InputStream in = new URL(shadowOf((WebView) home.findViewById(R.id.active_web)).getLastLoadedUrl()).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<a href=\"active?id=1\">冬日美丽节</a>"));
		}
	}

	@Test
	public void servicesOfACategorySortFilterAndSearch() throws Exception {
		MainActivity main = start(MainActivity.class);
		Service service = (Service) click(main, main.findViewById(R.id.plaza_service_type_more2));
		// The default sort is by discount price, low to high, within the 微整形 category.
		assertTrue(text(service), text(service).matches("(?s).*微整形\n折扣价从低到高\n玻尿酸填充.*双眼皮设计.*"));

		service.findViewById(R.id.service_sort_condition).performClick();
		ListView sorts = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		sorts.performItemClick(null, 3, 3); // 价格从高到低
		settle();
		// Position 3 in the sort popup reverses the order by price.
		assertTrue(text(service).matches("(?s).*价格从高到低.*双眼皮设计.*玻尿酸填充.*"));

		service.findViewById(R.id.service_class).performClick();
		ShadowActivity.IntentForResult types = shadowOf(service).getNextStartedActivityForResult();
		assertEquals(ShowGoodsType.class.getName(), types.intent.getComponent().getClassName());
		ShowGoodsType picker = start(ShowGoodsType.class, types.intent);
		ListView level1 = (ListView) picker.findViewById(R.id.show_goods_type_fragment_level1);
		level1.performItemClick(level1.getChildAt(2), 2, 2); // 美甲
		GridView level2 = (GridView) picker.findViewById(R.id.show_goods_type_fragment_level2);
		// Choosing 美甲 and then its 全部 entry finishes the picker with that category.
		level2.performItemClick(level2.getChildAt(0), 0, 0); // 全部
		assertTrue(picker.isFinishing());
		shadowOf(service).receiveResult(types.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		assertTrue(text(service).contains("美甲\n"));
		assertTrue(text(service).contains("日式彩绘美甲"));
		assertFalse(text(service).contains("玻尿酸填充"));

		// Starts Search for result, as the view's click handler would.
		service.goSearch(null);
		search(service, "护理");
		String found = text(service);
		// Only names containing the search word remain.
		assertTrue(found, found.contains("水光焕颜护理") && found.contains("手部滋养护理") && !found.contains("日式彩绘美甲"));
	}

	@Test
	public void categoriesPickedInShowGoodsTypeOpenTheirServices() throws Exception {
		MainActivity main = start(MainActivity.class);
		ShowGoodsType types = (ShowGoodsType) click(main, main.findViewById(R.id.plaza_type));
		String shown = text(types);
		// Level 1 lists the five service categories and leaves out 护肤品. Level 2 starts with 全部
		// followed by the first category's subtypes.
		assertTrue(shown, shown.contains("美容\n微整形\n美甲\n美发\n摄影\n") && !shown.contains("护肤品"));
		assertTrue(shown.contains("全部\n面部护理\n身体护理"));

		ListView level1 = (ListView) types.findViewById(R.id.show_goods_type_fragment_level1);
		level1.performItemClick(level1.getChildAt(2), 2, 2);
		GridView level2 = (GridView) types.findViewById(R.id.show_goods_type_fragment_level2);
		settle();
		assertTrue(text(types).contains("全部\n彩绘美甲\n手部护理"));
		// Level 2 entry 2 of 美甲 is 手部护理, which opens Service with typeId 1302.
		level2.performItemClick(level2.getChildAt(2), 2, 2);
		Service service = (Service) next(types);
		assertEquals("1302", service.getIntent().getStringExtra("typeId"));
		String listed = text(service);
		assertTrue(listed, listed.contains("手部护理\n") && listed.contains("手部滋养护理") && !listed.contains("日式彩绘美甲"));
	}
}
