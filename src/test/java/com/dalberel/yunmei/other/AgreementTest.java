/*
 * Tests the become-a-shop agreement as the third test user. The BecomeShop form opens Agreement,
 * whose HTML must match the server's "agreements" row for becomeShopAgreement. Each answer is
 * returned to the form as an activity result. Every answer is checked twice: on the result intent
 * and in the server's agreementConsents records. A decline followed by an agree stores two
 * consents; agreeing once more shows a toast and stores nothing new.
 */
package com.dalberel.yunmei.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.usercenter.shop.shopmanage.BecomeShop;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J10 read the agreements and agree or disagree. */
public class AgreementTest extends AppTest {

	private Agreement open(BecomeShop form) throws Exception {
		// The click target is the form's agreement row; next(form) returns the screen that click
		// started.
		form.findViewById(R.id.becopme_shop_argument_layout).performClick();
		return (Agreement) next(form);
	}

	/** Clicks a button and hands the agreement's answer back to the form, as the system would. */
	private boolean answer(BecomeShop form, Agreement agreement, int button) throws Exception {
		agreement.findViewById(button).performClick();
		settle();
		assertTrue(agreement.isFinishing());
		assertEquals(Agreement.AGREEMENT_RESPONSE, shadowOf(agreement).getResultCode());
		Intent result = shadowOf(agreement).getResultIntent();
		// Robolectric does not route results between activities, so the result intent is delivered
		// to the form by hand under the agreement's own request intent.
		shadowOf(form).receiveResult(agreement.getIntent(), Agreement.AGREEMENT_RESPONSE, result);
		// The default is false, so a missing extra reads as declined.
		return result.getBooleanExtra("isAgree", false);
	}

	/** The consents user 3 has given, and the last one. */
	private boolean consents(int count) {
		List<JSONObject> consents = server.state().findAll("agreementConsents", "personId", "3");
		// The count is asserted before get(count - 1), so a wrong number of records fails here
		// rather than with an index error.
		assertEquals(count, consents.size());
		return consents.get(count - 1).optBoolean("isAgree");
	}

	@Test
	public void theShopAgreementIsDeclinedThenAgreedOnce() throws Exception {
		appData("guide", "1.0");
		login("13800000003", "123456");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.user_center_u_s).performClick();
		main.findViewById(R.id.user_center_becomeshop).performClick();
		BecomeShop form = (BecomeShop) next(main);

		Agreement agreement = open(form);
		JSONObject shop = server.state().find("agreements", "which", "becomeShopAgreement");
		assertEquals(shop.getString("content"), shadowOf((WebView) agreement.findViewById(R.id.agreement_content)).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, agreement.findViewById(R.id.agreement_layout).getVisibility());
		assertFalse(answer(form, agreement, R.id.agreement_disagree));
		assertFalse(consents(1));

		assertTrue(answer(form, open(form), R.id.agreement_agree));
		assertTrue(consents(2));
		assertTrue(answer(form, open(form), R.id.agreement_agree));
		// A repeated agree still reports true to the form, but only the toast changes; the consent
		// count stays at 2.
		assertEquals("您已经同意过该协议！", ShadowToast.getTextOfLatestToast());
		assertTrue(consents(2));
	}
}
