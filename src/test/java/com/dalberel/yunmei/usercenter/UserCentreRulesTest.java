/*
 * Calls the user centre's interfaces directly through call and checks their answers and the server
 * state: referrer binding, income and spending statistics, card reviews and changing the bound
 * phone. Each test logs in first, so every call runs as that user. Refused calls are checked to
 * leave the stored data unchanged.
 */
package com.dalberel.yunmei.usercenter;

import static org.junit.Assert.assertEquals;

import com.dalberel.yunmei.AppTest;
import com.lanritor.android.application.support.model.Communication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.State;

/** Rules of the user centre's interfaces that the screens rest on. */
public class UserCentreRulesTest extends AppTest {

	/** Calls an interface with "key", "value", ... and returns the answer. */
	private JSONObject call(String name, String... params) throws Exception {
		// params alternates keys and values.
		Communication c = communication(name);
		for (int i = 0; i < params.length; i += 2) {
			c.putValue(params[i], params[i + 1]);
		}
		return run(c).getResultData();
	}

	@Test
	public void aReferrerMustExistAndMustNotCloseALoop() throws Exception {
		login("13800000001", "123456");
		// 小明推荐了小红，小红推荐了李丽：绑他们的码会让推荐关系成环
		assertEquals("推荐码不存在", call("userExtend", "refereeCode", "YM999999").optString("message"));
		assertEquals("不能绑定自己或自己推荐的人", call("userExtend", "refereeCode", "YM000001").optString("message"));
		assertEquals("不能绑定自己或自己推荐的人", call("userExtend", "refereeCode", "YM000004").optString("message"));
		// After the refusals user 1 still has no referrer.
		assertEquals("", server.state().get("users", "1").optString("refereeCode"));
		JSONArray tree = call("getUserExtendMap").optJSONArray("data");
		// In the tree, 小红's only checked child is 李丽, who has no children.
		assertEquals("小红 李丽 0", tree.getJSONObject(0).optString("name") + " " + tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).optString("name")
				+ " " + tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getJSONArray("children").length());
	}

	@Test
	public void incomeAndSpendingKeepPersonAndShopApartAndSumPerPeriod() throws Exception {
		login("13800000002", "123456");
		// objectType 1 gives user 2 a single yearly row of 2000, noted as a system gift.
		JSONArray person = call("getTreasuryInfo", "statisticsType", "year", "objectType", "1", "subjectType", "person").optJSONArray("Rows");
		assertEquals(1, person.length());
		assertEquals("2023 2000 系统赠送", person.getJSONObject(0).optString("year") + " " + person.getJSONObject(0).optLong("amount") + " "
				+ person.getJSONObject(0).optString("note"));
		// With objectType 6 the person side has no rows, because order income is kept on the shop
		// side.
		assertEquals(0, call("getTreasuryInfo", "statisticsType", "year", "objectType", "6", "subjectType", "person").optJSONArray("Rows").length());
		// 王记小馆的订单收入：每月一行，明细是那个月的每一笔
		JSONArray shop = call("getTreasuryInfo", "statisticsType", "month", "objectType", "6", "subjectType", "shop").optJSONArray("Rows");
		long sum = 0;
		int records = 0;
		for (int i = 0; i < shop.length(); i++) {
			sum += shop.getJSONObject(i).optLong("amount");
			// The detail query asks for the rows of one month, passing that month's label as
			// detailSpan.
			JSONArray detail = call("getTreasuryInfo", "statisticsType", "month", "objectType", "6", "subjectType", "shop", "isDetail", "true",
					"detailSpan", shop.getJSONObject(i).optString("month")).optJSONArray("Rows");
			for (int j = 0; j < detail.length(); j++) {
				// Each detail amount is taken off the month's total, so the total is expected to
				// reach 0, which proves that a month sums its details.
				shop.getJSONObject(i).put("amount", shop.getJSONObject(i).optLong("amount") - detail.getJSONObject(j).optLong("amount"));
			}
			assertEquals(0, shop.getJSONObject(i).optLong("amount"));
			records += detail.length();
		}
		// The seven detail amounts add up to 42400.
		assertEquals(4800 + 4800 + 9600 + 3800 + 4800 + 9800 + 4800, sum);
		assertEquals(7, records);
	}

	@Test
	public void aCardIsReviewedOnceAndOnlyByItsOwner() throws Exception {
		login("13800000003", "123456");
		// Coupon 702 is answered as not existing, and 703 is already reviewed.
		assertEquals("服务不存在", call("cardAddDiscuss", "couponId", "702", "evaluateContent", "好", "evaluateLevel", "5").optString("message"));
		assertEquals("已经评价过了", call("cardAddDiscuss", "couponId", "703", "evaluateContent", "好", "evaluateLevel", "5").optString("message"));
		// Review 751 belongs to someone else, so resetDiscuss answers as if it did not exist, and
		// its text is unchanged.
		assertEquals("评论不存在", call("resetDiscuss", "evaluateId", "751", "evaluateContent", "差", "evaluateLevel", "1").optString("message"));
		assertEquals("服务很专业，皮肤干净了很多。", server.state().get("reviews", "751").optString("evaluatecontent"));
	}

	@Test
	public void theBoundPhoneChangesOnlyWithThePasswordAndTheCodeSentToIt() throws Exception {
		login("13800000001", "123456");
		// A phone already registered to another account is refused.
		assertEquals("该手机号已注册", call("changeAccountCheck", "phone", "13800000002").optString("message"));
		call("changeAccountCheck", "phone", "13900000001");
		// The code sent to the new phone is read back from the server state.
		String code = server.state().smsCode("13900000001", "changeAccount");
		assertEquals("密码错误", call("changeAccount", "phone", "13900000001", "password", "654321", "code", code).optString("message"));
		// The sent code's value picks a code that is surely wrong: 111111 when the real code is
		// 000000, and 000000 otherwise.
		assertEquals("验证码错误", call("changeAccount", "phone", "13900000001", "password", "123456", "code", "000000".equals(code) ? "111111" : "000000").optString("message"));
		// The right code for a different phone is still refused.
		assertEquals("验证码错误", call("changeAccount", "phone", "13900000002", "password", "123456", "code", code).optString("message"));
		// None of the refused calls changed the account.
		assertEquals("13800000001", server.state().get("users", "1").optString("account"));
		assertEquals(true, call("changeAccount", "phone", "13900000001", "password", "123456", "code", code).optBoolean("status"));
		// After the change the old phone no longer logs in; login sends the MD5 of the password.
		assertEquals("账号不存在", call("login", "account", "13800000001", "password", State.md5("123456")).optString("message"));
	}
}
