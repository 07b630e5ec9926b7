/*
 * Checks the shop's sales statistics by customer and by product against four paid orders. Their
 * pay times are moved to now so they fall in the current day and year. The minus button steps to
 * the previous period, which must total zero. Each assertion passes the whole screen text as its
 * message.
 */
package com.dalberel.yunmei.usercenter.shop.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;
import com.dalberel.yunmei.main.MainActivity;

import org.junit.Test;

/** J99 sales statistics by customer and by product, per day, month and year, summed by the server from the paid orders. */
public class StatisticTest extends ShopTest {

	@Test
	public void salesAreSummedByCustomerAndByProductForThePeriodShown() throws Exception {
		long now = System.currentTimeMillis();
		for (String id : new String[] { "602", "604", "609", "606" }) {
			row("orders", id).put("paytime", now);
		}
		MainActivity main = shopView();
		Activity byUser = open(open(main, R.id.user_center_shop_statistics), R.id.statistic_user_by_day_layout);
		String shown = texts(byUser.getWindow().getDecorView());
		// 242 is the two customers' totals added, 98 and 144.
		assertTrue(shown, shown.contains("总金额：242云币"));
		assertTrue(shown, shown.indexOf("用户名：小红\n购买数量：1\n总价值：98云币") < shown.indexOf("用户名：小明\n购买数量：3\n总价值：144云币"));
		// Sorting by price puts the 144-coin customer ahead of the 98-coin one, the reverse of the
		// order first shown.
		byUser.findViewById(R.id.user_statistic_price).performClick();
		settle();
		shown = texts(byUser.getWindow().getDecorView());
		assertTrue(shown, shown.indexOf("小明") < shown.indexOf("小红"));
		byUser.findViewById(R.id.user_statistic_minus).performClick();
		settle();
		shown = texts(byUser.getWindow().getDecorView());
		assertTrue(shown, shown.contains("总金额：0云币") && !shown.contains("小明"));

		Activity byGoods = open(open(main, R.id.user_center_shop_statistics), R.id.statistic_goods_by_year_layout);
		shown = texts(byGoods.getWindow().getDecorView());
		assertTrue(shown, shown.contains("补水面膜套装") && shown.contains("全身精油SPA") && shown.contains("总金额：242云币"));
		byGoods.findViewById(R.id.goods_statistic_minus).performClick();
		settle();
		assertTrue(texts(byGoods.getWindow().getDecorView()).contains("总金额：0云币"));
	}
}
