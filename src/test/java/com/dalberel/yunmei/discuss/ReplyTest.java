/*
 * Takes a shop owner from its own shop page through a service to its reviews and replies to the
 * first one. An empty reply is refused with a toast. A filled one is stored on the server's review
 * row, and that review then offers no reply page. Another user opening a service's reviews gets no
 * reply page either.
 */
package com.dalberel.yunmei.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J102 the shop replies to a customer's review from the reviews of its own goods. */
public class ReplyTest extends ShopTest {

	@Test
	public void theShopRepliesToAReviewOfItsService() throws Exception {
		Activity page = open(shopView(), R.id.user_center_shop_info_layout); // my shop's page
		click(page.getWindow().getDecorView(), "全身精油SPA");
		Activity service = next(page);
		Activity reviews = open(service, R.id.product_info_show_discuss);
		Activity reply = row(reviews, R.id.service_discuss_listview, 0);
		// The reply page receives the review's id, 752, in its "id" extra.
		assertEquals("752", reply.getIntent().getStringExtra("id"));
		reply.findViewById(R.id.reply_commit).performClick();
		// Committing before anything is typed must raise this toast and leave the page open.
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((RatingBar) reply.findViewById(R.id.reply_star)).setRating(5);
		((EditText) reply.findViewById(R.id.reply_content)).setText("感谢好评，期待再次光临");
		reply.findViewById(R.id.reply_commit).performClick();
		// settle lets the reply request finish before the page and the server row are checked.
		settle();
		assertTrue(reply.isFinishing());
		JSONObject r = row("reviews", "752");
		// Joining the three fields lets one assertion show all of them when it fails.
		assertEquals("true 感谢好评，期待再次光临 5", r.optBoolean("isreply") + " " + r.optString("replycontent") + " " + r.optInt("replylevel"));

		reviews = open(service, R.id.product_info_show_discuss); // opened again: the reply shows, and no second one is offered
		assertTrue(texts(reviews.getWindow().getDecorView()).contains("回复：感谢好评，期待再次光临"));
		assertNull(row(reviews, R.id.service_discuss_listview, 0));
	}

	@Test
	public void otherUsersOnlyReadTheReviews() throws Exception {
		login("13800000001", "123456");
		Activity service = start(ServiceShow.class, new Intent(app, ServiceShow.class).putExtra("id", "202"));
		assertNull(row(open(service, R.id.product_info_show_discuss), R.id.service_discuss_listview, 0));
	}
}
