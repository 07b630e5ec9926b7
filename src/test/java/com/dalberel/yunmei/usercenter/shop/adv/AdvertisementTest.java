/*
 * Exercises the shop owner's advert screens: creating an advert with question targeting, a product
 * and images; moving adverts between states; extending and ending running adverts; and editing
 * saved adverts or publishing ended ones again. Each test opens the screens from the shop view of
 * the user centre and drives them with clicks and typed text. It then reads the fake server's
 * adverts, shops, users and files tables to check what was stored. A sub-screen's result reaches
 * its parent only through back, so the child is finished before back is called. The states
 * asserted here are 0 for saved, 1 after submitting, 2 after the platform passes an advert and 3
 * after the shop ends it.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.other.ShowGoodsType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J89 create an advert, J90 manage adverts by state. */
public class AdvertisementTest extends ShopTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Scans the adverts table in order and returns the first row whose name matches, or null when
	 * none does.
	 */
	private JSONObject advert(String name) {
		for (JSONObject a : server.state().table("adverts")) {
			if (name.equals(a.optString("name"))) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void createATargetedAdvertWithQuestionProductAndImages() throws Exception {
		Activity manager = open(shopView(), R.id.user_center_shop_publishadv);
		Activity create = open(manager, R.id.adv_manager_create);
		((Spinner) create.findViewById(R.id.add_advertisement_type_spinner)).setSelection(1);
		settle();
		assertEquals(View.VISIBLE, create.findViewById(R.id.add_advertisement_question).getVisibility());
		type(create, R.id.add_advertisement_name, "春季焕肤");
		type(create, R.id.add_advertisement_words, "焕亮一整季");
		type(create, R.id.add_advertisement_content, "三次焕肤疗程");
		type(create, R.id.add_advertisement_remark, "限女士");
		type(create, R.id.add_advertisement_num, "40");
		create.findViewById(R.id.add_advertisement_commit).performClick();
		// With every text field filled in, commit still fails until a cover image is chosen.
		assertEquals("没有设置首推图", ShadowToast.getTextOfLatestToast());

		create.findViewById(R.id.add_advertisement_firstimage).performClick();
		pickPhoto(create, Color.RED);
		((LinearLayout) create.findViewById(R.id.add_advertisement_images)).getChildAt(0).performClick();
		pickPhoto(create, Color.BLUE);
		create.findViewById(R.id.add_advertisement_startime_layout).performClick();
		pickDate(2030, 3, 1, 9);
		create.findViewById(R.id.add_advertisement_endtime_layout).performClick();
		pickDate(2030, 4, 1, 9);
		create.findViewById(R.id.add_advertisement_choosetype).performClick();
		// Feeds the create screen the result the type chooser would return, under the request code
		// chooseTypeResponse.
		answer(create, ShowGoodsType.chooseTypeResponse, new Intent().putExtra("typeId", "1101").putExtra("typeName", "面部护理"));
		create.findViewById(R.id.add_advertisement_chooseproduct).performClick();
		answer(create, ShopShow.chooseProductResponse, new Intent().putExtra("productId", "201").putExtra("productName", "深层清洁面部护理"));

		Activity question = open(create, R.id.add_advertisement_question);
		assertTrue(texts(question.getWindow().getDecorView()).contains("您感兴趣的服务？"));
		// Question row 1 is stored with questionid 2, so list position and question id differ.
		Activity answer = row(question, R.id.question_list, 1);
		click(answer.getWindow().getDecorView(), "美容");
		click(answer.getWindow().getDecorView(), "美甲");
		answer.findViewById(R.id.answer_finish).performClick();
		// Results are handed back innermost first, answer to question and then question to create,
		// in the order the screens finish.
		back(question, answer);
		question.findViewById(R.id.question_finish).performClick();
		back(create, question);
		// 已设置 on the flag shows that the answers reached the create screen.
		assertEquals("已设置", ((TextView) create.findViewById(R.id.add_advertisement_questionflag)).getText().toString());

		create.findViewById(R.id.add_advertisement_commit).performClick();
		settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
		JSONObject a = advert("春季焕肤");
		// In order: shop 101, type 1, state 0 (saved), num and remainnum both 40 as typed, the
		// chosen type and product, rewardBean 30 and the remark; rewardBean is not typed on this
		// form.
		assertEquals("101 1 0 40 40 面部护理 201 深层清洁面部护理 30 限女士", a.optString("shopid") + " " + a.optInt("type") + " "
				+ a.optInt("state") + " " + a.optInt("num") + " " + a.optInt("remainnum") + " " + a.optString("adverttypename") + " "
				+ a.optString("productid") + " " + a.optString("productname") + " " + a.optInt("rewardBean") + " " + a.optString("remark"));
		// Several answers to one question are stored as a single string joined by |.
		assertEquals("[{\"questionid\":\"2\",\"answer\":\"美容|美甲\"}]", a.optJSONArray("questions").toString());
		JSONArray images = a.optJSONArray("images");
		assertEquals(2, images.length());
		// The cover is whichever image has type 1, so the test does not depend on the order of the
		// two images.
		JSONObject cover = images.optJSONObject(0).optInt("type") == 1 ? images.optJSONObject(0) : images.optJSONObject(1);
		assertEquals(a.optString("maxfileid"), cover.optString("maxfileid"));
		// Decoding the cover's stored file and finding red at pixel (1,1) shows that the red
		// photo, not the blue detail photo, was saved as the cover.
		assertEquals(Color.RED, android.graphics.BitmapFactory.decodeByteArray(server.state().content(row("files", cover.optString("maxfileid"))), 0,
				server.state().content(row("files", cover.optString("maxfileid"))).length).getPixel(1, 1));
	}

	private JSONObject shop() {
		return row("shops", "101");
	}

	@Test
	public void submitNeedsBoughtReadsAndWithdrawingGivesThemBack() throws Exception {
		// With 60 credits the submit is refused; at 160 it succeeds and leaves 60, so this submit
		// costs 100.
		shop().put("ordinaryNum", 60);
		Activity manager = open(shopView(), R.id.user_center_shop_publishadv);
		Activity saved = open(manager, R.id.adv_manager_commit);
		assertTrue(texts(saved.getWindow().getDecorView()).contains("新品护理套餐预告"));
		View first = ((ViewGroup) saved.findViewById(R.id.adv_manager_list_listview)).getChildAt(1);
		assertEquals("新品护理套餐预告", ((TextView) first.findViewById(R.id.adv_manager_list_item_name)).getText().toString());
		Activity show = row(saved, R.id.adv_manager_list_listview, 0);
		// A saved advert shows the submit controls and hides the not-passed section.
		assertEquals(View.VISIBLE, show.findViewById(R.id.adv_show_commit_layout).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.adv_show_unpass_layout).getVisibility());
		show.findViewById(R.id.adv_show_commit_commit).performClick();
		settle();
		assertEquals("广告条数不足，请先购买", ShadowToast.getTextOfLatestToast());
		// A refused submit leaves advert 405 saved at state 0.
		assertEquals(0, row("adverts", "405").optInt("state"));
		shop().put("ordinaryNum", 160);
		show.findViewById(R.id.adv_show_commit_commit).performClick();
		settle();
		// Submitting sets state 1 and takes 100 credits: 160 − 100 = 60.
		assertEquals("1 60", row("adverts", "405").optInt("state") + " " + shop().optInt("ordinaryNum"));

		Activity waiting = open(manager, R.id.adv_manager_confirm);
		assertTrue(texts(waiting.getWindow().getDecorView()).contains("全身SPA体验"));
		show = row(waiting, R.id.adv_manager_list_listview, 0);
		show.findViewById(R.id.adv_show_disconfirm).performClick();
		settle();
		assertEquals("已撤销提交", ShadowToast.getTextOfLatestToast());
		// Withdrawing advert 406 returns it to state 0 and gives the credits back, so ordinaryNum
		// goes from 60 to 160.
		assertEquals("0 160", row("adverts", "406").optInt("state") + " " + shop().optInt("ordinaryNum"));
		// The withdrawn advert is then listed under the disconfirming filter.
		Activity unconfirmed = open(manager, R.id.adv_manager_disconfirming);
		assertTrue(texts(unconfirmed.getWindow().getDecorView()).contains("全身SPA体验"));

		Activity quota = open(shopView(), R.id.user_center_shop_buyadv);
		// The quota screen shows the 160 restored by the withdrawal.
		assertEquals("160", ((TextView) quota.findViewById(R.id.adv_statistics_normal)).getText().toString());
		// the platform passes advert 405: it shows on the wall of its city and pays its first reader
		row("adverts", "405").put("state", 2).put("checktime", System.currentTimeMillis()).put("checkcontent", "审核通过");
		// The advert wall is queried through the network layer directly, with type 0 and city
		// 110100.
		com.lanritor.android.application.support.model.Communication wall = communication("getAdvByType");
		wall.putValue("type", "0");
		wall.putValue("cityId", "110100");
		assertTrue(run(wall).getResultData().toString().contains("新品护理套餐预告"));
		// The advert is read as a customer account, so the reward lands on that user's row 1.
		login("13800000001", "123456");
		com.lanritor.android.application.support.model.Communication read = communication("getAdvInfo");
		read.putValue("advertId", "405");
		read.putValue("isAddClick", "true");
		run(read);
		// One read with isAddClick true takes one from remainnum, leaving 99, and adds the reward
		// to the reader's beanFee, here reaching 5020.
		assertEquals("99 5020", row("adverts", "405").optInt("remainnum") + " " + row("users", "1").optInt("beanFee"));
	}

	@Test
	public void runningAdvertsAreExtendedEndedAndDeleted() throws Exception {
		Activity manager = open(shopView(), R.id.user_center_shop_playadvrecorder);
		Activity running = open(manager, R.id.adv_manager_running);
		Activity show = row(running, R.id.adv_manager_list_listview, 2);
		assertTrue(texts(show.getWindow().getDecorView()).contains("王记面部护理"));
		// Appending 30 raises num to 230 and remainnum to 180, so each grows by the amount added.
		type(show, R.id.adv_show_pass_num, "30");
		show.findViewById(R.id.adv_show_pass_endtime_layout).performClick();
		pickDate(2031, 1, 1, 9);
		show.findViewById(R.id.adv_show_pass_edit).performClick();
		settle();
		assertEquals("追加成功", ShadowToast.getTextOfLatestToast());
		JSONObject a = row("adverts", "407");
		// The end time is compared by calendar day only, formatted in the default time zone.
		assertEquals("230 180 2031-01-01 70", a.optInt("num") + " " + a.optInt("remainnum") + " "
				+ new java.text.SimpleDateFormat("yyyy-MM-dd").format(a.optLong("endtime")) + " " + shop().optInt("ordinaryNum"));

		Activity toFinish = open(manager, R.id.adv_manager_tofinish);
		assertTrue(texts(toFinish.getWindow().getDecorView()).contains("国庆特惠"));
		row(toFinish, R.id.adv_manager_list_listview, 0).findViewById(R.id.adv_show_tofinish).performClick();
		settle();
		// Ending advert 409 from the to-finish list sets state 3.
		assertEquals(3, row("adverts", "409").optInt("state"));

		Activity finished = open(manager, R.id.adv_manager_finish);
		show = row(finished, R.id.adv_manager_list_listview, 0);
		assertTrue(texts(show.getWindow().getDecorView()).contains("夏季护理季"));
		show.findViewById(R.id.adv_show_finishdelete).performClick();
		settle();
		// Deleting a finished advert removes its row, so row returns null.
		assertEquals(null, row("adverts", "410"));
	}

	@Test
	public void savedAdvertsAreEditedAndEndedOnesPublishedAgain() throws Exception {
		Activity manager = open(shopView(), R.id.user_center_shop_publishadv);
		Activity show = row(open(manager, R.id.adv_manager_commit), R.id.adv_manager_list_listview, 0);
		Activity update = open(show, R.id.adv_show_commit_update);
		assertEquals("新品护理套餐预告", ((EditText) update.findViewById(R.id.update_advertisement_name)).getText().toString());
		type(update, R.id.update_advertisement_name, "新品护理套餐首发");
		type(update, R.id.update_advertisement_remark, "前十名送面膜");
		update.findViewById(R.id.update_advertisement_firstimage).performClick();
		pickPhoto(update, Color.GREEN);
		pickExtraPhotos(update, R.id.update_advertisement_images, 2); // two new detail images, both uploaded
		update.findViewById(R.id.update_advertisement_commit).performClick();
		settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject a = row("adverts", "405");
		// One new cover and two new detail images leave the advert with 4 images.
		assertEquals("新品护理套餐首发 前十名送面膜 4", a.optString("name") + " " + a.optString("remark") + " " + a.optJSONArray("images").length());
		assertTrue(Integer.parseInt(a.optString("maxfileid")) > 69);

		// The finished list is reached from a fresh shop view through the play-record entry.
		Activity finished = open(open(shopView(), R.id.user_center_shop_playadvrecorder), R.id.adv_manager_finish);
		show = row(finished, R.id.adv_manager_list_listview, 0);
		Activity again = open(show, R.id.adv_show_resend);
		// Publishing again pre-fills the form from the ended advert.
		assertEquals("夏季护理季", ((EditText) again.findViewById(R.id.add_advertisement_name)).getText().toString());
		((Spinner) again.findViewById(R.id.add_advertisement_type_spinner)).setSelection(2);
		again.findViewById(R.id.add_advertisement_firstimage).performClick();
		pickPhoto(again, Color.YELLOW);
		pickExtraPhotos(again, R.id.add_advertisement_images, 2);
		again.findViewById(R.id.add_advertisement_commit).performClick();
		settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The copy is a new row, taken as the last one in the table.
		JSONObject copy = server.state().table("adverts").get(server.state().table("adverts").size() - 1);
		// Type 2 comes from spinner index 2, state 0 means saved, num 50 is carried over from the
		// pre-filled form, and the image types list the cover (1) before two detail images (0).
		assertEquals("夏季护理季 2 0 50 [1, 0, 0]", copy.optString("name") + " " + copy.optInt("type") + " " + copy.optInt("state") + " "
				+ copy.optInt("num") + " " + imageTypes(copy.optJSONArray("images"), "type"));
	}
}
