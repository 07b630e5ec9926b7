/*
 * Walks the shop owner's screens against a test server whose tables the tests seed and read
 * through server.state(). Each UI test starts from shopView with the user's phone number, opens
 * screens with open() and drives their widgets. It calls settle() so network answers land before
 * it checks server rows or toasts. Two helpers replay the area wheels and the shop-type grid, each
 * returning to the calling form with back(). The last test skips the UI and sends requests by name
 * through the app's network layer to check the server's refusals.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.area.AreaChoose;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.usercenter.shopplus.PayPassword;
import com.dalberel.yunmei.usercenter.shop.ShopTest;
import com.lanritor.android.application.support.views.wheel.WheelView;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J74-J81: becoming a shop, the shop's profile, pay password, closing, preview. */
public class ShopManageTest extends ShopTest {

	/** Picks 深圳市 福田区 on the area wheels. */
	private void chooseArea(Activity form, int layout) throws Exception {
		AreaChoose area = (AreaChoose) open(form, layout);
		((WheelView) area.findViewById(R.id.id_province)).setCurrentItem(3);
		((WheelView) area.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) area.findViewById(R.id.id_district)).setCurrentItem(1);
		// The wheel indices are set before confirming, so the confirm reads the chosen province,
		// city and district; back() then returns to the form.
		area.findViewById(R.id.btn_confirm).performClick();
		back(form, area);
	}

	private void chooseType(Activity form, int layout, int position) throws Exception {
		Activity types = open(form, layout);
		GridView grid = (GridView) types.findViewById(R.id.show_shop_type_gridview);
		// The row view is built fresh from the adapter, and the position doubles as the item id;
		// position 2 is the grid entry the tests expect to read 美甲.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		back(form, types);
	}

	@Test
	public void j74ApplyToBecomeAShop() throws Exception {
		shopView("13800000003");
		assertTrue(texts(main.findViewById(R.id.user_center_notshop_root)).contains("你还不是商户！"));
		Activity form = open(main, R.id.user_center_becomeshop);

		// Committing an empty form stops at the first check, the missing background image, before
		// anything is sent.
		form.findViewById(R.id.becopme_shop_commit).performClick();
		assertEquals("未添加商户背景图", ShadowToast.getTextOfLatestToast());

		pickImage(form, R.id.become_shop_bgimage_layout);
		pickImage(form, R.id.become_shop_logo);
		pickImage(form, R.id.become_shop_yinyezhizhao_layout);
		pickImage(form, R.id.become_shop_shuiwudengjizheng_layout);
		pickImage(form, R.id.become_shop_yinyechangsuo_layout);
		type(form, R.id.become_shop_name, "小红美甲");
		type(form, R.id.become_shop_sign, "美甲就找小红");
		type(form, R.id.become_shop_people, "小红");
		type(form, R.id.become_shop_shoptel, "13800000003");
		type(form, R.id.become_shop_address, "福华三路9号");
		type(form, R.id.become_shop_info, "手部护理与美甲");
		type(form, R.id.become_shop_num, "440300000000999");
		chooseArea(form, R.id.become_shop_chooseaddress_layout);
		chooseType(form, R.id.become_shop_choosetype_layout, 2);
		assertEquals("美甲", ((TextView) form.findViewById(R.id.become_shop_type)).getText().toString());

		// Follows the picker's steps: enter choose mode, tap a point, accept it.
		Activity map = open(form, R.id.become_shop_choosegps_layout);
		map.findViewById(R.id.get_gps_from_map_choose).performClick();
		((com.baidu.mapapi.map.MapView) map.findViewById(R.id.get_gps_from_map_mapview)).getMap().performMapClick(new LatLng(22.54, 114.06));
		map.findViewById(R.id.get_gps_from_map_choose_yes).performClick();
		back(form, map);
		// The label lists longitude before latitude, the reverse of the LatLng arguments.
		assertEquals("经度：114.06，纬度：22.54", ((TextView) form.findViewById(R.id.become_shop_gpschoose)).getText().toString());

		form.findViewById(R.id.becopme_shop_argument_flag).performClick();
		form.findViewById(R.id.becopme_shop_commit).performClick();
		settle();

		// A successful submit finishes the form; the new row has state 0, which the main screen
		// then reports as under review.
		assertTrue(form.isFinishing());
		JSONObject shop = server.state().find("shops", "userId", "3");
		assertEquals(0, shop.getInt("state"));
		assertEquals("小红美甲 美甲 广东省 深圳市 福田区 114.06", shop.getString("name") + " " + shop.getString("typeName") + " "
				+ shop.getString("provinceName") + " " + shop.getString("cityName") + " " + shop.getString("countyName") + " " + shop.get("longitude"));
		// Each picked image is stored as the bytes "photo " plus its layout id, so the file behind
		// businessUrl shows that the image picked from the licence layout landed in that field.
		assertEquals("photo " + R.id.become_shop_yinyezhizhao_layout,
				new String(server.state().content(server.state().find("files", "url", shop.getString("businessUrl")))));
		backToMain();
		assertTrue(texts(main.findViewById(R.id.user_center_notshop_root)).contains("正在审核！"));
	}

	@Test
	public void j75SeeTheApplicationAndCorrectARejectedOne() throws Exception {
		// Seeds a pending application for user 3 directly in the server, so the test starts at the
		// review stage without going through the form.
		server.state().add("shops", new JSONObject("{userId:'3',state:0,opinion:'',name:'小红美甲',signature:'美甲就找小红',person:'小红',"
				+ "phone:'13800000003',address:'福华三路9号',provinceId:'440000',provinceName:'广东省',cityId:'440300',cityName:'深圳市',"
				+ "countyId:'440304',countyName:'福田区',typeId:'3',typeName:'美甲',introduce:'手部护理',businessNum:'440300000000999',"
				+ "longitude:114.06,latitude:22.54,bgUrl:'shop103_bg.png',logoUrl:'shop103_logo.png',businessUrl:'shop103_logo.png',"
				+ "taxLicenseUrl:'shop103_logo.png',placeUrl:'shop103_bg.png'}"));
		shopView("13800000003");
		SwipeRefreshLayout notShop = (SwipeRefreshLayout) main.findViewById(R.id.user_center_notshop_root);
		assertTrue(texts(notShop).contains("正在审核！"));

		JSONObject shop = server.state().find("shops", "userId", "3").put("state", 1).put("opinion", "营业执照照片不清晰"); // the platform's act
		// SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it, and
		// calling onRefresh stands in for a pull-down gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(notShop)).onRefresh();
		settle();
		// The rejected screen shows the platform's opinion between the heading and the edit link.
		assertTrue(texts(notShop).contains("审核未通过！\n\n营业执照照片不清晰\n修改商户信息"));

		Activity form = open(main, R.id.user_center_becomeshop);
		// The reopened form is prefilled from the stored application, as the area label shows.
		assertEquals("广东省,深圳市,福田区", ((TextView) form.findViewById(R.id.become_shop_addresschoose)).getText().toString());
		type(form, R.id.become_shop_name, "小红美甲店");
		pickImage(form, R.id.become_shop_yinyezhizhao_layout);
		form.findViewById(R.id.becopme_shop_commit).performClick();
		settle();
		assertEquals("已重新提交，请等待平台审核", ShadowToast.getTextOfLatestToast());
		// shop is the server's own row object, so after the resubmit it already holds the new
		// values: state back to 0, the edited name, and the untouched typeName and bgUrl
		// unchanged.
		assertEquals("0 小红美甲店 美甲 shop103_bg.png", shop.get("state") + " " + shop.get("name") + " " + shop.get("typeName") + " " + shop.get("bgUrl"));
		// The re-picked licence image replaces the seeded businessUrl.
		assertTrue(!"shop103_logo.png".equals(shop.getString("businessUrl")));
		backToMain();
		assertTrue(texts(notShop).contains("正在审核！"));
	}

	@Test
	public void j76EditTheShopProfile() throws Exception {
		shopView("13800000002");
		Activity info = open(main, R.id.user_center_shop_info);
		assertTrue(texts(info.getWindow().getDecorView()).contains("王记小馆\n店铺签名\n家常好味道"));

		Activity editer = open(info, R.id.shop_info_name_layout);
		type(editer, R.id.edit_content, "王记美容");
		editer.findViewById(R.id.edit_commit).performClick();
		settle();
		back(info, editer);
		// The name goes through a separate editor with its own commit; type, area and logo below
		// are checked on the server row with no commit on the info screen.
		assertEquals("王记美容", ((TextView) info.findViewById(R.id.shop_info_name)).getText().toString());
		chooseType(info, R.id.shop_info_choosetype_layout, 2);
		chooseArea(info, R.id.shop_info_chooseaddress_layout);
		pickImage(info, R.id.shop_info_logo_layout);

		JSONObject shop = shop("101");
		// The row keeps both camelCase and lowercase copies of some fields, and both must change;
		// state 2 is what the row holds after these edits.
		assertEquals("王记美容 3 美甲 深圳市 福田区 福田区 2", shop.get("name") + " " + shop.get("typeId") + " " + shop.get("typename") + " "
				+ shop.get("cityName") + " " + shop.get("countyName") + " " + shop.get("countyname") + " " + shop.get("state"));
		assertEquals(shop.getString("logoUrl"), shop.getString("logourl"));
		assertTrue(!"shop101_logo.png".equals(shop.getString("logoUrl")));
	}

	@Test
	public void j77UpdateTheQualificationDocuments() throws Exception {
		shopView("13800000002");
		Activity aptitude = open(main, R.id.user_center_shop_aptitude);
		assertEquals("110101000000001", ((TextView) aptitude.findViewById(R.id.shop_aptitude_num)).getText().toString());
		Activity editer = open(aptitude, R.id.shop_aptitude_num_layout);
		type(editer, R.id.edit_content, "110101000000002");
		editer.findViewById(R.id.edit_commit).performClick();
		back(aptitude, editer);
		pickImage(aptitude, R.id.shop_aptitude_shuiwudengjizheng_layout);
		aptitude.findViewById(R.id.shop_aptitude_commit).performClick();
		settle();

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(aptitude.isFinishing());
		JSONObject shop = shop("101");
		// The business number changes while businessUrl keeps its seeded value, because only the
		// tax registration image was re-picked.
		assertEquals("110101000000002 shop101_business.png", shop.get("businessNum") + " " + shop.get("businessUrl"));
		assertEquals("photo " + R.id.shop_aptitude_shuiwudengjizheng_layout,
				new String(server.state().content(server.state().find("files", "url", shop.getString("taxLicenseUrl")))));
	}

	@Test
	public void j78ChangeTheShopPayPassword() throws Exception {
		shopView("13800000002");
		Activity pay = open(main, R.id.user_center_shop_pay_password);
		assertEquals("修改支付密码", ((TextView) pay.findViewById(R.id.modle_title)).getText().toString());
		// 654321 is the shop's current pay password; the server stores MD5 hashes, so the check
		// compares the stored value with State.md5 of the new one.
		type(pay, R.id.old_pass_word, "654321");
		type(pay, R.id.new_pass_word, "112233");
		type(pay, R.id.new_pass_word_again, "112233");
		pay.findViewById(R.id.change_pass_word).performClick();
		settle();
		assertEquals(State.md5("112233"), shop("101").getString("paymentPassword"));
		// On success the screen reports PayPasswordResponse to its caller and closes.
		assertEquals(PayPassword.PayPasswordResponse, shadowOf(pay).getResultCode());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void j79ResetAForgottenShopPayPassword() throws Exception {
		shopView("13800000002");
		// Starting an exchange is the route to the pay-password dialog, whose forget link opens
		// the reset screen.
		Activity exchange = open(open(main, R.id.user_center_shop_settleaccounts), R.id.settle_exchange_layout);
		type(exchange, R.id.exchange_bean_num, "100");
		exchange.findViewById(R.id.exchange_bean_commit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.paypassword_dialog_forget).performClick();
		Activity find = next(exchange);
		find.findViewById(R.id.find_password_get_verify).performClick();
		settle();
		type(find, R.id.find_password_password, "778899");
		type(find, R.id.find_password_repassword, "778899");
		// The code is read from the server's record of the text sent to this phone for the shop
		// pay-password purpose.
		type(find, R.id.find_password_verify, server.state().smsCode("13800000002", "shopPayPassword"));
		find.findViewById(R.id.modle_function).performClick();
		settle();
		assertEquals("支付密码已重置", ShadowToast.getTextOfLatestToast());
		assertEquals(State.md5("778899"), shop("101").getString("paymentPassword"));
		// goldFee stays 10000, so the exchange that opened the dialog never went through.
		assertEquals(10000, shop("101").getInt("goldFee"));
	}

	@Test
	public void j80CloseTheShop() throws Exception {
		shopView("13800000002");
		main.findViewById(R.id.user_center_shop_close).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("商户注销后将不能重新开启，是否注销?"));
		// The left button of the confirm dialog is the one that submits the close.
		confirm.findViewById(R.id.close_dialog_left).performClick();
		settle();
		assertEquals("注销申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals(3, shop("101").getInt("state"));
	}

	@Test
	public void j81PreviewMyShopPage() throws Exception {
		shopView("13800000002");
		main.findViewById(R.id.user_center_shop_info_layout).performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopShow.class.getName(), preview.getComponent().getClassName());
		assertEquals("101", preview.getStringExtra("shopId"));
		// With false as the default, a missing extra also passes; either way the flag is not true.
		assertTrue(!preview.getBooleanExtra("isByShop", false));
	}

	/** The server's rules for the shop's own records, answered through the app's network layer. */
	@Test
	public void shopRulesRefuseWhatTheyMust() throws Exception {
		login("13800000002", "123456");
		// This user already owns shop 101, so a second shop is refused.
		assertEquals("你已经是商户了", answer(communication("shopCreate"), "name", "又一家", "typeId", "1"));
		// Passwords travel as MD5 hashes; this call fails the old-password check, and the next
		// passes it but fails on the mismatched repeats.
		assertEquals("原支付密码错误", answer(communication("changeShopPayPassWord"), "oldPaymentPassword", State.md5("111111"),
				"newPaymentPassword", State.md5("222222"), "repeatPaymentPassword", State.md5("222222")));
		assertEquals("两次密码不一致", answer(communication("changeShopPayPassWord"), "oldPaymentPassword", State.md5("654321"),
				"newPaymentPassword", State.md5("222222"), "repeatPaymentPassword", State.md5("333333")));
		// A code is sent first so that the reset is refused on the wrong code itself; the stored
		// password is then checked to be unchanged.
		run(communication("reSetShopPayPasswordCheck"));
		assertEquals("验证码错误", answer(communication("reSetShopPayPassWord"), "newPaymentPassword", State.md5("222222"),
				"repeatPaymentPassword", State.md5("222222"), "code", "000000x"));
		assertEquals(State.md5("654321"), shop("101").getString("paymentPassword"));
		// Changing only the area ids makes the server fill countyName from countyId, and it sets
		// state to 2.
		assertEquals("修改成功", answer(communication("shopUpdate"), "provinceId", "440000", "cityId", "440300", "countyId", "440305"));
		assertEquals("南山区 2", shop("101").get("countyName") + " " + shop("101").get("state"));

		login("13800000004", "123456");
		// Shop 102 is given a pay password without any old one, and the server answers with its
		// set message instead of the change message.
		assertEquals("支付密码设置成功", answer(communication("changeShopPayPassWord"), "newPaymentPassword", State.md5("121212"),
				"repeatPaymentPassword", State.md5("121212")));
		assertEquals(State.md5("121212"), shop("102").getString("paymentPassword"));
		// The first close succeeds and changes the state, so a second close is refused.
		run(communication("shopClose"));
		assertEquals("当前状态不能注销", answer(communication("shopClose")));
	}
}
