/*
 * Shows one purchased service card, passed in as a JSON string extra named "data": image, shop,
 * service name, type, purchase date, remaining uses, a verification code and a square code image.
 * After filling those, load asks "getDiscussByCard" for the user's review of this card. If a row
 * comes back, the review text, star rating, photos and any shop reply are shown, and the action
 * button opens Reset with the review id; if not, the review areas are hidden and the button opens
 * Create with the card id. Tapping the shop block opens ShopShow, and the record link opens
 * UserServiceRecorder for the product.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.discuss.Create;
import com.dalberel.yunmei.discuss.Reset;
import com.dalberel.yunmei.find.shop.ShopShow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceShow extends NetworkAccessActivity {

	/**
	 * Parsed card; stays null when the extra is missing or fails to parse, and then load fills
	 * nothing and sends no request.
	 */
	private JSONObject data;
	private String cardId;
	private String shopId;
	private String productId;
	/**
	 * Action button whose label and target both follow isDiscuss.
	 */
	private Button do_;
	private RelativeLayout shopInfoRoot;
	private ImageView serviceImage;
	private TextView shopName;
	private TextView serviceName;
	private TextView typeName;
	private TextView serviceTime;
	private TextView createTime;
	private TextView code;
	private ImageView codeImage;
	private RelativeLayout userSayLayout;
	private ImageView userHead;
	private TextView userSay;
	private RatingBar star;
	private LinearLayout imageLayout;
	private LinearLayout imageRoot;
	private TextView shopSay;
	private TextView recoder;
	/**
	 * Side length in pixels of each review photo, set once in adapt and applied in fillData.
	 */
	private int imageHight;
	/**
	 * False until the review lookup returns at least one row; while false a tap on the button
	 * opens the create screen.
	 */
	private boolean isDiscuss = false;
	private String evaluateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_service_show);
		initView();
		adapt();
	}

	private void adapt() {
		// Splits the screen width, less 50dp, into four; e.g. 1080px wide at density 3 gives (1080
		// - 150) / 4 = 232px.
		imageHight = (ScreenHelper.getScreenWidth(this) - DensityTurner
				.dp2px(this, 50)) / 4;
	}

	private void initView() {
		setTitle("服务详情");
		do_ = itisButton(R.id.user_service_show_commit);
		do_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// evaluateId is only set on the same path that sets isDiscuss, so the edit screen
				// always gets an id from a returned row.
				if (isDiscuss) {
					startActivity(new Intent(UserServiceShow.this, Reset.class)
							.putExtra("id", evaluateId));
				} else {
					startActivity(new Intent(UserServiceShow.this,
							Create.class).putExtra("id", cardId));
				}
			}
		});
		shopInfoRoot = (RelativeLayout) findViewById(R.id.user_service_show_shopinforoot);
		serviceImage = itisImageView(R.id.user_service_show_image);
		shopName = itisTextView(R.id.user_service_show_shopname);
		typeName = itisTextView(R.id.user_service_show_type);
		serviceName = itisTextView(R.id.user_service_show_name);
		serviceTime = itisTextView(R.id.user_service_show_times);
		createTime = itisTextView(R.id.user_service_show_time);
		shopInfoRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(UserServiceShow.this, ShopShow.class);
				// shopId comes from optLong, so a card without shopid passes "0" here.
				i.putExtra("shopId", shopId);
				i.putExtra("isByShop", true);
				startActivity(i);
			}
		});
		code = itisTextView(R.id.user_service_show_code);
		codeImage = itisImageView(R.id.user_service_show_codeimage);
		userSayLayout = (RelativeLayout) findViewById(R.id.user_service_show_user_say);
		userHead = itisImageView(R.id.user_service_show_user_say_image);
		userSay = itisTextView(R.id.user_service_show_user_say_content);
		star = (RatingBar) findViewById(R.id.user_service_show_user_say_star);
		// Read-only five-star bar with whole-star steps; it displays the review's level and takes
		// no input.
		star.setMax(5);
		star.setNumStars(5);
		star.setStepSize(1f);
		star.setIsIndicator(true);
		imageLayout = (LinearLayout) findViewById(R.id.user_service_show_user_images);
		imageRoot = (LinearLayout) findViewById(R.id.user_service_show_user_images_root);
		shopSay = itisTextView(R.id.user_service_show_shop_say_content);
		recoder = itisTextView(R.id.user_service_show_recoder);
		recoder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserServiceShow.this,
						UserServiceRecorder.class).putExtra("id", productId));
			}
		});
	}

	@Override
	protected void load() {
		String json = getIntent().getStringExtra("data");
		// Without the extra, data stays null and the screen keeps its layout defaults.
		if (json != null) {
			try {
				data = new JSONObject(json);
			} catch (JSONException e) {
				Reporter.e("load()", e);
			}
		}
		if (data != null) {
			// optLong returns 0 for a missing key, so these ids become "0" rather than null.
			cardId = String.valueOf(data.optLong("id"));
			productId = String.valueOf(data.optLong("productid"));
			shopId = String.valueOf(data.optLong("shopid"));

			// This communication only provides the base URL shared by both image loads below.
			Communication cf = getCommunication("loadImageByUrl");
			PictureLoader.loadImageFromUrl(this, cf.getUrl(),
					data.optString("minurl"), serviceImage, R.drawable.loading);
			serviceName.setText("服务名称：" + data.optString("productname"));
			shopName.setText("商户名称：" + data.optString("shopname"));
			typeName.setText("服务类别：" + data.optString("producttype"));
			createTime
					.setText("购买时间："
							+ TimeTurner.longPaseDate(data
									.optLong("createtime")));
			serviceTime.setText("剩余次数：" + data.optString("remainnum"));
			code.setText("验证码：" + data.optString("code"));
			// Makes the code image a square of screen width minus 80dp; e.g. 1080px at density 3
			// gives 1080 - 240 = 840px per side.
			int width0 = ScreenHelper.getScreenWidth(this)
					- DensityTurner.dp2px(this, 80);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) codeImage
					.getLayoutParams();
			params.width = width0;
			params.height = width0;
			codeImage.setLayoutParams(params);
			PictureLoader.loadImageFromUrl(this, cf.getUrl(),
					data.optString("codeurl"), codeImage,
					R.drawable.image_default_250_250);

			Communication c = getCommunication("getDiscussByCard");
			c.setWhat("");
			c.putValue("couponId", cardId);
			c.setCbl(new CommunicateBackDefault(this) {

				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					// This local array hides the data field; only its first row is used as the
					// review.
					JSONArray data = ci.getResultData().optJSONArray("Rows");
					if (data.length() > 0) {
						do_.setText("修改评论");
						isDiscuss = true;
						JSONObject json = data.optJSONObject(0);
						evaluateId = String.valueOf(json.optLong("id"));
						fillData(json);
					} else {
						do_.setText("评论");
						isDiscuss = false;
						userSayLayout.setVisibility(View.GONE);
						imageRoot.setVisibility(View.GONE);
					}
				}
			});
			httpRequest(c);
		}
	}

	private void fillData(JSONObject data) {
		Communication c = getCommunication("loadImageByUrl");
		userSayLayout.setVisibility(View.VISIBLE);
		// The portrait is loaded only for a non-empty URL; otherwise the layout's own image stays.
		String url = data.optString("portraiturl");
		if (url != null && !"".equals(url))
			PictureLoader.loadImageFromUrl(this, c.getUrl(), url, userHead,
					R.drawable.head_default);
		// optInt gives 0 when evaluatelevel is missing, which shows no stars.
		star.setRating(Float.valueOf(data.optInt("evaluatelevel")));
		userSay.setText("评论：" + data.optString("evaluatecontent"));
		String urls = data.optString("urls");
		// With no photo URLs, imageRoot keeps whatever visibility it already had.
		if (urls != null && !"".equals(urls)) {
			imageRoot.setVisibility(View.VISIBLE);
			// URLs are comma-separated and fill the slots in order; e.g. "a.jpg,b.jpg" with four
			// slots shows slots 0 and 1 and hides 2 and 3, and URLs beyond the slot count are not
			// shown.
			String[] netUrls = urls.split(",");
			for (int i = 0; i < imageLayout.getChildCount(); i++) {
				// Every child of imageLayout is cast to ImageView, so the layout must hold only
				// ImageViews.
				ImageView iv = (ImageView) imageLayout.getChildAt(i);
				LinearLayout.LayoutParams layParms = (LinearLayout.LayoutParams) iv
						.getLayoutParams();
				layParms.height = imageHight;
				layParms.width = imageHight;
				iv.setLayoutParams(layParms);
				if (i < netUrls.length) {
					iv.setVisibility(View.VISIBLE);
					PictureLoader.loadImageFromUrl(this, c.getUrl(),
							netUrls[i], iv, R.drawable.loading);
				} else {
					iv.setVisibility(View.GONE);
				}
			}
		}
		// Without a reply, shopSay keeps its layout text.
		if (data.optBoolean("isreply")) {
			shopSay.setText("商户回复："
					+ data.optString("replycontent")
					+ "\n回复时间："
					+ TimeTurner.longPaseTime(data.optLong("replytime")));
		}
	}
}
