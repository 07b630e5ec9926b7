/*
 * Drives the user centre's feedback and FAQ screens under Robolectric, then reads the fake
 * server's state to check what was stored. One test lists a user's feedback with its reply status,
 * submits a new entry, checks both the stored row and the reloaded list, and opens a replied
 * entry. The other reads the user FAQ, opens one answer, and switches the user centre to the shop
 * side to read the shop FAQ.
 */
package com.dalberel.yunmei.usercenter.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.usercenter.UserCentreBase;
import com.dalberel.yunmei.usercenter.normalquestion.NormalAnswer;
import com.dalberel.yunmei.usercenter.normalquestion.NormalQuestion;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** J70 feedback and its replies, J71 the FAQ of users and of shops. */
public class FeedbackTest extends UserCentreBase {

	@Test
	public void sendFeedbackAndReadTheReply() throws Exception {
		Feedback feedback = (Feedback) click(userCentre("13800000001"), R.id.user_center_user_complaint);
		ListView list = (ListView) feedback.findViewById(R.id.feed_back_list);
		assertTrue(texts(row(list, "优惠券什么时候过期？")).contains("未回复"));
		assertTrue(texts(row(list, "希望增加更多深圳的商户。")).contains("已回复"));

		FeedbackInfo add = (FeedbackInfo) click(feedback, R.id.feed_back_modle_function);
		((EditText) add.findViewById(R.id.feed_back_create_or_show_content)).setText("希望能按距离排序商户");
		add.findViewById(R.id.feed_back_create_or_show_commit).performClick();
		settle();
		assertTrue(add.isFinishing());
		List<JSONObject> mine = server.state().findAll("feedback", "personId", "1");
		// Content and state are joined so that one assertion reports both; a new entry is stored
		// with state 0, and the list shows it as 未回复.
		assertEquals("希望能按距离排序商户 0", mine.get(mine.size() - 1).optString("content") + " " + mine.get(mine.size() - 1).optInt("state"));
		// The feedback screen is resumed so it can reload the list before the new row is looked
		// up.
		resume(feedback);
		assertTrue(texts(row(list, "希望能按距离排序商户")).contains("未回复"));

		clickRow(list, "希望增加更多深圳的商户。");
		FeedbackInfo replied = (FeedbackInfo) next(feedback);
		// The reply and the replier's name are expected on two lines of one view.
		assertTrue(texts(replied.findViewById(R.id.feed_back_create_or_show_replywords)).contains("感谢建议，我们正在加紧招募商户。\n回复人：客服小美"));
		// A replied entry opens read-only, with its commit button hidden.
		assertFalse(replied.findViewById(R.id.feed_back_create_or_show_commit).isShown());
	}

	@Test
	public void theFaqOfUsersAndOfShops() throws Exception {
		MainActivity main = userCentre("13800000002");
		NormalQuestion faq = (NormalQuestion) click(main, R.id.user_center_user_normalquestion);
		ListView list = (ListView) faq.findViewById(R.id.normal_question_list);
		// The newline-joined string checks that the three user questions appear together, in this
		// order.
		assertTrue(texts(list).contains("如何获得金豆？\n金豆可以做什么？\n忘记支付密码怎么办？"));
		// Shop questions must not leak into the user FAQ.
		assertFalse(texts(list).contains("如何发布广告？"));
		clickRow(list, "金豆可以做什么？");
		NormalAnswer answer = (NormalAnswer) next(faq);
		assertTrue(texts(answer.getWindow().getDecorView()).contains("金豆可以做什么？\n金豆可以直接支付订单，100金豆等于1元。"));

		// On the shop side, the FAQ opens from the shop FAQ id instead of the user one.
		main.findViewById(R.id.user_center_u_s).performClick();
		settle();
		faq = (NormalQuestion) click(main, R.id.user_center_shop_normalquestion);
		assertTrue(texts(faq.findViewById(R.id.normal_question_list)).contains("如何发布广告？\n云币如何结算？"));
	}
}
