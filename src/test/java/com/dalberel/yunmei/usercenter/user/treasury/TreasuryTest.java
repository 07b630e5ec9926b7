/*
 * Drives the bean screens of the user centre against a fake server whose state the test reads
 * back. One test buys beans with a preset amount and then with a typed amount, and each attempt
 * fails at payment. It then checks that two unpaid bills were written while the balance stays at
 * 5000 both on the server and on screen. The other test groups income and spending by day, month
 * and year and checks a month total against its detail rows.
 */
package com.dalberel.yunmei.usercenter.user.treasury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.other.PayChoose;
import com.dalberel.yunmei.usercenter.GetAndCostInfo;
import com.dalberel.yunmei.usercenter.UserCentreBase;
import com.dalberel.yunmei.usercenter.userplus.UserGetAndCost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J60 the bean balance and buying beans (never paid here), J61 income and spending. */
public class TreasuryTest extends UserCentreBase {

	@Test
	public void buyingBeansEndsNotPaidAndTheBalanceStays() throws Exception {
		UserTreasury treasury = (UserTreasury) click(userCentre("13800000001"), R.id.user_center_user_buybean);
		assertTrue(texts(treasury.findViewById(R.id.my_treasury_has)).contains("5000"));

		UserBuyBean buy = (UserBuyBean) click(treasury, R.id.my_treasury_has);
		PayChoose pay = (PayChoose) click(buy, R.id.buy_bean_2);
		// The payment is expected to fail here, and the pay screen must stay open rather than
		// finish.
		pay.findViewById(R.id.pay_choose_zhifubao).performClick();
		settle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());

		UserChooseBean choose = (UserChooseBean) click(buy, R.id.buy_bean_input);
		((EditText) choose.findViewById(R.id.choose_bean_num)).setText("350.5");
		// A fractional quantity such as 350.5 is refused before any pay screen opens; commit only
		// leads to the pay choice once the integer 350 is typed.
		choose.findViewById(R.id.choose_bean_commit).performClick();
		assertEquals("数量必须为正整数", ShadowToast.getTextOfLatestToast());
		((EditText) choose.findViewById(R.id.choose_bean_num)).setText("350");
		pay = (PayChoose) click(choose, R.id.choose_bean_commit);
		pay.findViewById(R.id.pay_choose_weixin).performClick();
		settle();
		// This attempt fails because the client app is reported as not installed, yet a bill for
		// 350 is still expected on the server.
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.findViewById(R.id.pay_choose_text).isShown()); // 不给用户看“测试支付”

		List<JSONObject> bills = server.state().table("bills");
		assertEquals(2, bills.size());
		// Both amounts are joined into one string so a failure shows them together; the order
		// assumes the preset 200 bill was stored before the typed 350 one.
		assertEquals("200 350", bills.get(0).optString("amount") + " " + bills.get(1).optString("amount"));
		for (JSONObject bill : bills) {
			assertEquals("1 2 0", bill.optString("personId") + " " + bill.optInt("purpose") + " " + bill.optInt("state"));
		}
		// Failed payments must not credit beans, so the balance stays 5000 on the server and,
		// after resume reloads the screen, on display.
		assertEquals(5000, server.state().get("users", "1").optInt("beanFee"));
		resume(treasury);
		assertTrue(texts(treasury.findViewById(R.id.my_treasury_has)).contains("5000"));
	}

	@Test
	public void incomeAndSpendingPerDayMonthAndYear() throws Exception {
		MainActivity main = userCentre("13800000001");
		UserGetAndCost getAndCost = (UserGetAndCost) click(main, R.id.user_center_user_tradeinfo);
		assertTrue(texts(getAndCost.findViewById(R.id.user_get_cost_gettext)).contains("44400"));

		GetGoldBean income = (GetGoldBean) click(getAndCost, R.id.user_get_cost_get);
		ListView list = (ListView) income.findViewById(R.id.get_bean_listview);
		income.findViewById(R.id.get_bean_pick).performClick();
		settle();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The expected day labels are built with SimpleDateFormat in the JVM default time zone
		// instead of being written out.
		assertTrue(texts(list).contains(day.format(new Date(1700864000000L))));
		assertTrue(texts(list).contains(day.format(new Date(1700950400000L))));
		income.findViewById(R.id.get_bean_by_mon).performClick();
		settle();
		assertTrue(texts(list).contains("阅读广告\n2023-11\n"));
		// The month row is the sum of the two advert detail rows checked below: 20 + 15 = 35
		// beans.
		assertTrue(texts(list).contains("35金豆"));
		clickRow(list, "2023-11");
		GetAndCostInfo detail = (GetAndCostInfo) next(income);
		String details = texts(detail.findViewById(R.id.get_and_cost_list));
		assertTrue(details, details.contains("阅读广告：王记面部护理\n20金豆"));
		assertTrue(details.contains("阅读广告：夏季护理季\n15金豆"));

		CostGoldBean cost = (CostGoldBean) click(getAndCost, R.id.user_get_cost_cost);
		cost.findViewById(R.id.cost_bean_by_year).performClick();
		settle();
		assertTrue(texts(cost.findViewById(R.id.cost_bean_listview)).contains("购买商品\n2023\n"));
		assertTrue(texts(cost.findViewById(R.id.cost_bean_listview)).contains("39400金豆"));
	}
}
