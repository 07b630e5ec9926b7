/*
 * Bridges a WebView's JavaScript to native screens. Its @JavascriptInterface methods let page
 * script start scanning, read the stored user and shop info, and open the shop, payment, coupon
 * and order-confirmation screens. Scanning is asynchronous: scan() starts the capture under
 * SCAN_REQUEST, and the hosting activity has to forward its activity results to
 * activityResponseDispose, which passes the scanned text back into the page. getCookieList reads
 * the cookies that are stored in shared preferences as a JSON array.
 */
package com.dalberel.yunmei.plaza.active;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.base.BaseActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.order.SellOrderConfirm;
import com.dalberel.yunmei.other.PayAllot;
import com.dalberel.yunmei.usercenter.userplus.UserTicket;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用Javascript对外接口方法的实现
 */
public class ActiveProvider {

	/**
	 * This request code pairs scan() with activityResponseDispose; results with any other code are
	 * ignored there.
	 */
	public static final int SCAN_REQUEST = 17188;

	private BaseActivity activity;
	private WebView web;
	/**
	 * This is the same object as activity, held as a plain Context for intents, toasts and
	 * preferences.
	 */
	private Context con;

	public ActiveProvider(BaseActivity activity, WebView web) {
		this.con = activity;
		this.activity = activity;
		this.web = web;
	}

	/**
	 * 扫码方法
	 */
	@JavascriptInterface
	public void scan() {
		Intent intent = new Intent(con, BinaryCodeCapture.class);
		activity.startActivityForResult(intent, SCAN_REQUEST);
	}

	/**
	 * 获取当前用户信息
	 */
	@JavascriptInterface
	public String getUserInfo() {
		String userInfo = activity
				.loadUserData("ordinaryUserInfo", null);
		// The method returns the literal text "null" rather than Java null, so the script always
		// gets a string, and that string parses as JSON null.
		if (userInfo == null) {
			return "null";
		} else {
			return userInfo;
		}
	}

	/**
	 * 获取当前商户信息
	 */
	@JavascriptInterface
	public String getShopInfo() {
		String shopInfo = activity.loadUserData("commercialUserInfo",
				null);
		if (shopInfo == null) {
			return "null";
		} else {
			return shopInfo;
		}
	}

	/**
	 * 打开一个商户都详情界面
	 */
	@JavascriptInterface
	public void openShop(String shopId) {
		Intent intent = new Intent(con, ShopShow.class);
		intent.putExtra("shopId", shopId);
		intent.putExtra("isByShop", true);
		con.startActivity(intent);
	}

	/**
	 * 打开支付界面
	 * 
	 * @param orderInfo
	 *            订单信息
	 */
	@JavascriptInterface
	public void openPayAllot(String orderInfo) {
		con.startActivity(new Intent(activity, PayAllot.class).putExtra(
				"orderInfo", orderInfo));
	}

	/**
	 * 提交订单
	 */
	@JavascriptInterface
	public void buy(String productInfo, int num) {
		// productInfo must be a JSON object string. If it cannot be parsed, only a short "数据错误"
		// toast is shown and no screen opens.
		try {
			JSONObject itemJson = new JSONObject(productInfo);
			Intent intent = new Intent(activity, SellOrderConfirm.class);
			intent.putExtra("isService", true);
			// The same product is sent in two shapes: a nested display model for the confirmation
			// screen and a flat request array for submitting.
			intent.putExtra("data", getBuyDataForShow(itemJson, num));
			intent.putExtra("requestString",
					getBuyDataForRequest(itemJson, num));
			con.startActivity(intent);
		} catch (JSONException e) {
			ToastMaker.showShort(con, "数据错误");
		}
	}

	/**
	 * 快速购买
	 */
	public void buyFast(String productInfo, int num) {

	}

	/**
	 * 打开用户领惠券界面
	 */
	@JavascriptInterface
	public void showUserTicket() {
		activity.startActivity(new Intent(activity,UserTicket.class));
	}

	/**
	 * Builds a one-element array whose values are all strings. A missing long becomes "0" and a
	 * missing discountPrice becomes "NaN". For example, shopId 12, id 5, version 2, discountPrice
	 * 9.9 and num 3 give
	 * [{"shopId":"12","productId":"5","productVersion":"2","productPrice":"9.9","productNum":"3"}].
	 */
	private String getBuyDataForRequest(JSONObject itemJson, int num) {
		JSONArray ja = new JSONArray();
		try {
			JSONObject j = new JSONObject();
			j.put("shopId", String.valueOf(itemJson.optLong("shopId")));
			j.put("productId", String.valueOf(itemJson.optLong("id")));
			j.put("productVersion", String.valueOf(itemJson.optLong("version")));
			j.put("productPrice",
					String.valueOf(itemJson.optDouble("discountPrice")));
			j.put("productNum", String.valueOf(num));
			ja.put(j);
		} catch (JSONException e) {
			Reporter.e("getDataForRequst()", e);
		}
		return ja.toString();
	}

	/**
	 * Nests the item as listData[0].children[0] under its shop. It is priced with
	 * beanDiscountPrice, while the request uses discountPrice. totalPrice comes from
	 * PriceHelper.mul of that price and num, and totalNum equals num. If a JSONException is
	 * thrown, it is logged and whatever was built before it is returned.
	 */
	private String getBuyDataForShow(JSONObject itemJson, int num) {
		JSONObject Ojson = new JSONObject();
		try {
			JSONArray Oja = new JSONArray();
			JSONObject Ijson = new JSONObject();
			JSONArray Ija = new JSONArray();
			JSONObject json = new JSONObject();
			json.putOpt("minurl", itemJson.optString("minUrl"));
			json.putOpt("productid", itemJson.optLong("id"));
			json.putOpt("productnum", num);
			json.putOpt("productname", itemJson.optString("name"));
			json.putOpt("productprice",
					PriceHelper.getDouble(itemJson
							.optDouble("beanDiscountPrice")));
			Ija.put(json);
			Ijson.putOpt("children", Ija);
			Ijson.putOpt("shopid", itemJson.optLong("shopId"));
			Ijson.putOpt("shopname", itemJson.optString("shopName"));
			Oja.put(Ijson);
			Ojson.putOpt("listData", Oja);
			Ojson.putOpt("totalPrice",
					PriceHelper.mul(itemJson.optDouble("beanDiscountPrice"),
							num));
			Ojson.putOpt("totalNum", num);
		} catch (JSONException e) {
			Reporter.e("getBuyDataForShow()", e);
		}
		return Ojson.toString();
	}

	public void activityResponseDispose(int requestCode, int resultCode,
			Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled scans do nothing.
		if (requestCode == SCAN_REQUEST && resultCode == -1) {
			// The scan text comes from the capture screen's "result" extra. The script then calls
			// the page's getShop with that text and invokes whatever getShop returns, because of
			// the trailing ().
			String scanResult = data.getExtras().getString("result");
			// 扫码内容作为转义后的字符串字面量传入脚本
			web.loadUrl("javascript:getShop(" + JSONObject.quote(scanResult) + ")()");
		}
	}
	/**
	 * Returns an empty list when no cookie string is stored (the default "") or when the stored
	 * value fails to parse, since any exception is only printed.
	 */
	public List<String> getCookieList() {
		List<String> cookieList = new LinkedList<String>();
		try {
			String s = SharedPreferencesAccessor.summonSharedPreferencesAccessor(
					con).getValue("http_communicate_cookie",
					"cookie", "");
			Log.i("获取CookieList", s);
			if (!"".equals(s)) {
				JSONArray ja = new JSONArray(s);
				for (int i = 0; i < ja.length(); i++) {
					cookieList.add(ja.optString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cookieList;
	}
}
