/*
 * Exercises PayAllot, the screen that pays one order, against the test server. Helpers create
 * orders through the server's createSellOrder call, open PayAllot on an order's JSON, and pay with
 * beans through the pay-password dialog. Another helper hands back a coupon as ChooseTicket would.
 * Tests check the final amount shown, the toasts, and the server afterwards: order state, paytype
 * and payamount, bean balances, coupons left, and identity and password records. A paid order ends
 * at state 5, and each refused attempt leaves it at 0.
 */
package com.dalberel.yunmei.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.order.OrderPreparePay;
import com.dalberel.yunmei.order.UserSellServiceOrderManager;
import com.dalberel.yunmei.usercenter.user.usermanage.PersonalConfirm;
import com.dalberel.yunmei.usercenter.userplus.PayPassword;
import com.lanritor.android.application.support.model.Communication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J42 paying with beans or money, J43 coupons, J44 identity before insurance (and J45 from the pay screen). */
public class PayAllotTest extends AppTest {

	/** Orders made through the server for the logged-in user: lines "productId×num", self-pickup service orders. */
	private JSONArray order(String... lines) throws Exception {
		// Each argument such as "209×2" becomes one line {productId 209, productNum 2,
		// productPrice 1}. An argument without the × sign leaves p[1] out of bounds, and the count
		// must parse as an int.
		JSONArray json = new JSONArray();
		for (String l : lines) {
			String[] p = l.split("×");
			json.put(new JSONObject().put("productId", p[0]).put("productNum", Integer.parseInt(p[1])).put("productPrice", 1));
		}
		Communication c = communication("createSellOrder");
		c.putValue("orderType", "1");
		c.putValue("receiveType", "1");
		c.putValue("json", json.toString());
		// The server answers with the created orders under "data"; callers take element 0.
		return run(c).getResultData().getJSONArray("data");
	}

	private ActivityController<PayAllot> payAllot(JSONObject order) throws Exception {
		// setup() runs create, start and resume; settle() then lets the screen's loading requests
		// finish. The controller is returned so a test can pause and resume the same screen.
		ActivityController<PayAllot> c = Robolectric.buildActivity(PayAllot.class,
				new Intent(app, PayAllot.class).putExtra("orderInfo", order.toString())).setup();
		settle();
		return c;
	}

	private void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
	}

	private void payWithBeans(PayAllot pay, String password) throws Exception {
		click(pay, R.id.pay_allot_beancost);
		click(pay, R.id.pay_allot_yes);
		// The password dialog is taken as the latest one shown, so the confirm click must open it;
		// if confirm starts another screen instead, this dialog is stale or null.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.paypassword_dialog_input)).setText(password);
		d.findViewById(R.id.paypassword_dialog_yes).performClick();
		settle();
	}

	/** PayAllot gets this coupon back from ChooseTicket */
	private void chosen(PayAllot pay, JSONObject ticket) throws Exception {
		click(pay, R.id.pay_allot_usetickrt_flag);
		click(pay, R.id.pay_allot_chooseticket);
		// ChooseTicket is never shown: its request intent is taken from the queue, and the given
		// ticket is sent back in a one-element ticketInfos array under ChooseTicket's response
		// code.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, ChooseTicket.chooseTicketrResponse,
				new Intent().putExtra("ticketInfos", new JSONArray().put(ticket).toString()));
		settle();
	}

	private JSONObject user(String id) {
		return server.state().get("users", id);
	}

	@Test
	public void beansPayTheOrderPickedFromTheOrdersToPay() throws Exception {
		login("13800000001", "123456");
		// This is the server's own row object, so later reads of state and paytype see the
		// server's changes without fetching the row again.
		JSONObject order = server.state().get("orders", "601");
		OrderPreparePay list = start(OrderPreparePay.class, new Intent(app, OrderPreparePay.class)
				.putExtra("orderInfos", new JSONArray().put(order).toString()));
		ListView rows = (ListView) list.findViewById(R.id.order_prepare_pay_list);
		// The click uses row 1's own child view, as a tap would. PayAllot is then started from the
		// intent the list sent for result, so the result can be routed back to the list later.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		ShadowActivity.IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
		PayAllot pay = start(PayAllot.class, sent.intent);
		assertTrue(texts(pay.getWindow().getDecorView()).contains("最终支付：3800金豆"));

		click(pay, R.id.pay_allot_yes);
		// Confirming before a pay method is chosen only shows a toast.
		assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
		payWithBeans(pay, "111111");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the order unpaid at state 0.
		assertEquals(0, order.getInt("state"));

		payWithBeans(pay, "654321");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// State 5, paytype 1 and payamount 3800 after paying. User 1's beans fall from 5000 to
		// 1200, and shop 101 gains the same 3800 on top of its 42400.
		assertEquals("5 1 3800", order.getInt("state") + " " + order.getInt("paytype") + " " + order.getInt("payamount"));
		assertEquals(1200, user("1").getInt("beanFee"));
		assertEquals(42400 + 3800, server.state().get("shops", "101").getInt("beanFee"));
		JSONObject card = server.state().find("userServices", "orderId", "601");
		// Paying creates the user's service card for order 601 with 3 uses, none spent yet.
		assertEquals("3 3", card.getInt("totalnum") + " " + card.getInt("remainnum"));
		assertTrue(pay.isFinishing());

		// The pay screen's result code, passed back to the list, makes it open the service-order
		// manager.
		shadowOf(list).receiveResult(sent.intent, shadowOf(pay).getResultCode(), null);
		settle();
		assertEquals(UserSellServiceOrderManager.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moneyPaymentsNeverPayTheOrder() throws Exception {
		login("13800000001", "123456");
		JSONObject order = server.state().get("orders", "601");
		PayAllot pay = payAllot(order).get();
		click(pay, R.id.pay_allot_moneycost);
		click(pay, R.id.pay_allot_yes);
		ShadowActivity.IntentForResult sent = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(PayChoose.payRequest, sent.requestCode);
		// The bill carries the order number, the price as 38.0 and the same amount in fen as
		// 3800.0.
		assertEquals("YM2023000601 38.0 3800.0", sent.intent.getStringExtra("billId") + " " + sent.intent.getStringExtra("price") + " "
				+ sent.intent.getStringExtra("priceOfFen"));
		PayChoose choose = start(PayChoose.class, sent.intent);

		// Toasts are reset so the wait below stops only on a new toast, because the first channel
		// answers asynchronously.
		ShadowToast.reset();
		click(choose, R.id.pay_choose_zhifubao);
		idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		click(choose, R.id.pay_choose_weixin);
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(choose.isFinishing());
		assertFalse(choose.findViewById(R.id.pay_choose_text).isShown()); // no test button that answers 支付成功 without paying
		// Nothing changed: the order is still unpaid with paytype -1, and user 1 keeps 5000 beans.
		assertEquals("0 -1 5000", order.getInt("state") + " " + order.getInt("paytype") + " " + user("1").getInt("beanFee"));
	}

	@Test
	public void aChosenCouponLowersWhatTheServerTakes() throws Exception {
		login("13800000001", "123456");
		// A balance of 20000 beans makes sure the balance never decides these outcomes.
		user("1").put("beanFee", 20000);
		JSONObject order = order("209×2").getJSONObject(0);
		PayAllot pay = payAllot(order).get();
		click(pay, R.id.pay_allot_usetickrt_flag);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_allot_chooseticket).getVisibility());
		click(pay, R.id.pay_allot_chooseticket);
		ShadowActivity.IntentForResult sent = shadowOf(pay).getNextStartedActivityForResult();
		ChooseTicket choose = start(ChooseTicket.class, sent.intent);
		ListView list = (ListView) choose.findViewById(R.id.user_ticket_listview);
		String shown = texts(list);
		// The chooser lists only coupons matching the order's product, with the order's quantity
		// of 2.
		assertTrue(shown, shown.contains("水光焕颜护理") && shown.contains("数量：2") && !shown.contains("深层清洁面部护理"));
		click(choose, R.id.user_ticket_commit);
		assertEquals("请选择优惠券！", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).performClick();
		click(choose, R.id.user_ticket_commit);
		shadowOf(pay).receiveResult(sent.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		settle();
		// The coupon from row 1 lowers the final amount to 12600 beans.
		assertTrue(texts(pay.getWindow().getDecorView()).contains("最终支付：12600金豆"));

		payWithBeans(pay, "654321");
		order = server.state().get("orders", order.getString("id"));
		assertEquals("12600 302 5", order.getInt("payamount") + " " + order.getString("ticketIds") + " " + order.getInt("state"));
		assertEquals(20000 - 12600, user("1").getInt("beanFee"));
		// Coupon 302 is recorded on the order, and userTickets row 2 ends at quantity 1.
		assertEquals(1, server.state().get("userTickets", "2").getInt("quantity"));
	}

	@Test
	public void checkTicketTakesOffTheCouponAndKeepsTheLinesWithout() throws Exception {
		login("13800000001", "123456");
		user("1").put("beanFee", 20000);
		JSONObject order = order("201×1", "202×1").getJSONObject(0);
		PayAllot pay = payAllot(order).get();
		// Ticket 301 applies to product 201 with amount 5 and limit 30. The screen takes 500 off
		// the 3800 line, and that line reaches the limit of 30 but not 50.
		JSONObject ticket = new JSONObject().put("ticketId", 301).put("productId", "201").put("amount", 5).put("amountLimit", 30);
		chosen(pay, ticket);
		// 3800 + 9800 - 500: the line without a coupon still counts
		assertTrue(texts(pay.getWindow().getDecorView()).contains("最终支付：13100金豆"));
		payWithBeans(pay, "654321");
		order = server.state().get("orders", order.getString("id"));
		assertEquals("13100 5", order.getInt("payamount") + " " + order.getInt("state"));
		// The coupon is used up by the payment and is set back to 1 so the next orders can use it
		// again.
		assertEquals(0, server.state().get("userTickets", "1").getInt("quantity"));
		server.state().get("userTickets", "1").put("quantity", 1);
		// the coupon's line may come after one without a coupon
		pay = payAllot(order("202×1", "201×1").getJSONObject(0)).get();
		chosen(pay, ticket);
		assertTrue(texts(pay.getWindow().getDecorView()).contains("最终支付：13100金豆"));

		// a coupon whose threshold the line does not reach is refused by the screen and by the server
		order = order("201×1").getJSONObject(0);
		pay = payAllot(order).get();
		ticket.put("amountLimit", 50);
		chosen(pay, ticket);
		assertEquals("不满足条件，该优惠券不能使用", ShadowToast.getTextOfLatestToast());
		// The server's own ticket row is raised to the same limit of 50, so a direct sellOrderPay
		// call is refused on the server side as well.
		server.state().get("tickets", "301").put("amountLimit", 50);
		Communication c = communication("sellOrderPay");
		c.putValue("orderId", order.getString("id"));
		c.putValue("ticketIds", "301");
		// The server expects the pay password as its MD5 digest, as State.md5 computes it.
		c.putValue("paymentPassword", State.md5("654321"));
		assertEquals("优惠券不可用", run(c).getResultData().optString("message"));
		server.state().get("tickets", "301").put("amountLimit", 30);
		// The limit is back to 30, yet the same coupon listed twice is still refused, and the
		// order stays unpaid.
		c.putValue("ticketIds", "301,301");
		assertEquals("优惠券不可用", run(c).getResultData().optString("message"));
		assertEquals(0, server.state().get("orders", order.getString("id")).getInt("state"));
		c.putValue("ticketIds", "301");
		assertEquals("支付成功", run(c).getResultData().optString("message"));
		// A single listed coupon pays: 3800 - 500 = 3300.
		assertEquals(3800 - 500, server.state().get("orders", order.getString("id")).getInt("payamount"));
	}

	@Test
	public void identityIsAskedBeforeInsuredPaymentAndPayAllotReloadsAfterIt() throws Exception {
		// User 3 starts with no identity record and no pay password.
		login("13800000003", "123456");
		JSONObject order = order("209×1").getJSONObject(0);
		ActivityController<PayAllot> controller = payAllot(order);
		PayAllot pay = controller.get();
		click(pay, R.id.pay_allot_beancost);
		click(pay, R.id.pay_allot_yes);
		assertEquals("请先完善个人身份信息！", ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(pay).getNextStartedActivity();
		// The identity screen is started in create mode.
		assertTrue(intent.getBooleanExtra("isCreate", false));
		// Pausing now lets the later resume trigger the reload that makes PayAllot see the new
		// identity record.
		controller.pause();
		PersonalConfirm confirm = start(PersonalConfirm.class, intent);
		((EditText) confirm.findViewById(R.id.personal_confirm_cardname)).setText("李小红");
		((EditText) confirm.findViewById(R.id.personal_confirm_cardnum)).setText("44030119950101002X");
		((EditText) confirm.findViewById(R.id.personal_confirm_phone)).setText("13800000003");
		click(confirm, R.id.personal_confirm_commit);
		assertTrue(confirm.isFinishing());
		JSONObject saved = server.state().find("userConfirms", "personId", "3");
		assertEquals("李小红 44030119950101002X", saved.getString("name") + " " + saved.getString("cardNum"));
		// the user centre's entry shows what is on record
		String shown = texts(start(PersonalConfirm.class).findViewById(R.id.personal_confirm_show_root));
		assertTrue(shown, shown.contains("李小红") && shown.contains("13800000003"));

		controller.resume();
		settle();
		click(pay, R.id.pay_allot_yes);
		// confirmed now; with no pay password yet the screen sends the user to set one (J45)
		intent = shadowOf(pay).getNextStartedActivity();
		assertEquals(PayPassword.class.getName(), intent.getComponent().getClassName());
		PayPassword set = start(PayPassword.class, intent);
		// With no password on record, the old-password row is hidden.
		assertEquals(View.GONE, set.findViewById(R.id.old_pass_word_layout).getVisibility());
		((EditText) set.findViewById(R.id.new_pass_word)).setText("123123");
		((EditText) set.findViewById(R.id.new_pass_word_again)).setText("123123");
		click(set, R.id.change_pass_word);
		// The new password is stored as its MD5 digest.
		assertEquals(State.md5("123123"), user("3").getString("paymentPassword"));
		assertTrue(set.isFinishing());
		payWithBeans(pay, "123123");
		// User 3's beans do not cover the order, so it stays at state 0.
		assertEquals("金豆余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.state().get("orders", order.getString("id")).getInt("state"));
	}
}
