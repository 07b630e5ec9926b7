/*
 * Robolectric tests for the logged-in user's delivery addresses. They list, create, update and
 * delete addresses from the user centre, and pick an address for a delivery order on the order
 * confirmation screen. The helpers build on the shadow record of activities started for a result.
 * forResult only peeks at the pending intent and starts that screen itself. answer later takes the
 * same intent off the queue and hands the finished child's result code and intent back to the
 * parent. forResult must therefore come before answer, once for each child. chooseArea puts both
 * together to set the three area wheels. The effects are checked both on screen and in the server
 * state.
 */
package com.dalberel.yunmei.usercenter.user.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.AddressChoose;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.order.OrderPreparePay;
import com.dalberel.yunmei.order.SellOrderConfirm;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;
import com.lanritor.android.application.support.views.wheel.WheelView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J41 the address book from the user centre, J40 a delivery order to the address chosen for it. */
public class AddressTest extends AppTest {

	/** The view with this id whose tag contains the text. */
	static View tagged(View root, int id, String tag) {
		// Checks this view before its children, so the first match in depth-first order wins. A
		// null tag becomes the text "null", and matching is by substring: the word "1" matches any
		// tag that contains a 1.
		if (root.getId() == id && String.valueOf(root.getTag()).contains(tag)) {
			return root;
		}
		// The loop condition tests for ViewGroup before casting, so leaf views just end the loop.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = tagged(((ViewGroup) root).getChildAt(i), id, tag);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Starts the screen from started for a result, lets it finish, and hands its result back. */
	private void answer(Activity from, Activity child) throws Exception {
		// Takes the pending intent off the queue; it was only peeked at by forResult. The child
		// must already be finishing, which shows it set its own result.
		ShadowActivity.IntentForResult sent = shadowOf(from).getNextStartedActivityForResult();
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(sent.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	private Activity forResult(Activity from) throws Exception {
		// Peeks without removing, so a later answer call can still take this same intent.
		ShadowActivity.IntentForResult sent = shadowOf(from).peekNextStartedActivityForResult();
		// Starts the class named in the intent's component, with that intent, so the child sees
		// the extras its parent sent.
		return start(Class.forName(sent.intent.getComponent().getClassName()).asSubclass(Activity.class), sent.intent);
	}

	private void chooseArea(Activity form, int province, int city, int district) throws Exception {
		// Opens the area picker for a result, turns the province, city and district wheels to the
		// given positions, confirms, and feeds the result back to the form.
		form.findViewById(R.id.updata_addr_chooseaddr).performClick();
		AddressChoose choose = (AddressChoose) forResult(form);
		((WheelView) choose.findViewById(R.id.id_province)).setCurrentItem(province);
		((WheelView) choose.findViewById(R.id.id_city)).setCurrentItem(city);
		((WheelView) choose.findViewById(R.id.id_district)).setCurrentItem(district);
		choose.findViewById(R.id.btn_confirm).performClick();
		answer(form, choose);
	}

	@Test
	public void addressesAreListedCreatedUpdatedAndDeleted() throws Exception {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		((LinearLayout) main.findViewById(R.id.main_bottom_linearlayout)).getChildAt(3).findViewById(R.id.main_text).performClick();
		main.findViewById(R.id.user_center_user_address).performClick();
		AddressManager manager = (AddressManager) next(main);
		assertTrue(texts(manager.findViewById(R.id.personal_addr_list)).contains("福华路100号"));

		manager.findViewById(R.id.modle_function).performClick();
		CreateAddress create = (CreateAddress) forResult(manager);
		((EditText) create.findViewById(R.id.update_addr_peoplename)).setText("小刚");
		((EditText) create.findViewById(R.id.update_addr_peoplephone)).setText("13900000009");
		((EditText) create.findViewById(R.id.update_addr_addr)).setText("科技园一路8号");
		create.findViewById(R.id.update_addr_save).performClick();
		settle();
		// Saving with name, phone and street filled in but no area chosen is refused with a toast.
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
		chooseArea(create, 3, 1, 2);
		// Wheel positions 3, 1 and 2 give the area 广东省, 深圳市, 南山区, shown joined by commas.
		assertEquals("广东省,深圳市,南山区", ((TextView) create.findViewById(R.id.publish_addr_addresschoose)).getText().toString());
		create.findViewById(R.id.update_addr_save).performClick();
		settle();
		answer(manager, create);
		JSONObject added = server.state().find("addresses", "detail", "科技园一路8号");
		// The new row belongs to receiver 1 and stores the area parts separately, together with
		// the postcode 440305.
		assertEquals("1 小刚 13900000009 广东省 深圳市 南山区 440305", added.getString("receiverpeopleid") + " " + added.getString("consignee") + " "
				+ added.getString("phone") + " " + added.getString("province") + " " + added.getString("city") + " "
				+ added.getString("county") + " " + added.getString("postcode"));
		assertTrue(texts(manager.findViewById(R.id.personal_addr_list)).contains("科技园一路8号"));

		// Finds the edit button of the new address through the row tag that holds its street.
		tagged(manager.getWindow().getDecorView(), R.id.personal_addr_manager_item_updata, "科技园一路8号").performClick();
		UpdateAddress update = (UpdateAddress) forResult(manager);
		assertEquals("小刚", ((EditText) update.findViewById(R.id.update_addr_peoplename)).getText().toString());
		// Positions 0, 0 and 1 move the address to 北京市, as the check below shows.
		chooseArea(update, 0, 0, 1);
		((EditText) update.findViewById(R.id.update_addr_addr)).setText("长安街1号");
		update.findViewById(R.id.update_addr_save).performClick();
		settle();
		answer(manager, update);
		// Reads `added` again, the object found before the update. This passes only if the update
		// changed that same row object.
		assertEquals("北京市 长安街1号", added.getString("province") + " " + added.getString("detail"));
		assertTrue(texts(manager.findViewById(R.id.personal_addr_list)).contains("长安街1号"));

		// Clicks the first delete button in depth order whose tag contains "1". Afterwards address
		// 1 is gone from the server and its street is gone from the list.
		tagged(manager.getWindow().getDecorView(), R.id.personal_addr_manager_item_delete, "1").performClick();
		settle();
		assertNull(server.state().get("addresses", "1"));
		String shown = texts(manager.findViewById(R.id.personal_addr_list));
		assertFalse(shown, shown.contains("福华路100号"));
	}

	@Test
	public void aDeliveryOrderGoesToTheAddressChosenForIt() throws Exception {
		login("13800000001", "123456");
		// One shop with 2 units of product 203 at 4800 each, so totalPrice is 2 × 4800 = 9600.
		Intent intent = new Intent(app, SellOrderConfirm.class)
				.putExtra("data", "{\"listData\":[{\"shopid\":101,\"shopname\":\"王记小馆\",\"children\":[{\"productid\":203,\"productnum\":2,"
						+ "\"productname\":\"补水面膜套装\",\"productprice\":4800,\"minurl\":\"goods203.png\"}]}],\"totalPrice\":9600,\"totalNum\":2}")
				.putExtra("requestString", "[{\"shopId\":\"101\",\"productId\":\"203\",\"productVersion\":\"1\",\"productPrice\":9600,\"productNum\":2}]");
		SellOrderConfirm confirm = start(SellOrderConfirm.class, intent);
		confirm.findViewById(R.id.buy_order_confirm_foot_commit).performClick();
		settle();
		// Committing before any address is chosen is refused with a toast.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		confirm.findViewById(R.id.order_confirm_head_choose).performClick();
		AddressManager manager = (AddressManager) forResult(confirm);
		ListView list = (ListView) manager.findViewById(R.id.personal_addr_list);
		// Picks list position 1, passing the view at child 1. The manager then finishes with that
		// address as its result.
		list.performItemClick(list.getChildAt(1), 1, 1);
		answer(confirm, manager);
		// The chosen address is also kept in the preferences under the user's phone number, as
		// defaultAddress.
		assertTrue(appDataOfUser("defaultAddress").contains("福华路100号"));
		assertTrue(texts(confirm.findViewById(R.id.order_confirm_head_root)).contains("福华路100号"));

		confirm.findViewById(R.id.buy_order_confirm_foot_commit).performClick();
		settle();
		List<JSONObject> orders = server.state().findAll("orders", "personid", "1");
		JSONObject order = orders.get(orders.size() - 1);
		// The new order keeps saleamt 9600 and the chosen address 1, with its district and
		// consignee. The last order found for person 1 is taken as the new one.
		assertEquals("0 0 0 9600 1 福田区 小明", order.getInt("state") + " " + order.getInt("ordertype") + " " + order.getInt("receivetype") + " "
				+ order.getInt("saleamt") + " " + order.getString("addressId") + " " + order.getString("county") + " " + order.getString("consignee"));
		assertTrue(next(confirm) instanceof OrderPreparePay);
	}

	private String appDataOfUser(String key) {
		// String.valueOf turns a missing value into the text "null", so contains checks fail
		// instead of throwing.
		return String.valueOf(SharedPreferencesAccessor.summonSharedPreferencesAccessor(app).getValue("13800000001", key, null));
	}
}
