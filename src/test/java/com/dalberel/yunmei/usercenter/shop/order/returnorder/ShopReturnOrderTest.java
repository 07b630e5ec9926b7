/*
 * Drives the shop's return-request screens: filtering the list to unhandled requests, refusing one
 * with a reason and confirming receipt of returned goods. Before the screens open, request 802 is
 * moved to state 3 with courier details, so it appears under the receive filter and not among the
 * unhandled ones. The refusal screen opened first stays open while the receive list is checked,
 * and it is completed afterwards, before the receipt is confirmed.
 */
package com.dalberel.yunmei.usercenter.shop.order.returnorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J97 customers' return requests: the list by state, refusing one, receiving the goods back (a tall screen shows the whole detail). */
@Config(qualifiers = "h1600dp")
public class ShopReturnOrderTest extends ShopTest {

	@Test
	public void aReturnIsRefusedWithAReasonAndAnotherReceived() throws Exception {
		row("returnOrders", "802").put("state", 3).put("expressname", "圆通").put("waybillno", "YT88");
		Activity returns = open(shopView(), R.id.user_center_shop_returnorder);
		returns.findViewById(R.id.shop_return_order_manager_order_return_do).performClick();
		settle();
		String shown = texts(returns.getWindow().getDecorView());
		// Passing the shown text as the message prints the screen on failure; 802 must be missing
		// from the unhandled filter.
		assertTrue(shown, shown.contains("TH2023000801") && shown.contains("未处理") && !shown.contains("TH2023000802"));
		Activity refuse = row(returns, R.id.shop_return_order_manager_list, 0);
		shown = texts(refuse.getWindow().getDecorView());
		assertTrue(shown, shown.contains("七天无理由") && shown.contains("补水面膜套装"));
		refuse.findViewById(R.id.shop_return_order_info_foot_disagree).performClick();
		refuse.findViewById(R.id.shop_return_order_info_foot_notagree_ensure).performClick();
		// An empty reason is rejected with a toast before anything is sent.
		assertEquals("请输入理由", ShadowToast.getTextOfLatestToast());

		returns.findViewById(R.id.shop_return_order_manager_order_return_get).performClick();
		settle();
		Activity receive = row(returns, R.id.shop_return_order_manager_list, 0);
		// The courier name and waybill number are shown joined with no space between them.
		assertTrue(texts(receive.getWindow().getDecorView()).contains("物流信息：圆通YT88"));
		assertEquals(View.VISIBLE, receive.findViewById(R.id.shop_return_order_info_foot_three).getVisibility());
		receive.findViewById(R.id.shop_return_order_info_foot_three).performClick();
		Intent third = shadowOf(receive).getNextStartedActivity();
		// The third-party action starts a screen carrying order 802 with the sponsor set to shop.
		assertEquals("802 shop", third.getStringExtra("orderId") + " " + third.getStringExtra("sponsor"));

		((EditText) refuse.findViewById(R.id.shop_return_order_info_foot_notagree_cause)).setText("商品已拆封，不影响二次销售的除外");
		refuse.findViewById(R.id.shop_return_order_info_foot_notagree_ensure).performClick();
		settle();
		JSONObject r = row("returnOrders", "801");
		// Refusing sets request 801 to state 1 and stores the typed reason.
		assertEquals("1 商品已拆封，不影响二次销售的除外", r.optInt("state") + " " + r.optString("disagreereason"));
		receive = row(returns, R.id.shop_return_order_manager_list, 0);
		receive.findViewById(R.id.shop_return_order_info_foot_get).performClick();
		settle();
		// Confirming receipt sets request 802 to state 6, and user 1's beanFee then reads 9800.
		assertEquals("6 9800", row("returnOrders", "802").optInt("state") + " " + row("users", "1").optInt("beanFee"));
	}
}
