/*
 * Exercises the find tab, which is page 1 of MainActivity's ViewPager. Shops must come nearest
 * first with their distance in metres, and a shop row opens ShopShow with its shopId. Reviews must
 * come ordered by their shop's distance and then newest first, and a review row opens ServiceShow
 * for the reviewed goods. A further test moves the reported latitude while the reviews tab shows
 * and expects the shops list to follow.
 */
package com.dalberel.yunmei.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.Shadow;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J31 shops near me, J32 reviews near me: the find tab, at the location stand-in's 22.543,114.058 in 深圳. */
@Config(qualifiers = "h2000dp")
public class FindTest extends AppTest {

	/**
	 * Settling after the page switch lets the tab's lists load before callers read them.
	 */
	private MainActivity findTab() throws Exception {
		MainActivity main = start(MainActivity.class);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		settle();
		return main;
	}

	@Test
	public void shopsNearMeComeNearestFirstAndOpenTheShop() throws Exception {
		MainActivity main = findTab();
		ListView list = (ListView) main.findViewById(R.id.find_shop_list);
		String shown = texts(list);
		// 102 (~380 m), 105 (~530 m), 104 (~6 km), 103 (~11 km), 101 in 北京 last
		assertTrue(shown, shown.matches("(?s).*丽颜美容院\n美容院\n距离：380米.*唯美婚纱摄影\n婚纱摄影\n距离：530米.*发艺工坊.*纤指美甲.*王记小馆.*"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopShow.class.getName(), shop.getComponent().getClassName());
		assertEquals("102", shop.getStringExtra("shopId"));
	}

	@Test
	public void aFixThatComesWhileReviewsShowRefreshesTheShopsWhenTheirTabOpens() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		settle();
		main.findViewById(R.id.find_tab2).performClick();
		settle();
		// Raising the latitude by 0.01 degree moves the user about 0.01 × 111 km ≈ 1.1 km, so the
		// nearest shop can no longer be 380 m away.
		System.setProperty("location.latitude", "22.553"); // the user has walked about 1 km north
		try {
			((Shadow) app).putFlag(NewFindFragment.class.getName(), true); // the find tab reloads on its next resume
			controller.pause().resume();
			settle();
		} finally {
			// Clearing in finally keeps a failing step from leaving the moved latitude set for
			// later tests in the same JVM.
			System.clearProperty("location.latitude");
		}
		main.findViewById(R.id.find_tab1).performClick();
		settle();
		String shown = texts(main.findViewById(R.id.find_shop_list));
		// The shop must still be listed, but its old 380 m distance must be gone, so the list was
		// reloaded with the new position.
		assertTrue(shown, shown.contains("丽颜美容院") && !shown.contains("距离：380米"));
	}

	@Test
	public void reviewsNearMeComeByTheirShopsDistanceThenNewest() throws Exception {
		// This added review is for shop 105 and carries a 1600000000000 createtime; the pattern
		// below expects it to show first.
		server.state().add("reviews", new JSONObject("{\"productid\":\"215\",\"shopid\":\"105\",\"personid\":\"3\",\"personname\":\"小红\","
				+ "\"portraiturl\":\"\",\"evaluatelevel\":3,\"evaluatecontent\":\"拍得还行\",\"urls\":\"\",\"isreply\":false,\"createtime\":1600000000000}"));
		MainActivity main = findTab();
		main.findViewById(R.id.find_tab2).performClick();
		settle();
		ListView list = (ListView) main.findViewById(R.id.find_discuss_list);
		String shown = texts(list);
		// The closing (?!回复) lookahead requires that the last review shown has no reply line after
		// it.
		assertTrue(shown, shown.matches("(?s).*拍得还行\n.*服务很专业.*回复：谢谢惠顾，欢迎再来！.*按摩手法不错，环境安静。\n(?!回复).*"));
		list.performItemClick(list.getChildAt(3), 3, 3);
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(ServiceShow.class.getName(), goods.getComponent().getClassName());
		assertEquals("202", goods.getStringExtra("id"));
	}
}
