/*
 * Opens ServiceShow for one product id and checks its detail text, rating, picture-text page and
 * shop link, then collecting, adding to the cart, buying now through the quantity popup and the
 * order confirmation, and finally the reviews. Taps that call the server are followed by settle,
 * so that the replies are applied before anything is checked. Server-side results are read back
 * from the collections, cart and orders tables.
 */
package com.dalberel.yunmei.plaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.order.SellOrderConfirm;
import com.dalberel.yunmei.plaza.GoodsContent;
import com.dalberel.yunmei.plaza.PlazaCase;
import com.lanritor.android.application.support.model.Communication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J24 a service's detail, J25 collecting it, J26 adding it to the cart, J27 buying it now, J28 its reviews. */
public class ServiceShowTest extends PlazaCase {

	/**
	 * The product id travels as the "id" extra of the ServiceShow intent.
	 */
	private ServiceShow show(String id) throws Exception {
		return start(ServiceShow.class, new Intent(app, ServiceShow.class).putExtra("id", id));
	}

	@Test
	public void detailShowsTheGoodsItsShopAndItsPictureTextPage() throws Exception {
		ServiceShow show = show("201");
		String shown = text(show);
		assertTrue(shown, shown.contains("深层清洁面部护理") && shown.contains("商品总数：100次\n销售数量：12次") && shown.contains("王记小馆"));
		assertEquals(5f, ((RatingBar) show.findViewById(R.id.product_info_show_star)).getRating(), 0f); // review 751

		// click returns the screen that the button started, here GoodsContent; its WebView's last
		// loadDataWithBaseURL call holds the page's HTML.
		GoodsContent content = (GoodsContent) click(show, show.findViewById(R.id.product_info_show_content_));
		assertTrue(shadowOf((WebView) content.findViewById(R.id.goods_content_web)).getLastLoadDataWithBaseURL().data.contains("三次深层清洁"));
		show.findViewById(R.id.product_info_show_goshop).performClick();
		// The go-shop button starts ShopShow with shopId 101 for product 201.
		Intent shop = shadowOf(show).getNextStartedActivity();
		assertEquals(ShopShow.class.getName(), shop.getComponent().getClassName());
		assertEquals("101", shop.getStringExtra("shopId"));
	}

	@Test
	public void collectAndAddToCartChangeWhatTheServerHolds() throws Exception {
		login("13800000001", "123456");
		ServiceShow show = show("210");
		show.findViewById(R.id.product_info_show_collect).performClick();
		settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The collection row for product 210 has a targetType of 1 and belongs to person 1.
		JSONObject kept = server.state().find("collections", "targetId", "210");
		assertEquals(1, kept.getInt("targetType"));
		assertEquals("1", kept.getString("personId"));

		show.findViewById(R.id.product_info_show_addshopcar).performClick();
		settle();
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		// A second add of the same product must raise that product's cart line to a productNum of
		// 2, not make a second line.
		show.findViewById(R.id.product_info_show_addshopcar).performClick();
		settle();
		JSONObject line = server.state().find("cart", "productId", "210");
		assertEquals("1", line.getString("personId"));
		assertEquals("102", line.getString("shopId"));
		assertEquals(2, line.getInt("productNum"));

		// Called directly, shopCarAdd for an off-shelf product answers with a message and adds no
		// cart line.
		Communication offShelf = communication("shopCarAdd");
		offShelf.putValue("shopId", "101");
		offShelf.putValue("productId", "207"); // 已下架
		offShelf.putValue("productNum", "1");
		assertEquals("商品已下架", run(offShelf).getResultData().getString("message"));
		assertEquals(null, server.state().find("cart", "productId", "207"));
	}

	@Test
	public void buyingNowTakesTheChosenQuantityToTheOrderConfirmation() throws Exception {
		login("13800000001", "123456");
		ServiceShow show = show("210");
		show.findViewById(R.id.product_info_show_buy).performClick();
		// Buy now opens a popup window, which is read through the application's shadow.
		PopupWindow buy = shadowOf(app).getLatestPopupWindow();
		// One tap on add raises the quantity to 2, so it starts at 1.
		buy.getContentView().findViewById(R.id.buy_choose_add).performClick();
		buy.getContentView().findViewById(R.id.buy_choose_yes).performClick();
		// next returns the screen that the show screen started.
		SellOrderConfirm confirm = (SellOrderConfirm) next(show);
		JSONObject line = new JSONArray(confirm.getIntent().getStringExtra("requestString")).getJSONObject(0);
		assertEquals("210", line.getString("productId"));
		assertEquals(2, line.getInt("productNum"));
		assertEquals(2, new JSONObject(confirm.getIntent().getStringExtra("data")).getInt("totalNum"));
		assertTrue(text(confirm), text(confirm).contains("玻尿酸填充"));
		confirm.findViewById(R.id.buy_order_confirm_foot_commit).performClick();
		settle();
		// The newest order of person 1 is taken as the one that was just placed.
		List<JSONObject> orders = server.state().findAll("orders", "personid", "1");
		JSONObject order = orders.get(orders.size() - 1);
		assertEquals("102 1 1", order.getString("shopid") + " " + order.getInt("ordertype") + " " + order.getInt("receivetype"));
	}

	@Test
	public void reviewsShowWithTheShopsReply() throws Exception {
		ServiceShow show = show("201");
		ServiceDiscuss reviews = (ServiceDiscuss) click(show, show.findViewById(R.id.product_info_show_discuss));
		String shown = text(reviews);
		assertTrue(shown, shown.contains("服务很专业，皮肤干净了很多。") && shown.contains("回复：谢谢惠顾，欢迎再来！"));
		// Product 202's review has no shop reply, so no 回复： text may appear.
		ServiceShow other = show("202");
		String unanswered = text(click(other, other.findViewById(R.id.product_info_show_discuss)));
		assertTrue(unanswered.contains("按摩手法不错，环境安静。"));
		assertFalse(unanswered.contains("回复："));
	}
}
