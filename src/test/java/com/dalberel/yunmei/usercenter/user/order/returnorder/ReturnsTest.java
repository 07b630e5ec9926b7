/*
 * Robolectric tests for buyers returning goods and for the server's return and order rules. The
 * first four tests go through the screens. They apply to return items from an order, filter
 * returns by state, send goods back with a photo, ask the platform to step in, cancel a return,
 * and ask for a third party. The last two call the server operations directly through call and
 * compare the message in the answer. The helpers find rows by their JSON id, and find footer
 * buttons by looking for the view id in every row. They supply a photo by playing the album pick
 * that the screen asks for.
 */
package com.dalberel.yunmei.usercenter.user.order.returnorder;

import static com.dalberel.yunmei.order.BuyerOrdersTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.main.MainActivity;
import com.lanritor.android.application.support.model.Communication;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J53 applying to return goods, J54 following the returns. */
public class ReturnsTest extends AppTest {
	/**
	 * These bytes are written as the cropped photo. Later the uploaded file's length is compared
	 * with the length of this file.
	 */
	private static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

	/** Logs in as user 1 and clicks the entry of 我的 tab */
	private Activity fromUserCentre(int entry) throws Exception {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		((LinearLayout) main.findViewById(R.id.main_bottom_linearlayout)).getChildAt(3).findViewById(R.id.main_text).performClick();
		settle();
		main.findViewById(entry).performClick();
		return next(main);
	}

	/** Taps the row whose JSON has the id, and opens the screen it starts */
	private Activity open(Activity screen, int list, String id) throws Exception {
		ListView view = (ListView) screen.findViewById(list);
		// Compares the id of each JSONObject item and skips other items such as headers. It clicks
		// the first match, with a null view.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object row = view.getAdapter().getItem(i);
			if (row instanceof JSONObject && id.equals(((JSONObject) row).optString("id"))) {
				view.performItemClick(null, i, 0);
				return next(screen);
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** A view of the list's row at the position, or of the header or footer that holds the id */
	private static View row(Activity screen, int list, int position, int id) {
		ListView view = (ListView) screen.findViewById(list);
		// A negative position searches every adapter position, header and footer included, for a
		// view with the id. Otherwise it goes straight to the given position. Each getView call
		// builds a fresh row view, and clicks act through that view's listeners.
		for (int i = 0; position < 0 && i < view.getAdapter().getCount(); i++) {
			View v = view.getAdapter().getView(i, null, view);
			if (v.findViewById(id) != null) {
				return v.findViewById(id);
			}
		}
		return view.getAdapter().getView(position, null, view).findViewById(id);
	}

	private String tab(Activity manager, int tab) throws Exception {
		manager.findViewById(tab).performClick();
		settle();
		return rows((ListView) manager.findViewById(R.id.user_return_order_manager_list));
	}

	private JSONObject returnOrder(String id) {
		return server.state().get("returnOrders", id);
	}

	/** Picks a photo from the album as the system would: the crop writes the file the app asked for */
	private static File pickPhoto(Activity screen) throws Exception {
		// Item 1 of the latest dialog is the album choice. The test expects it to start an
		// ACTION_PICK for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The app names the output file in EXTRA_OUTPUT. Writing there first means the file exists
		// when the OK result arrives with an empty intent.
		File file = new File(((Uri) album.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(PNG);
		}
		shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent());
		settle();
		return file;
	}

	@Test
	public void applyToReturnChosenItems() throws Exception {
		Activity orders = fromUserCentre(R.id.user_center_user_sellorder);
		ListView list = (ListView) orders.findViewById(R.id.user_sell_service_order_manager_list);
		Activity detail = open(orders, R.id.user_sell_service_order_manager_list, "604");
		detail.findViewById(R.id.user_sell_order_info_foot_usedreturn).performClick();
		Activity create = next(detail);
		assertTrue(detail.isFinishing());
		String items = rows((ListView) create.findViewById(R.id.create_return_order_1_listview));
		assertTrue(items, items.startsWith("王记小馆 ") && items.contains("\n补水面膜套装 价格：¥48元 4800金豆 2 \n"));
		// Position 2 is the product row. Choosing it and pressing minus takes its quantity from 2
		// to 1.
		row(create, R.id.create_return_order_1_listview, 2, R.id.shopcar_item_choose).performClick();
		row(create, R.id.create_return_order_1_listview, 2, R.id.shopcar_item_minuse).performClick();
		create.findViewById(R.id.create_return_order_1_next).performClick();
		settle();
		EditText price = (EditText) create.findViewById(R.id.create_return_order_2_price);
		// The refund is filled in as 1 × 4800 = 4800.0 for the single unit left.
		assertEquals("4800.0", price.getText().toString());
		price.setText("0");
		create.findViewById(R.id.create_return_order_finish).performClick();
		// A refund of 0 is refused before anything is sent.
		assertEquals("退款金额要大于0", ShadowToast.getTextOfLatestToast());
		price.setText("4000");
		((Spinner) create.findViewById(R.id.create_return_order_2_cause)).setSelection(1);
		((EditText) create.findViewById(R.id.create_return_order_2_cause_other)).setText("颜色不对");
		settle();
		create.findViewById(R.id.create_return_order_finish).performClick();
		Activity confirm = next(create);
		String shown = rows((ListView) confirm.findViewById(R.id.order_confirm_listview), true);
		for (String text : new String[] { "补水面膜套装", "总金额：¥48元 4800金豆", "总数量：1", "退货原因：颜色不对" }) {
			assertTrue(text + " in\n" + shown, shown.contains(text));
		}
		// The commit button sits in the list's footer, so it is found with a negative position.
		row(confirm, R.id.order_confirm_listview, -1, R.id.return_order_confirm_foot_commit).performClick();
		settle();
		assertEquals("退货申请已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(confirm.isFinishing());
		// The new return gets id 803 and keeps the requested 4000, not the 4800 total. The order
		// it came from, 604, moves to state 7.
		JSONObject r = returnOrder("803");
		assertEquals("604", r.optString("orderId"));
		assertEquals(0, r.optInt("state"));
		assertEquals(4000, r.optInt("amount"));
		assertEquals(1, r.optInt("reasontype"));
		assertEquals("宝贝与描述不符", r.optString("reason"));
		assertEquals("颜色不对", r.optString("desc"));
		assertEquals(1, r.getJSONArray("children").length());
		assertEquals(1, r.getJSONArray("children").getJSONObject(0).optInt("productnum"));
		assertEquals(7, server.state().get("orders", "604").optInt("state"));
		orders.findViewById(R.id.user_sell_service_order_manager_order_sell_all).performClick();
		settle();
		// After refreshing the all tab, the order list shows 604 as in return handling.
		assertTrue(rows(list).contains("退货处理 YM2023000604"));
	}

	@Test
	public void returnsByStateAndSendingGoodsBackWithAPhoto() throws Exception {
		Activity manager = fromUserCentre(R.id.user_center_user_returnorder);
		assertTrue(manager instanceof UserReturnOrderManager);
		String all = rows((ListView) manager.findViewById(R.id.user_return_order_manager_list));
		// Both returns are listed, and 801 comes before 802.
		assertTrue(all, all.contains("未处理 TH2023000801 ¥48元 4800金豆") && all.contains("待发货 TH2023000802") && all.indexOf("0801") < all.indexOf("0802"));
		assertTrue(tab(manager, R.id.user_return_order_manager_order_return_do).contains("TH2023000801"));
		// The receiving tab starts empty and only lists 802 once it has been sent back.
		assertEquals("", tab(manager, R.id.user_return_order_manager_order_return_get));
		String send = tab(manager, R.id.user_return_order_manager_order_return_send);
		assertTrue(send, send.contains("待发货 TH2023000802") && !send.contains("0801"));

		Activity info = open(manager, R.id.user_return_order_manager_list, "802");
		String shown = rows((ListView) info.findViewById(R.id.order_info_listview), true);
		for (String text : new String[] { "待发货", "TH2023000802", "收货人：小明", "补水面膜套装", "订单金额：¥48元 4800金豆", "宝贝与描述不符", "发货" }) {
			assertTrue(text + " in\n" + shown, shown.contains(text));
		}
		row(info, R.id.order_info_listview, -1, R.id.user_return_order_info_foot_send).performClick();
		Activity sendBack = next(info);
		((EditText) sendBack.findViewById(R.id.send_product_name)).setText("圆通快递");
		sendBack.findViewById(R.id.send_product_commit).performClick();
		// A carrier without a waybill number is refused with a toast.
		assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) sendBack.findViewById(R.id.send_product_no)).setText("YT998877");
		sendBack.findViewById(R.id.send_product_image).performClick();
		File photo = pickPhoto(sendBack);
		sendBack.findViewById(R.id.send_product_commit).performClick();
		settle();
		assertEquals("已提交发货信息", ShadowToast.getTextOfLatestToast());
		JSONObject r = returnOrder("802");
		assertEquals(3, r.optInt("state"));
		assertEquals("圆通快递", r.optString("expressname"));
		assertEquals("YT998877", r.optString("waybillno"));
		// The stored image has exactly as many bytes as the picked photo, so the whole file was
		// uploaded.
		assertEquals(photo.length(), server.state().content(server.state().find("files", "url", r.optString("expressimage"))).length);
		String get = tab(manager, R.id.user_return_order_manager_order_return_get);
		assertTrue(get, get.contains("待收货 TH2023000802"));
	}

	@Test
	public void askThePlatformToStepInWithPhotos() throws Exception {
		Activity manager = fromUserCentre(R.id.user_center_user_returnorder);
		Activity info = open(manager, R.id.user_return_order_manager_list, "801");
		row(info, R.id.order_info_listview, -1, R.id.user_return_order_info_foot_three_do).performClick();
		Activity call = next(info);
		// The intervention screen is opened with sponsor person, and that sponsor is stored with
		// the request.
		assertEquals("person", call.getIntent().getStringExtra("sponsor"));
		((EditText) call.findViewById(R.id.call_thrid_remark)).setText("商家一直不处理");
		call.findViewById(R.id.call_thrid_commit).performClick();
		// A remark without the benefit asked for is refused with a toast.
		assertEquals("没有说明获得的权益！", ShadowToast.getTextOfLatestToast());
		((EditText) call.findViewById(R.id.call_thrid_benefit)).setText("全额退款");
		LinearLayout images = (LinearLayout) call.findViewById(R.id.call_thrid_images);
		images.getChildAt(0).performClick();
		pickPhoto(call);
		// Picking a photo leaves the image row with 2 children.
		assertEquals(2, images.getChildCount());
		call.findViewById(R.id.call_thrid_commit).performClick();
		settle();
		assertEquals("已申请平台介入", ShadowToast.getTextOfLatestToast());
		JSONObject r = returnOrder("801");
		assertEquals(7, r.optInt("state"));
		JSONObject step = r.getJSONObject("intervention");
		assertEquals("person 商家一直不处理 全额退款", step.optString("sponsor") + " " + step.optString("remark") + " " + step.optString("benefit"));
		// The intervention's urls point to a stored file, so the photo was uploaded with it.
		assertTrue(server.state().find("files", "url", step.optString("urls")) != null);
		String intervening = tab(manager, R.id.user_return_order_manager_order_return_intervene);
		assertTrue(intervening, intervening.contains("介入中 TH2023000801"));
	}

	@Test
	public void cancelAReturnOrApplyForThirdParty() throws Exception {
		Activity manager = fromUserCentre(R.id.user_center_user_returnorder);
		Activity info = open(manager, R.id.user_return_order_manager_list, "801");
		row(info, R.id.order_info_listview, -1, R.id.user_return_order_info_foot_returncancel).performClick();
		settle();
		assertEquals("退货申请已撤销", ShadowToast.getTextOfLatestToast());
		// Cancelling sets return 801 to state 4, and sets its order 607 to state 4 as well.
		assertEquals(4, returnOrder("801").optInt("state"));
		assertEquals(4, server.state().get("orders", "607").optInt("state"));
		assertTrue(tab(manager, R.id.user_return_order_manager_order_return_all).contains("退货作废 TH2023000801"));

		// Changes the server row directly. The tab is read again so the list reloads before 802 is
		// opened.
		returnOrder("802").put("state", 1).put("disagreereason", "商品已使用"); // the shop disagrees
		tab(manager, R.id.user_return_order_manager_order_return_all);
		info = open(manager, R.id.user_return_order_manager_list, "802");
		assertEquals(View.VISIBLE, row(info, R.id.order_info_listview, -1, R.id.user_return_order_info_foot_disagreelayout).getVisibility());
		row(info, R.id.order_info_listview, -1, R.id.user_return_order_info_foot_apply_ensure).performClick();
		// Asking for a third party with an empty reason is refused with a toast.
		assertEquals("请输入理由", ShadowToast.getTextOfLatestToast());
		((EditText) row(info, R.id.order_info_listview, -1, R.id.user_return_order_info_foot_apply_cause)).setText("商品未使用");
		row(info, R.id.order_info_listview, -1, R.id.user_return_order_info_foot_apply_ensure).performClick();
		settle();
		assertEquals("已申请第三方介入", ShadowToast.getTextOfLatestToast());
		// With a reason, return 802 moves to state 5 and keeps the reason as thirdreason.
		assertEquals(5, returnOrder("802").optInt("state"));
		assertEquals("商品未使用", returnOrder("802").optString("thirdreason"));
	}

	/** Calls the interface with the request keys and values; the answer's message */
	private String call(String name, String... keyValues) throws Exception {
		Communication c = communication(name);
		// Reads the arguments as key, value pairs. An odd count runs past the end of the array.
		for (int i = 0; i < keyValues.length; i += 2) {
			c.putValue(keyValues[i], keyValues[i + 1]);
		}
		return run(c).getResultData().optString("message");
	}

	@Test
	public void theShopDecidesAndRefundsOnlyWhenTheGoodsAreBack() throws Exception {
		// Logs in as the second user, who makes the shop's decisions here.
		login("13800000002", "123456");
		// A state that the return's current state does not allow is refused with the same message
		// each time.
		assertEquals("当前状态不能执行该操作", call("returnOrderCancel", "returnId", "801", "state", "4"));
		assertEquals("已拒绝退货", call("returnOrderCancel", "returnId", "801", "state", "1", "reason", "已拆封"));
		assertEquals("已拆封", returnOrder("801").optString("disagreereason"));
		assertEquals("当前状态不能执行该操作", call("returnOrderCancel", "returnId", "801", "state", "2"));
		assertEquals("当前状态不能执行该操作", call("returnOrderCancel", "returnId", "802", "state", "6"));
		assertEquals(42400, server.state().get("shops", "101").optInt("beanFee"));
		returnOrder("802").put("state", 3); // the buyer has sent the goods back
		// Once the goods are marked as sent back, state 6 completes the return and moves the
		// refund.
		assertEquals("退货完成，已退款", call("returnOrderCancel", "returnId", "802", "state", "6"));
		assertEquals(6, returnOrder("802").optInt("state"));
		// The buyer's beans go from 5000 to 5000 + 4800, and the shop's from 42400 to 42400 −
		// 4800.
		assertEquals(5000 + 4800, server.state().get("users", "1").optInt("beanFee"));
		assertEquals(42400 - 4800, server.state().get("shops", "101").optInt("beanFee"));
		String records = "";
		for (JSONObject record : server.state().findAll("beanRecords", "note", "退货退款TH2023000802")) {
			// Each record is written as subjectType, objectType, a colon and the amount. A person
			// record and a shop record move 4800 in opposite directions.
			records += record.optString("subjectType") + record.optInt("objectType") + ":" + record.optInt("amount") + " ";
		}
		assertEquals("person8:4800 shop8:-4800 ", records);
		assertEquals("已确认收货", call("sellOrderGet", "orderId", "603"));
		assertEquals("订单不存在", call("sellOrderGet", "orderId", "608"));
	}

	@Test
	public void ordersRefuseWrongStatesItemsAndAmounts() throws Exception {
		login("13800000001", "123456");
		// %d is the quantity of product 203 asked for in each request below.
		String item = "[{\"shopId\":\"101\",\"productId\":\"203\",\"productPrice\":4800,\"productNum\":%d}]";
		assertEquals("当前状态不能取消", call("sellOrderCancel", "orderId", "603", "reason", "x"));
		assertEquals("订单不存在", call("sellOrderCancel", "orderId", "609", "reason", "x"));
		assertEquals("当前状态不能退货", call("createReturnOrder", "orderId", "606", "json", String.format(item, 1), "amt", "100", "reason", "0"));
		// Asking to return 2 units of order 603 is refused.
		assertEquals("退货商品或数量不对", call("createReturnOrder", "orderId", "603", "json", String.format(item, 2), "amt", "100", "reason", "0"));
		// 4801 for one unit is over its 4800 price and is refused.
		assertEquals("退款金额不对", call("createReturnOrder", "orderId", "603", "json", String.format(item, 1), "amt", "4801", "reason", "0"));
		// None of the refused calls changed anything: order 603 keeps state 3 and there are still
		// 2 returns.
		assertEquals(3, server.state().get("orders", "603").optInt("state"));
		assertEquals(2, server.state().table("returnOrders").size());
		server.state().get("goods", "202").put("state", 4);
		// Buying again is refused while a product of the order is in goods state 4. The message
		// names that product.
		assertEquals("全身精油SPA已下架", call("buyAgain", "orderId", "606"));
		// The refused purchase added no order, so the count stays at 10.
		assertEquals(10, server.state().table("orders").size());
		assertEquals("当前状态不能执行该操作", call("callThird", "returnId", "802", "reason", "x"));
	}
}
