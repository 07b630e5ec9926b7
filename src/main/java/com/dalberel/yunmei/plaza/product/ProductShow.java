/*
 * Shows one product's details: onCreate reads the product id from the launching intent, load
 * requests "getGoodsInfo" and fills in the prices, shop, rating and images, and function handles
 * the clicks on the screen's buttons. The product JSON stored by load is shared by the click
 * handlers, the purchase popup and the two order-data builders, so those actions depend on the
 * load request having succeeded first. The buy popup keeps buyNum and buyPrice in fields that its
 * quantity buttons update. Its confirm button sends display JSON and request JSON to the order
 * confirmation screen.
 */
package com.dalberel.yunmei.plaza.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.LoginDialog;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.messagecenter.MessageChat;
import com.dalberel.yunmei.order.SellOrderConfirm;
import com.dalberel.yunmei.shopcar.ShopCarFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ProductShow
 * @Description: 商品详情
 */
public class ProductShow extends NetworkAccessActivity {

	/**
	 * A ratio of 1.0 makes every product image square, so a screen 1080 px wide gets 1080x1080
	 * images.
	 */
	private final static float widthHeightRatio = (float) 1 / 1;

	private String productId;

	private ImageView firstImage;
	private TextView name;
	private TextView num;
	private TextView sellNum;
	private TextView trucePrise;
	private TextView discoutPrise;
	private TextView content;
	private LinearLayout images;

	private ImageView shopLogo;
	private String shopLogoUrl;
	private RatingBar star;
	private TextView shopName;

	private LinearLayout bottomBar;

	/**
	 * Set only when the goods request succeeds; the discuss action does nothing while it is still
	 * null.
	 */
	private JSONObject productInfo;

	private String shopId;
	private String unit;

	/**
	 * Always recomputed from buyNum and the discount price, and used as the total in both order
	 * payloads.
	 */
	private Double buyPrice;
	/**
	 * Starts at 1 and goes back to 1 only when the popup is cancelled, so after a confirm the next
	 * popup opens with the last quantity.
	 */
	private int buyNum = 1;
	private PopupWindow buyPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Product id passed by the caller under the "id" extra and sent with the goods request in
		// load.
		productId = this.getIntent().getStringExtra("id");
		setContentView(R.layout.product_info_show);
		initView();
	}

	private void initView() {
		setTitle("商品详情");
		firstImage = itisImageView(R.id.product_info_show_image);
		name = itisTextView(R.id.product_info_show_name);
		num = itisTextView(R.id.product_info_show_num);
		sellNum = itisTextView(R.id.product_info_show_sellnum);
		trucePrise = itisTextView(R.id.product_info_show_truethprice);
		discoutPrise = itisTextView(R.id.product_info_show_discountprice);
		content = itisTextView(R.id.product_info_show_content_);
		images = (LinearLayout) this.findViewById(R.id.product_info_show_images);

		shopLogo = itisImageView(R.id.product_info_show_shoplogo);
		star = (RatingBar) findViewById(R.id.product_info_show_star);
		// A read-only indicator with whole-star steps from 0 to 5.
		star.setMax(5);
		star.setNumStars(5);
		star.setStepSize(1.0f);
		star.setIsIndicator(true);

		shopName = itisTextView(R.id.product_info_show_shopname);

		bottomBar = (LinearLayout) findViewById(R.id.product_info_show_bottow);
	}

	@Override
	protected void load() {
		Communication ci = getCommunication("getGoodsInfo");
		ci.setWhat("正在加载");
		ci.putValue("id", productId);
		ci.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				// The response's "data" object holds both the "product" record and the
				// "productImg" array read below.
				JSONObject json = ci.getResultData().optJSONObject("data");

				productInfo = json.optJSONObject("product");

				unit = productInfo.optString("unit");

				shopId = productInfo.optString("shopId");
				unit = productInfo.optString("unit");
				// Quantities are shown with the product's unit appended.
				num.setText("商品总数：" + productInfo.optString("quantity") + unit);
				sellNum.setText("销售数量：" + productInfo.optString("saleQuantity")
						+ unit);
				// Each price is split by PriceHelper into a yuan part and a gold-bean part, shown
				// together.
				trucePrise
						.setText(String.valueOf(PriceHelper
								.getYuanFromBean(productInfo.optDouble("price")))
								+ "元 "
								+ PriceHelper.getBeanFromBean(productInfo
										.optDouble("price")) + "金豆");
				discoutPrise
						.setText(String.valueOf(PriceHelper
								.getYuanFromBean(productInfo
										.optDouble("discountPrice")))
								+ "元 "
								+ PriceHelper.getBeanFromBean(productInfo
										.optDouble("discountPrice")) + "金豆");
				// Strikes through the regular price so the discount price below reads as the one
				// that applies.
				trucePrise.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);

				name.setText(productInfo.optString("name"));
				content.setText(productInfo.optString("remark"));
				content.setLineSpacing(20, (float) 1.0);

				shopName.setTag(productInfo.optString("shopName"));
				shopName.setText(productInfo.optString("shopName"));
				star.setRating(Float.valueOf(productInfo
						.optInt("evaluatelevel")));

				// This request object is used only for its URL, which PictureLoader takes as the
				// base for every image path below.
				Communication cif = getCommunication("loadImageByUrl");
				shopLogoUrl = productInfo.optString("logoUrl");
				PictureLoader.loadImageFromUrl(ProductShow.this,
						cif.getUrl(), shopLogoUrl, shopLogo,
						R.drawable.head_default);
				JSONArray ja = json.optJSONArray("productImg");
				// Each image is sized to the screen width with a height of width /
				// widthHeightRatio. Type 1 replaces the top image, type 0 is appended to the
				// gallery, and any other type is ignored.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.optJSONObject(i);
					int width = ScreenHelper
							.getScreenWidth(con);
					LayoutParams l = new LayoutParams(width,
							(int) (width / widthHeightRatio));

					int imageType = j.optInt("imgType");
					if (imageType == 1) {
						firstImage.setLayoutParams(l);
						PictureLoader.loadImageFromUrl(ProductShow.this,
								cif.getUrl(), j.optString("maxUrl"),
								firstImage,
								R.drawable.image_default_1000_1000);
					} else if (imageType == 0) {
						ImageView image = new ImageView(ProductShow.this);
						image.setLayoutParams(l);
						PictureLoader.loadImageFromUrl(ProductShow.this,
								cif.getUrl(), j.optString("maxUrl"),
								image,
								R.drawable.image_default_1000_1000);
						images.addView(image);
					}
				}

			}
		});
		httpRequest(ci);
	}

	/**
	 * Click handler for the screen's buttons. The first switch handles the shop and discussion
	 * actions, which are open to visitors, and sends every other button through a login check
	 * before the second switch runs it.
	 */
	public void function(View view) {

		switch (view.getId()) {
		case R.id.product_info_show_goshop:
			Intent i = new Intent(this, ShopShow.class);
			i.putExtra("shopId", shopId);
			startActivity(i);
			break;
		case R.id.product_info_show_discuss:
			if (productInfo == null)
				break;
			Intent intent1 = new Intent(this, ProductDiscuss.class);
			intent1.putExtra("data", productInfo.toString());
			startActivity(intent1);
			break;
		default:
			// Clicks are blocked while the visitor check runs and allowed again on both paths. A
			// visitor sees the login dialog and the method returns before any action runs.
			view.setClickable(false);
			if (isVisitor()) {
				LoginDialog.ShowDialog(this);
				view.setClickable(true);
				return;
			}
			view.setClickable(true);
			break;
		}

		// The shop and discussion buttons also reach this switch, but they fall into its empty
		// default.
		switch (view.getId()) {
		case R.id.product_info_show_translate:
			Intent intent1 = new Intent(this, MessageChat.class);
			intent1.putExtra("anotherId", shopId);
			intent1.putExtra("anotherUrl", shopLogoUrl);
			intent1.putExtra("type", 1);
			startActivity(intent1);
			break;
		case R.id.product_info_show_collect:
			Communication ci = getCommunication("colletProduct");
			ci.setWhat("正在收藏...");
			// The product id is read as a long and sent as its string form.
			ci.putValue("productId", String.valueOf(productInfo
					.optLong("id")));
			ci.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					Toast.makeText(ProductShow.this.getBaseContext(),
							ci.getResultData().optString("message"),
							Toast.LENGTH_SHORT).show();
				}
			});
			httpRequest(ci);
			break;
		case R.id.product_info_show_addshopcar:
			Communication ci1 = getCommunication("shopCarAdd");
			ci1.setWhat("正在加入购物车...");
			ci1.putValue("shopId",
					String.valueOf(productInfo.optLong("shopId")));
			ci1.putValue("productId",
					String.valueOf(productInfo.optLong("id")));
			ci1.putValue("productNum", "1");
			ci1.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					Toast.makeText(ProductShow.this.getBaseContext(),
							ci.getResultData().optString("message"),
							Toast.LENGTH_SHORT).show();
					// Marks the shopping cart fragment for reload so it shows the newly added
					// item.
					ProductShow.this.needReload(ShopCarFragment.class);
				}
			});
			httpRequest(ci1);
			break;
		case R.id.product_info_show_buy:
			// A new popup is built on every buy click; it is shown only if it is not already
			// showing.
			getBuyPopUpWindow(this, productInfo);
			if (buyPop != null && !buyPop.isShowing()) {
				buyPop.showAtLocation(bottomBar, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获得商品选择菜单
	 * 
	 */
	public void getBuyPopUpWindow(Context con, final JSONObject itemJson) {
		// The unit price is the discount price. buyPrice is always computed as that unit price
		// combined with buyNum through PriceHelper.mul.
		final double price_ = PriceHelper.getDouble(itemJson
				.optDouble("discountPrice"));
		buyPrice = PriceHelper.mul(price_, buyNum);
		View view = LayoutInflater.from(con).inflate(R.layout.buy_choose, null);
		ImageView add = (ImageView) view.findViewById(R.id.buy_choose_add);
		ImageView minus = (ImageView) view
				.findViewById(R.id.buy_choose_minuse);
		ImageView image = (ImageView) view
				.findViewById(R.id.buy_choose_image);
		final EditText num = (EditText) view
				.findViewById(R.id.buy_choose_num);
		TextView content = (TextView) view
				.findViewById(R.id.buy_choose_content);
		final TextView price = (TextView) view
				.findViewById(R.id.buy_choose_truceprise);
		Button yes = (Button) view.findViewById(R.id.buy_choose_yes);
		Button no = (Button) view.findViewById(R.id.buy_choose_no);

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				buyNum = buyNum + 1;
				buyPrice = PriceHelper.mul(price_, buyNum);
				price.setText(String.valueOf(buyPrice));
				num.setText(String.valueOf(buyNum));
			}
		});
		minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Quantity never drops below 1: at 1, a minus click goes to 0, is restored to 1,
				// and the displayed values stay the same.
				buyNum = buyNum - 1;
				if (buyNum <= 0) {
					buyNum = buyNum + 1;
				} else {
					buyPrice = PriceHelper.mul(price_, buyNum);
					price.setText(String.valueOf(buyPrice));
					num.setText(String.valueOf(buyNum));
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancelling resets the quantity so the next popup starts at 1.
				buyNum = 1;
				if (buyPop != null)
					buyPop.dismiss();

			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProductShow.this,
						SellOrderConfirm.class);
				// The confirmation screen gets the service flag, the display JSON and the request
				// JSON, all built from the current buyNum and buyPrice.
				intent.putExtra("isService", itemJson.optBoolean("isService"));
				intent.putExtra("data", getBuyDataForShow(itemJson));
				intent.putExtra("requestString", getBuyDataForRequest(itemJson));
				if (buyPop != null)
					buyPop.dismiss();
				startActivity(intent);
			}
		});
		content.setText(itemJson.optString("name"));
		price.setText(String.valueOf(buyPrice));
		num.setText(String.valueOf(buyNum));
		Communication imageCommunication = getCommunication("loadImageByUrl");
		PictureLoader.loadImageFromUrl(con, imageCommunication.getUrl(),
				itemJson.optString("minUrl"), image, R.drawable.loading);
		// The popup fills the screen and is stored in buyPop so the cancel and confirm handlers
		// can dismiss it.
		buyPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	/**
	 * 得到提交数据
	 * 
	 */
	private String getBuyDataForRequest(JSONObject itemJson) {
		// Builds a one-element array for the order request. Shop, product and version ids are sent
		// as strings, and productPrice is the total buyPrice, not the unit price. If a put fails,
		// the error is logged and whatever was built so far is returned.
		JSONArray ja = new JSONArray();
		try {
			JSONObject j = new JSONObject();
			j.put("shopId", String.valueOf(itemJson.optLong("shopId")));
			j.put("productId", String.valueOf(itemJson.optLong("id")));
			j.put("productVersion",
					String.valueOf(itemJson.optLong("version")));
			j.put("productPrice", buyPrice);
			j.put("productNum", buyNum);
			ja.put(j);
		} catch (JSONException e) {
			Reporter.e("getDataForRequst()", e);
		}
		return ja.toString();
	}

	/**
	 * 得到显示数据
	 * 
	 */
	private String getBuyDataForShow(JSONObject itemJson) {
		// Builds a nested display object: listData holds one shop entry, with shopid and shopname,
		// whose children array holds the single product. Here productprice is the unit discount
		// price, while totalPrice and totalNum carry buyPrice and buyNum. A JSONException is
		// logged, and the partly filled object is returned.
		JSONObject Ojson = new JSONObject();
		try {
			JSONArray Oja = new JSONArray();
			JSONObject Ijson = new JSONObject();

			JSONArray Ija = new JSONArray();
			JSONObject json = new JSONObject();

			json.putOpt("minurl", itemJson.optString("minUrl"));
			json.putOpt("productid", itemJson.optLong("id"));
			json.putOpt("productnum", buyNum);
			json.putOpt("productname", itemJson.optString("name"));
			json.putOpt("productprice",
					PriceHelper.getDouble(itemJson.optDouble("discountPrice")));

			Ija.put(json);

			Ijson.putOpt("children", Ija);
			Ijson.putOpt("shopid", itemJson.optLong("shopId"));
			Ijson.putOpt("shopname", itemJson.optString("shopName"));

			Oja.put(Ijson);
			Ojson.putOpt("listData", Oja);
			Ojson.putOpt("totalPrice", buyPrice);
			Ojson.putOpt("totalNum", buyNum);

		} catch (JSONException e) {
			Reporter.e("getBuyDataForShow()", e);
		}
		return Ojson.toString();
	}

}
