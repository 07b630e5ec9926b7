/*
 * Exercises the shop's goods screens: creating a service product with insurance and a cover image,
 * moving goods between states from their detail screens, editing rejected goods, and publishing a
 * copy of off-shelf goods. Each test opens the goods manager from the shop view and drives its
 * sub-screens, feeding chooser results back with answer or back. It then reads the fake server's
 * goods table. The states seen here are 0 for saved, 1 after submitting, 3 after the sell action,
 * 4 after taking goods off sale and 6 after deleting.
 */
package com.dalberel.yunmei.usercenter.shop.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.ShopTest;
import com.dalberel.yunmei.other.ShowGoodsType;
import com.lanritor.android.application.support.model.Communication;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J91 create goods, J92 goods by state, J93 edit goods and publish a copy. */
public class GoodsTest extends ShopTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Formats a goods row as id:state so a chain of moves can be compared as one string.
	 */
	private static String state(JSONObject g) {
		return g.optString("id") + ":" + g.optInt("state");
	}

	@Test
	public void createAServiceWithItsInsuranceAndCover() throws Exception {
		Activity manager = open(shopView(), R.id.user_center_shop_goods);
		Activity create = open(manager, R.id.goods_manager_create);
		type(create, R.id.create_product_name, "肩颈舒缓理疗");
		create.findViewById(R.id.create_product_choosetype).performClick();
		// The flag extra marks the chosen type as a service, which shows the times field checked
		// next.
		answer(create, ShowGoodsType.chooseTypeResponse, new Intent().putExtra("typeId", "1102").putExtra("typeName", "身体护理")
				.putExtra("flag", ShowGoodsType.GoodsType.SERVICE.ordinal()));
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_product_times_layout).getVisibility());
		Activity insurance = open(create, R.id.create_product_chooseinsurance);
		click(insurance.getWindow().getDecorView(), "意外伤害险");
		insurance.findViewById(R.id.insurance_manager_finish).performClick();
		back(create, insurance);
		// The entry 第三方支付保险, present without being clicked, stays first, and the ticked 意外伤害险 is
		// appended after a comma.
		assertEquals("第三方支付保险,意外伤害险", ((TextView) create.findViewById(R.id.create_product_insurance)).getText().toString());
		type(create, R.id.create_product_content, "四十分钟肩颈放松");
		type(create, R.id.create_product_price, "6800");
		type(create, R.id.create_product_discountprice, "5800");
		type(create, R.id.create_product_num, "20");
		type(create, R.id.create_product_unit, "次");
		type(create, R.id.create_product_times, "5");
		create.findViewById(R.id.create_product_firstimage).performClick();
		pickPhoto(create, Color.MAGENTA);
		create.findViewById(R.id.create_product_commit).performClick();
		settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> goods = server.state().table("goods");
		JSONObject g = goods.get(goods.size() - 1);
		// In order: name, shop 101, state 0, isService true, 5 service times, price 6800,
		// beanDiscountPrice 5800 from the discount field, quantity 20, the type name, insuranceIds
		// 3,1 in the same order as the insurances shown, and image type 1 for the cover.
		assertEquals("肩颈舒缓理疗 101 0 true 5 6800 5800 20 身体护理 3,1 1", g.optString("name") + " " + g.optString("shopId") + " "
				+ g.optInt("state") + " " + g.optBoolean("isService") + " " + g.optInt("serviceTimes") + " " + g.optInt("price") + " "
				+ g.optInt("beanDiscountPrice") + " " + g.optInt("quantity") + " " + g.optString("typeName") + " "
				+ g.optString("insuranceIds") + " " + g.optJSONArray("productImg").optJSONObject(0).optInt("imgType"));
		// The product's minUrl is the cover image's maxUrl.
		assertEquals(g.optJSONArray("productImg").optJSONObject(0).optString("maxUrl"), g.optString("minUrl"));
	}

	@Test
	public void goodsMoveBetweenStatesFromTheirDetail() throws Exception {
		Activity manager = open(shopView(), R.id.user_center_shop_goods);
		// Each pair holds a list button and the action pressed on the detail screen of that list's
		// first row.
		int[][] steps = { { R.id.goods_manager_commit, R.id.goods_show_commit_commit }, { R.id.goods_manager_confirm, R.id.goods_show_disconfirm },
				{ R.id.goods_manager_waite, R.id.goods_show_sell }, { R.id.goods_manager_finish, R.id.goods_show_finishdelete } };
		StringBuilder moved = new StringBuilder();
		for (int[] step : steps) {
			Activity list = open(manager, step[0]);
			Activity show = row(list, R.id.goods_manager_list_listview, 0);
			String id = show.getIntent().getStringExtra("id");
			show.findViewById(step[1]).performClick();
			settle();
			// Every action closes the detail screen it was pressed on.
			assertTrue(show.isFinishing());
			moved.append(state(row("goods", id))).append(' ');
		}
		// Goods 204 is submitted (1) and then withdrawn (0) from the next list, so it appears
		// twice; 206 reaches 3 and 207 is deleted at 6.
		assertEquals("204:1 204:0 206:3 207:6 ", moved.toString());
		Activity sell = row(open(manager, R.id.goods_manager_sell), R.id.goods_manager_list_listview, 0);
		assertTrue(texts(sell.getWindow().getDecorView()).contains("库存："));
		sell.findViewById(R.id.goods_show_finish).performClick();
		settle();
		// Ending the sale of the first on-sale goods sets state 4.
		assertEquals(4, row("goods", sell.getIntent().getStringExtra("id")).optInt("state"));

		// approval is the platform's: a shop cannot put goods waiting for review on the shelf
		Communication skip = communication("changeGoodsState");
		skip.putValue("id", "205");
		skip.putValue("state", "3");
		// Moving goods 205 from 1 straight to 3 is refused with this message, and the row keeps
		// state 1.
		assertEquals("当前状态不能执行该操作", run(skip).getResultData().optString("message"));
		assertEquals(1, row("goods", "205").optInt("state"));
	}

	@Test
	public void goodsAreEditedAndAnOffShelfOnePublishedAgain() throws Exception {
		Activity manager = open(shopView(), R.id.user_center_shop_goods);
		Activity show = row(open(manager, R.id.goods_manager_notpass), R.id.goods_manager_list_listview, 0);
		Activity update = open(show, R.id.goods_show_edit);
		// The rejected goods open with their stored discount price of 9900.
		assertEquals("9900", ((EditText) update.findViewById(R.id.create_product_discountprice)).getText().toString());
		type(update, R.id.create_product_discountprice, "12800");
		type(update, R.id.create_product_content, "按合规用语重新描述");
		Activity types = open(update, R.id.create_product_choosetype);
		GridView grid = (GridView) types.findViewById(R.id.show_goods_type_fragment_level2);
		// Grid position 2 on the second level picks 身体护理, as the type label confirms after back.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		back(update, types);
		pickExtraPhotos(update, R.id.create_product_images, 2); // two new images, both uploaded
		assertEquals("身体护理", ((TextView) update.findViewById(R.id.create_product_type)).getText().toString());
		update.findViewById(R.id.create_product_commit).performClick();
		settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject g = row("goods", "208");
		// After the edit, discountPrice and beanDiscountPrice both hold 12800, version reads 2,
		// state returns to 0 and the two added images make 4.
		assertEquals("12800 12800 2 0 身体护理 4", g.optInt("discountPrice") + " " + g.optInt("beanDiscountPrice") + " " + g.optInt("version")
				+ " " + g.optInt("state") + " " + g.optString("typeName") + " " + g.optJSONArray("productImg").length());

		show = row(open(manager, R.id.goods_manager_finish), R.id.goods_manager_list_listview, 0);
		Activity copy = open(show, R.id.goods_show_resend);
		// The copy form is pre-filled from the off-shelf goods.
		assertEquals("冬季暖手护理", ((EditText) copy.findViewById(R.id.create_product_name)).getText().toString());
		type(copy, R.id.create_product_name, "春季暖手护理");
		type(copy, R.id.create_product_content, "春季限定的手部护理");
		copy.findViewById(R.id.create_product_firstimage).performClick();
		pickPhoto(copy, Color.CYAN);
		pickExtraPhotos(copy, R.id.create_product_images, 2);
		copy.findViewById(R.id.create_product_commit).performClick();
		settle();
		List<JSONObject> goods = server.state().table("goods");
		g = goods.get(goods.size() - 1);
		// The copy is saved at state 0, with serviceTimes 1 and type 1302 taken from the
		// pre-filled form, and its images list the new cover (1) before two details (0).
		assertEquals("春季暖手护理 0 1 1302 [1, 0, 0]", g.optString("name") + " " + g.optInt("state") + " " + g.optInt("serviceTimes") + " "
				+ g.optString("typeId") + " " + imageTypes(g.optJSONArray("productImg"), "imgType"));
		// Publishing a copy leaves the original 207 off sale at state 4.
		assertEquals(4, row("goods", "207").optInt("state"));
	}
}
