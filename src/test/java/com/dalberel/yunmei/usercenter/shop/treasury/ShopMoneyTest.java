/*
 * Covers the shop's money screens and the server rules behind them, reading results from the shop
 * row, cloudRecords, settlements and bills. UI tests open a screen from shopView and compare list
 * contents as text built by rows(), which renders each adapter row and joins its TextView texts.
 * Every settlement shown charges a 1% fee: 500 gives 5 and 495, and 200 gives 2 and 198. The last
 * test sends requests by name, checks that refusals leave balances alone, then moves the balance
 * and checks the sums.
 */
package com.dalberel.yunmei.usercenter.shop.treasury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.usercenter.shop.ShopTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J82-J88: the cloud-coin treasury, records, bank account, settlement, advert quota. */
public class ShopMoneyTest extends ShopTest {

	private static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of each row a list shows, one row a line. */
	private static String rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		// A list with header or footer views hands out a wrapper; unwrapping it counts only data
		// rows, so headers never appear in the output.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with no recycled view builds each row fresh, so rows off screen are rendered
			// too.
			sb.append(all(adapter.getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Flattens a view to its TextView texts in depth-first order, each followed by a space, so a
	 * row with texts A and B becomes "A B "; views that are neither text nor groups add nothing.
	 */
	private static String all(android.view.View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(all(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Clicks the list's first row (after its header). */
	private Activity openFirstRow(Activity a, int listId) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		// Position 1 is taken on the list's own adapter, where the header is position 0.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		settle();
		return next(a);
	}

	@Test
	public void j82TreasuryAndBuyingCoinsEndsNotPaid() throws Exception {
		shopView("13800000002");
		Activity treasury = open(main, R.id.user_center_shop_buybean);
		assertTrue(screen(treasury).contains("金豆\n42400\n云币\n10000"));
		Activity buy = open(treasury, R.id.my_treasury_cloudhas_layout);
		Activity pay = open(buy, R.id.buy_cloud_1);
		// The pay screen carries the bill number; the bill row has purpose 1, shop 101, amount
		// 1000 and state 0.
		JSONObject bill = server.state().find("bills", "no", pay.getIntent().getStringExtra("billId"));
		assertEquals("1 101 1000 0", bill.get("purpose") + " " + bill.get("shopId") + " " + bill.get("amount") + " " + bill.get("state"));

		pay.findViewById(R.id.pay_choose_zhifubao).performClick();
		// idleUntil keeps running queued work until the failure toast appears, rather than a
		// single settle().
		idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// A failed payment leaves the pay screen open and neither credits coins nor changes the
		// bill's state.
		assertTrue(!pay.isFinishing());
		assertEquals(10000, shop("101").getInt("goldFee"));
		assertEquals(0, bill.getInt("state"));
	}

	@Test
	public void j83IncomeAndSpendingRecords() throws Exception {
		shopView("13800000002");
		Activity records = open(main, R.id.user_center_shop_tradeinfo);
		assertTrue(screen(records).contains("收入的金豆：42400\n支出的金豆：0\n收入的云币：12000\n支出的云币：2000"));

		Activity income = open(records, R.id.shop_get_cost_cloudget);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The expected date is formatted from the stored time rather than written out, so it
		// follows the device's time zone as the screen does.
		assertEquals("充值云币 " + day.format(new Date(1700172800000L)) + " 12000云币 \n", rows(income, R.id.get_cloud_listview));
		// The detail list shows the full time to the second, unlike the day-only summary row.
		Activity detail = openFirstRow(income, R.id.get_cloud_listview);
		assertEquals("充值云币 12000云币 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700172800000L)) + " \n",
				rows(detail, R.id.get_and_cost_list));

		Activity spending = open(records, R.id.shop_get_cost_cloudcost);
		spending.findViewById(R.id.cost_cloud_by_mon).performClick();
		settle();
		// By month, and again on the exchange tab, the spending list shows one row with its month
		// and total.
		assertEquals("购买标准广告 2023-11 500云币 \n", rows(spending, R.id.cost_cloud_listview));
		spending.findViewById(R.id.cost_cloud_exchange).performClick();
		settle();
		assertEquals("结算兑换 2023-12 1000云币 \n", rows(spending, R.id.cost_cloud_listview));
	}

	@Test
	public void j84AddAndEditTheBankAccount() throws Exception {
		shopView("13800000004");
		Activity settle = open(main, R.id.user_center_shop_settleaccounts);
		Activity account = open(settle, R.id.settle_account_layout);
		type(account, R.id.bank_account_name, "李丽");
		type(account, R.id.bank_account_account, "6222020000000000102");
		type(account, R.id.bank_account_createbank, "招商银行深圳福田支行");
		account.findViewById(R.id.bank_account_commit).performClick();
		settle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		JSONObject row = server.state().find("bankAccounts", "shopId", "102");
		assertEquals("李丽 6222020000000000102", row.get("payee") + " " + row.get("account"));

		account = open(settle, R.id.settle_account_layout);
		assertTrue(screen(account).contains("招商银行深圳福田支行"));
		Activity editer = open(account, R.id.bank_account_show_name_layout);
		type(editer, R.id.edit_content, "李丽丽");
		editer.findViewById(R.id.edit_commit).performClick();
		settle();
		back(account, editer);
		assertEquals("李丽丽", ((TextView) account.findViewById(R.id.bank_account_name_t)).getText().toString());
		// A single bankAccounts row for shop 102, and the new payee in that same row object, show
		// that the edit updated the account instead of adding one.
		assertEquals("李丽丽 1", row.get("payee") + " " + server.state().findAll("bankAccounts", "shopId", "102").size());
	}

	@Test
	public void j85ExchangeCoinsForCash() throws Exception {
		shopView("13800000002");
		Activity exchange = open(open(main, R.id.user_center_shop_settleaccounts), R.id.settle_exchange_layout);
		assertTrue(screen(exchange).contains("中国银行北京东城支行"));
		assertTrue(screen(exchange).contains("10000"));
		type(exchange, R.id.exchange_bean_num, "500");
		exchange.findViewById(R.id.exchange_bean_commit).performClick();
		payPassword("654321");

		assertTrue(exchange.isFinishing());
		// A 500-coin exchange at the 1% fee costs 5 and leaves 495 for the bank.
		assertEquals("兑换500云币，手续费5元，495元将汇入中国银行北京东城支行", ShadowToast.getTextOfLatestToast());
		JSONObject shop = shop("101");
		// goldFee drops from 10000 to 9500, and goldOutTotal rises by 500 to 2500.
		assertEquals("9500 2500", shop.get("goldFee") + " " + shop.get("goldOutTotal"));
		List<JSONObject> settlements = server.state().findAll("settlements", "shopId", "101");
		JSONObject s = settlements.get(settlements.size() - 1);
		assertEquals("500 495 5 1", s.get("goldAmount") + " " + s.get("payamount") + " " + s.get("charges") + " " + s.get("bankAccountId"));
		List<JSONObject> cloud = server.state().findAll("cloudRecords", "shopId", "101");
		assertEquals("12 -500", cloud.get(cloud.size() - 1).get("objectType") + " " + cloud.get(cloud.size() - 1).get("amount"));
	}

	@Test
	public void j86SettlementRecordsNewestFirst() throws Exception {
		shopView("13800000002");
		// A settlement of 200 is made before the screen opens, so it must be listed above the
		// older 1000 one; amounts above 999 show a thousands separator.
		answer(communication("settleAccounts"), "goldAmount", "200", "paymentPassword", State.md5("654321"));
		Activity recorder = open(open(main, R.id.user_center_shop_settleaccounts), R.id.settle_recorder_layout);
		assertEquals("金额：¥198 手续费：¥2 合计：¥200 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " \n"
				+ "金额：¥990 手续费：¥10 合计：¥1,000 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1702505600000L)) + " \n",
				rows(recorder, R.id.settle_record_listview));
	}

	@Test
	public void j87BuyAdvertQuota() throws Exception {
		shopView("13800000002");
		Activity statistics = open(main, R.id.user_center_shop_buyadv);
		assertTrue(screen(statistics).contains("标准广告\n100\n精准广告\n50\n关注广告\n50\n优惠券广告\n100"));
		Activity buy = open(statistics, R.id.adv_statistics_normal_layout);
		assertTrue(screen(buy).contains("标准广告每条：1.0云币\n可用云币：10000"));
		type(buy, R.id.buy_adv_num, "30");
		// The cost updates as the count is typed: 30 at 1.0 each is 30.0.
		assertTrue(screen(buy).contains("支付费用：30.0云币"));
		buy.findViewById(R.id.buy_adv_commit).performClick();
		payPassword("654321");
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertTrue(buy.isFinishing());
		JSONObject shop = shop("101");
		// The quota 100 plus 30 is 130, the balance 10000 less 30 is 9970, and spending 2000 plus
		// 30 is 2030.
		assertEquals("130 9970 2030", shop.get("ordinaryNum") + " " + shop.get("goldFee") + " " + shop.get("goldOutTotal"));
		List<JSONObject> cloud = server.state().findAll("cloudRecords", "shopId", "101");
		JSONObject r = cloud.get(cloud.size() - 1);
		assertEquals("2 1 30 -30 购买标准广告30条", r.get("objectType") + " " + r.get("consumeType") + " " + r.get("num") + " " + r.get("amount") + " " + r.get("note"));
	}

	@Test
	public void j88AdvertPurchaseRecords() throws Exception {
		shopView("13800000002");
		Activity record = open(main, R.id.user_center_shop_buyadvrecorder);
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Each row shows the note, the count, the coin price and the time; the ticket tab switches
		// to coupon advert purchases.
		assertEquals("购买标准广告500条 500条  500云币 " + time.format(new Date(1700259200000L)) + " \n", rows(record, R.id.shop_buy_adv_record_listview));
		record.findViewById(R.id.shop_buy_adv_record_ticket).performClick();
		settle();
		assertEquals("购买优惠券广告200条 200条  200云币 " + time.format(new Date(1700345600000L)) + " \n", rows(record, R.id.shop_buy_adv_record_listview));
	}

	/** The rules settling and buying rest on: pay password, bank account, balance, amounts in cents, monthly sums. */
	@Test
	public void moneyRulesCheckAndMoveTheBalance() throws Exception {
		login("13800000002", "123456");
		String pw = State.md5("654321");
		assertEquals("支付密码错误", answer(communication("settleAccounts"), "goldAmount", "100", "paymentPassword", State.md5("111111")));
		// 10000.01 is one cent above the 10000 balance, so amounts are compared to the cent.
		assertEquals("云币余额不足", answer(communication("settleAccounts"), "goldAmount", "10000.01", "paymentPassword", pw));
		assertEquals("请输入正确的数量", answer(communication("settleAccounts"), "goldAmount", "-5", "paymentPassword", pw));
		// At 1 coin per standard advert, 10001 costs more than the balance.
		assertEquals("云币余额不足", answer(communication("shopBuyAdv"), "advertNum", "10001", "advertType", "0", "paymentPassword", pw));
		assertEquals("数量必须为正整数", answer(communication("shopBuyAdv"), "advertNum", "1.5", "advertType", "0", "paymentPassword", pw));
		// None of the refused calls changed the balance or the quota.
		assertEquals("10000 100", shop("101").get("goldFee") + " " + shop("101").get("ordinaryNum"));

		assertEquals("购买成功", answer(communication("shopBuyAdv"), "advertNum", "3", "advertType", "2", "paymentPassword", pw));
		assertEquals("购买成功", answer(communication("shopBuyAdv"), "advertNum", "4", "advertType", "2", "paymentPassword", pw));
		// Seven attention adverts took 10.5 coins, 1.5 each, so goldFee is 9989.5, and the quota
		// rose from 50 to 57.
		assertEquals("9989.5 57", shop("101").get("goldFee") + " " + shop("101").get("regardfulNum"));
		answer(communication("settleAccounts"), "goldAmount", "9989.5", "paymentPassword", pw);
		List<JSONObject> settlements = server.state().findAll("settlements", "shopId", "101");
		JSONObject s = settlements.get(settlements.size() - 1);
		// Settling the whole 9989.5 gives a 1% fee of 99.895, recorded as 99.9, pays out 9889.6
		// and leaves goldFee at 0.
		assertEquals("99.9 9889.6 0", s.get("charges") + " " + s.get("payamount") + " " + shop("101").get("goldFee"));

		JSONObject month = run(values(communication("getCloudInfo"), "statisticsType", "month", "objectType", "4"))
				.getResultData().getJSONArray("Rows").getJSONObject(0);
		// This month's two attention purchases sum to one row of -10.5.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()) + " -10.5 购买关注广告",
				month.get("month") + " " + month.get("amount") + " " + month.get("note"));

		login("13800000004", "123456");
		answer(communication("changeShopPayPassWord"), "newPaymentPassword", pw, "repeatPaymentPassword", pw);
		// Shop 102 passes the password check but is refused because it has no bank account.
		assertEquals("请先绑定银行账户", answer(communication("settleAccounts"), "goldAmount", "1", "paymentPassword", pw));
	}
}
