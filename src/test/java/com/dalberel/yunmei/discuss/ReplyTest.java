package com.dalberel.yunmei.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;

import org.json.JSONObject;
import org.junit.Test;

/** J102 the shop replies to a customer's review (nothing in the app starts Reply: started here with the review id it reads). */
public class ReplyTest extends ShopTest {

	@Test
	public void theShopRepliesToAReviewOfItsService() throws Exception {
		shopView();
		Activity reply = start(Reply.class, new Intent(app, Reply.class).putExtra("id", "752"));
		((RatingBar) reply.findViewById(R.id.reply_star)).setRating(5);
		((EditText) reply.findViewById(R.id.reply_content)).setText("感谢好评，期待再次光临");
		reply.findViewById(R.id.reply_commit).performClick();
		settle();
		assertTrue(reply.isFinishing());
		JSONObject r = row("reviews", "752");
		assertEquals("true 感谢好评，期待再次光临 5", r.optBoolean("isreply") + " " + r.optString("replycontent") + " " + r.optInt("replylevel"));
	}
}
