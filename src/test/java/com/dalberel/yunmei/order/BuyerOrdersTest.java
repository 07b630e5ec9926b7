/*
 * Walks user 1 through the service orders from the user centre, checking each step against the
 * server state. It covers the list by state tab, an order's details, and the cancel, refund,
 * confirm receipt, finish and buy-again actions. orders opens the list, open taps an order by id,
 * and tab switches the state tab. edit types a reason into the Editer a button started and hands
 * its result back, while rows and collect turn list rows into text for comparison.
 */
package com.dalberel.yunmei.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.messagecenter.MessageChat;

import org.json.JSONObject;
import org.junit.Test;

import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowToast;

/** J47-J52: the buyer's orders by state, an order's details and the actions on it. */
public class BuyerOrdersTest extends AppTest {

	/** 我的 tab → 服务订单, as user 1 */
	private Activity orders() throws Exception {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		((LinearLayout) main.findViewById(R.id.main_bottom_linearlayout)).getChildAt(3).findViewById(R.id.main_text).performClick();
		settle();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		main.findViewById(R.id.user_center_user_sellorder).performClick();
		return next(main);
	}

	/** Taps the list row of the order and opens its details */
	private Activity open(Activity list, String id) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.user_sell_service_order_manager_list);
		// Rows are matched by the id of the adapter's JSONObject item rather than by screen
		// position.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object row = view.getAdapter().getItem(i);
			if (row instanceof JSONObject && id.equals(((JSONObject) row).optString("id"))) {
				// Only the position matters here, so no row view is passed.
				view.performItemClick(null, i, 0);
				return next(list);
			}
		}
		// The failure message lists every text on the screen, to show what was there.
		throw new AssertionError("no order " + id + " in\n" + texts(list.getWindow().getDecorView()));
	}

	/** The visible texts of every data row of the list (not only those on screen), one row a line */
	public static String rows(ListView view) {
		return rows(view, false);
	}

	/** The same, with headers and footers when all */
	public static String rows(ListView view, boolean all) {
		// getView with no recycled view builds each row afresh, so off-screen rows are read too.
		// Items that are not JSONObject, the headers and footers, are skipped unless all is set.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (all || view.getAdapter().getItem(i) instanceof JSONObject) {
				collect(view.getAdapter().getView(i, null, view), sb);
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * Works depth first, skipping any view that is not VISIBLE together with its children. It
	 * appends each non-empty TextView with a trailing space, which is why expected rows end in a
	 * space before the line break.
	 */
	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				sb.append(((TextView) v).getText()).append(' ');
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** A tab of the order list, and the rows it then shows */
	private String tab(Activity list, int tab) throws Exception {
		list.findViewById(tab).performClick();
		settle();
		return rows((ListView) list.findViewById(R.id.user_sell_service_order_manager_list));
	}

	private JSONObject order(String id) {
		return server.state().get("orders", id);
	}

	/** Gives the screen the result of the Editer it started, after typing text there */
	private void edit(Activity detail, String text) throws Exception {
		Activity editer = next(detail);
		((EditText) editer.findViewById(R.id.edit_content)).setText(text);
		editer.findViewById(R.id.edit_commit).performClick();
		assertTrue(editer.isFinishing());
		// The Editer's result code and data are passed back to the detail screen by hand, keyed by
		// the intent that started it.
		shadowOf(detail).receiveResult(editer.getIntent(), shadowOf(editer).getResultCode(), shadowOf(editer).getResultIntent());
		settle();
	}

	@Test
	public void ordersByStateAndDetailsWithContact() throws Exception {
		Activity list = orders();
		ListView view = (ListView) list.findViewById(R.id.user_sell_service_order_manager_list);
		String all = rows(view);
		// Nine orders for user 1 across all states.
		assertEquals(9, all.split("\n").length);
		assertTrue(all, all.startsWith("商户名称：王记小馆 未支付 YM2023000601 ¥38元 3800金豆 \n商户名称：王记小馆 待发货 YM2023000602"));
		assertTrue(all, all.contains("商户名称：丽颜美容院 完成 YM2023000608 ¥68元 6800金豆"));
		assertEquals("商户名称：王记小馆 未支付 YM2023000601 ¥38元 3800金豆 \n", tab(list, R.id.user_sell_service_order_manager_order_sell_pay));
		assertEquals("商户名称：王记小馆 完成 YM2023000605 ¥38元 3800金豆 \n商户名称：丽颜美容院 完成 YM2023000608 ¥68元 6800金豆 \n",
				tab(list, R.id.user_sell_service_order_manager_order_sell_finish));
		assertEquals("商户名称：王记小馆 作废 YM2023000606 ¥98元 9800金豆 \n", tab(list, R.id.user_sell_service_order_manager_order_sell_cancel));

		tab(list, R.id.user_sell_service_order_manager_order_sell_all);
		Activity detail = open(list, "603");
		String shown = rows((ListView) detail.findViewById(R.id.order_info_listview), true);
		// Each text must appear somewhere in the detail list, headers and footers included.
		for (String text : new String[] { "待收货", "YM2023000603", "收货人：小明", "联系电话：13800000001", "广东省，深圳市，福田区，福华路100号，邮政编码：518000",
				"王记小馆", "补水面膜套装", "商品总数：1", "订单金额：¥48元 4800金豆", "物流信息：顺丰速运SF1234567890", "退货", "确认收货" }) {
			assertTrue(text + " in\n" + shown, shown.contains(text));
		}
		detail.findViewById(R.id.order_confirm_and_info_head_translate).performClick();
		// The contact button opens the chat with shop 101 as the other side, along with its logo
		// and type 1.
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("101", chat.getStringExtra("anotherId"));
		assertEquals("shop101_logo.png", chat.getStringExtra("anotherUrl"));
		assertEquals(1, chat.getIntExtra("type", 0));
	}

	@Test
	public void cancelAnUnpaidOrderAndRefundAPaidOne() throws Exception {
		Activity list = orders();
		Activity detail = open(list, "601");
		detail.findViewById(R.id.user_sell_order_info_foot_cancle).performClick();
		edit(detail, "买错了");
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// Cancelling sets state 6 and keeps the typed reason on the order.
		assertEquals(6, order("601").optInt("state"));
		assertEquals("买错了", order("601").optString("reason"));
		// The unpaid tab is now empty, and the order moves to the cancelled tab.
		assertEquals("", tab(list, R.id.user_sell_service_order_manager_order_sell_pay));
		assertTrue(tab(list, R.id.user_sell_service_order_manager_order_sell_cancel).startsWith("商户名称：王记小馆 作废 YM2023000601"));

		tab(list, R.id.user_sell_service_order_manager_order_sell_all);
		detail = open(list, "602");
		detail.findViewById(R.id.user_sell_order_info_foot_returngoldbean).performClick();
		edit(detail, "不想等了");
		assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
		assertEquals(6, order("602").optInt("state"));
		// Refunding moves 4800 beans back: the user's 5000 rises to 9800 and the shop's 42400
		// falls to 37600, with a type 8 record of the amount.
		assertEquals(5000 + 4800, server.state().get("users", "1").optInt("beanFee"));
		assertEquals(42400 - 4800, server.state().get("shops", "101").optInt("beanFee"));
		JSONObject record = server.state().find("beanRecords", "note", "订单退款YM2023000602");
		assertEquals(8, record.optInt("objectType"));
		assertEquals(4800, record.optInt("amount"));
	}

	@Test
	public void confirmReceiptFinishAndBuyAgain() throws Exception {
		Activity list = orders();
		Activity detail = open(list, "603");
		detail.findViewById(R.id.user_sell_order_info_foot_get).performClick();
		settle();
		assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// Confirming receipt sets state 4.
		assertEquals(4, order("603").optInt("state"));
		// Resuming the list by hand makes it show the new state.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		settle();
		assertTrue(rows((ListView) list.findViewById(R.id.user_sell_service_order_manager_list)).contains("待评价 YM2023000603"));

		detail = open(list, "603");
		detail.findViewById(R.id.user_sell_order_info_foot_finish).performClick();
		settle();
		assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());
		// Finishing sets state 5 and lists the order under the finished tab.
		assertEquals(5, order("603").optInt("state"));
		assertTrue(tab(list, R.id.user_sell_service_order_manager_order_sell_finish).startsWith("商户名称：王记小馆 完成 YM2023000603"));

		// The goods price is changed before rebuying, to show that the new order takes the current
		// price.
		server.state().get("goods", "203").put("discountPrice", 4500);
		detail = open(list, "603");
		detail.findViewById(R.id.user_sell_order_info_foot_rebuy).performClick();
		settle();
		assertEquals("已生成新订单，请在订单中支付", ShadowToast.getTextOfLatestToast());
		// The new order is stored as 611 in state 0, with the 4500 price, the same address line
		// and the same product.
		JSONObject again = order("611");
		assertEquals(0, again.optInt("state"));
		assertEquals(4500, again.optInt("saleamt"));
		assertEquals("福华路100号", again.optString("detail"));
		assertEquals("203", again.getJSONArray("children").getJSONObject(0).optString("productid"));
		String unpaid = tab(list, R.id.user_sell_service_order_manager_order_sell_pay);
		// A saleamt of 4500 shows as ¥45元 and 4500 beans, and the new order is listed above order
		// 601.
		assertTrue(unpaid, unpaid.startsWith("商户名称：王记小馆 未支付 " + again.optString("no") + " ¥45元 4500金豆 \n商户名称：王记小馆 未支付 YM2023000601"));
	}
}
