/*
 * Drives the VIP purchase screen reached from the shop's treasury and checks each refusal before
 * the one sale goes through. The clicks come in order: committing with no level, then without the
 * agreement, then at the current level each shows its own toast. Only an agreed, higher level
 * reaches the server. After the sale the test reads the shop row and the newest cloud-coin record,
 * then resumes the treasury to see that it re-reads the balance.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J101 buying a shop VIP level from the shop's treasury (云币管理). */
public class ShopBuyVipTest extends ShopTest {

	@Test
	public void aHigherLevelCostsThePriceDifferenceInCloudCoins() throws Exception {
		Activity treasury = open(shopView(), R.id.user_center_shop_buybean);
		Activity vip = open(treasury, R.id.my_treasury_vip_layout);
		assertTrue(vip instanceof ShopBuyVip);
		assertEquals("当前等级：2", ((TextView) vip.findViewById(R.id.buy_vip_vip)).getText().toString());
		vip.findViewById(R.id.buy_vip_commit).performClick();
		assertEquals("请选择vip等级", ShadowToast.getTextOfLatestToast());
		vip.findViewById(R.id.buy_vip_2).performClick();
		vip.findViewById(R.id.buy_vip_commit).performClick();
		assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast());
		Activity agreement = open(vip, R.id.buy_vip_argument_layout);
		agreement.findViewById(R.id.agreement_agree).performClick();
		settle();
		back(vip, agreement);
		vip.findViewById(R.id.buy_vip_commit).performClick();
		settle();
		// Level 2 is the level the screen reports as current, so it is refused; settle() lets that
		// answer arrive before the toast is read.
		assertEquals("只能购买比当前更高的等级", ShadowToast.getTextOfLatestToast());
		vip.findViewById(R.id.buy_vip_4).performClick();
		vip.findViewById(R.id.buy_vip_1).performClick(); // below the current level: nothing to buy
		assertEquals("不可购买", ((TextView) vip.findViewById(R.id.buy_vip_price)).getText().toString());
		// Picking level 1 after 4 replaced the selection, so the commit is refused as if no level
		// were chosen, and the stored level stays 2.
		vip.findViewById(R.id.buy_vip_commit).performClick();
		assertEquals("请选择vip等级", ShadowToast.getTextOfLatestToast());
		assertEquals(2, row("shops", "101").optInt("vipLevel"));
		vip.findViewById(R.id.buy_vip_4).performClick();
		assertEquals("您将花费：1200云币", ((TextView) vip.findViewById(R.id.buy_vip_price)).getText().toString());
		vip.findViewById(R.id.buy_vip_commit).performClick();
		settle();
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		JSONObject shop = row("shops", "101");
		List<JSONObject> records = server.state().table("cloudRecords");
		JSONObject r = records.get(records.size() - 1);
		// One string holds six values so a failure shows them all: level 4, balance 8800, spending
		// total 3200, and a record of type 7, consume type 0 and amount -1200, the negative of the
		// quoted price.
		assertEquals("4 8800 3200 | 7 0 -1200", shop.optInt("vipLevel") + " " + shop.optInt("goldFee") + " " + shop.optInt("goldOutTotal")
				+ " | " + r.optInt("objectType") + " " + r.optInt("consumeType") + " " + r.optInt("amount"));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(treasury); // back to the treasury
		settle();
		assertEquals("8800", ((TextView) treasury.findViewById(R.id.my_treasury_cloudhastext)).getText().toString());
	}
}
