/*
 * Robolectric tests for the preference questionnaire in the user centre. The list of questions
 * opens one answer screen per question. Saving there stores the chosen options on the server,
 * where answer finds them again by question id. A second visit starts with the earlier answer
 * already selected, so a click changes that option's state.
 */
package com.dalberel.yunmei.usercenter.user.describle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.usercenter.UserCentreBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J59 the preference questionnaire. */
public class DescribleTest extends UserCentreBase {

	private String answer(String questionId) {
		// Returns the first stored answer of person 1 for that question, or null if there is none.
		for (JSONObject a : server.state().findAll("questionAnswers", "personId", "1")) {
			if (a.optString("questionId").equals(questionId)) {
				return a.optString("answer");
			}
		}
		return null;
	}

	private DescribleAnswer open(DescribleQuestion questions, String name) throws Exception {
		clickRow((ListView) questions.findViewById(R.id.describle_question_list), name);
		return (DescribleAnswer) next(questions);
	}

	@Test
	public void answerTheQuestionsAndKeepTheAnswers() throws Exception {
		DescribleQuestion questions = (DescribleQuestion) click(userCentre("13800000001"), R.id.user_center_user_description);
		ListView list = (ListView) questions.findViewById(R.id.describle_question_list);
		// The three questions appear in this order, one per line.
		assertTrue(texts(list).contains("您的性别？\n您感兴趣的服务？\n您的年龄段？"));

		DescribleAnswer age = open(questions, "您的年龄段？");
		row((ListView) age.findViewById(R.id.describle_answer_list), "30-45岁").performClick();
		age.findViewById(R.id.describle_answer_finish).performClick();
		settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Saving shows a toast and closes the answer screen, and stores answer 30-45岁 under
		// question 3.
		assertTrue(age.isFinishing());
		assertEquals("30-45岁", answer("3"));

		// Brings the question list back to the front before the next question is opened.
		resume(questions);
		DescribleAnswer services = open(questions, "您感兴趣的服务？");
		ListView options = (ListView) services.findViewById(R.id.describle_answer_list);
		// 之前的答案“美容|美甲”已选上：加上美发，去掉美容
		row(options, "美发").performClick();
		// Selected options are stored joined with "|". Starting from 美容|美甲, adding 美发 and removing
		// 美容 gives 美甲|美发.
		row(options, "美容").performClick();
		services.findViewById(R.id.describle_answer_finish).performClick();
		settle();
		assertEquals("美甲|美发", answer("2"));
	}
}
