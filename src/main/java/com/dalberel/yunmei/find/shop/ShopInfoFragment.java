/*
 * Shows one shop's profile, whose id comes from the host activity's "shopId" extra. load() fetches
 * "getCommercialUserInfoById"; on success it keeps the result in shopData, loads the logo and a
 * screen-wide background image, and fills in the text fields and rating. It shows the ticket
 * button only when the shop reports tickets. onClick opens the map from shopData. The collect and
 * ticket buttons are first checked against visitor status: collect posts "colletShop" and toasts
 * the server message, ticket opens ShopTicketAdvShow.
 */
package com.dalberel.yunmei.find.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.LoginDialog;
import com.dalberel.yunmei.base.NetworkAccessFragment;
import com.dalberel.yunmei.other.ShowLocationInMap;

import org.json.JSONObject;

/**
 * 商家信息Fragment
 */
public class ShopInfoFragment extends NetworkAccessFragment implements android.view.View.OnClickListener {

	private ImageView image;
	private ImageView logo;
	private TextView name;
	private TextView sign;
	private TextView content;
	private TextView address;
	private RatingBar star;
	private Button getTicket;
	private Button showGps;
	private Button toCollect;
	/**
	 * Null until the info request succeeds; the map click relies on that to ignore taps made
	 * before loading finishes.
	 */
	private JSONObject shopData;
	/**
	 * Height-to-width ratio of the background image, e.g. a 1080-pixel-wide screen gives a
	 * 540-pixel-high image.
	 */
	private static float w_h = 0.5f;
	private String shopId;
	private boolean hasTickets;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.shop_info_fragment, container, false);
		initView();
		return root;
	}

	private void initView() {
		image = itisImageView(R.id.shop_info_fragment_image);
		logo = itisImageView(R.id.shop_info_fragment_logo);
		name = itisTextView(R.id.shop_info_fragment_name);
		sign = itisTextView(R.id.shop_info_fragment_sign);
		content = itisTextView(R.id.shop_info_fragment_content);
		address = itisTextView(R.id.shop_info_fragment_address);
		star = (RatingBar) root.findViewById(R.id.shop_info_fragment_star);
		getTicket = itisButton(R.id.shop_info_fragment_ticket);
		showGps = itisButton(R.id.shop_info_fragment_shopgps);
		toCollect = itisButton(R.id.shop_info_fragment_collect);

		getTicket.setOnClickListener(this);
		showGps.setOnClickListener(this);
		toCollect.setOnClickListener(this);

		star.setMax(5);
		star.setNumStars(5);
		star.setStepSize(1);
		star.setIsIndicator(true);
	}

	@Override
	protected void load() {
		shopId = home.getIntent().getStringExtra("shopId");
		Communication ci1 = getCommunication("getCommercialUserInfoById");
		ci1.setWhat("正在加载...");
		ci1.putValue("shopId", shopId);
		ci1.setCbl(new CommunicateBackDefault(this) {

			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				// Stored before any view is filled so later clicks can read the coordinates; if
				// "data" is absent this is null and the calls below fail.
				shopData = ci.getResultData().optJSONObject("data");
				Communication ifif = getCommunication("loadImageByUrl");
				PictureLoader.loadImageFromUrl(home, ifif.getUrl(), shopData.optString("logoUrl"), logo,
						R.drawable.head_default);
				int width = ScreenHelper.getScreenWidth(con);

				// The background is sized to the full screen width with half that as height before
				// its image loads.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width * w_h));
				image.setLayoutParams(layoutParams);
				PictureLoader.loadImageFromUrl(home, ifif.getUrl(), shopData.optString("bgUrl"), image,
						R.drawable.user_bg);
				star.setRating(Float.valueOf(shopData.optInt("credit")));
				name.setText(shopData.optString("name"));
				sign.setText(shopData.optString("signature"));
				content.setText("商户简介：\n" + shopData.optString("introduce"));
				// The address joins city, county and street with commas, e.g. "地址：A,B,C".
				address.setText("地址：" + shopData.optString("cityName") + "," + shopData.optString("countyName") + ","
						+ shopData.optString("address"));
				// Any count above zero shows the ticket button; zero or a missing value hides it
				// without reserving space.
				hasTickets = shopData.optInt("hasTickets") > 0;
				// 有代金券时才显示领取按钮
				if (hasTickets)
					getTicket.setVisibility(View.VISIBLE);
				else
					getTicket.setVisibility(View.GONE);

			}
		});
		this.httpRequest(ci1);

	}

	@Override
	public int getFragmentIco() {
		// These three return 0, so the fragment supplies no icon, pressed icon or name resource.
		return 0;
	}

	@Override
	public int getFragmentPassIco() {
		return 0;
	}

	@Override
	public int getFragmentName() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The map button is handled before the visitor check, so visitors can open the map as
		// well.
		switch (v.getId()) {
		case R.id.shop_info_fragment_shopgps:
			if (shopData == null)
				return;
			Intent i_ = new Intent(home, ShowLocationInMap.class);
			i_.putExtra("lo", shopData.optDouble("longitude"));
			i_.putExtra("la", shopData.optDouble("latitude"));
			startActivity(i_);
			return;
		}
		// Clickability is turned off around the visitor check and restored on both paths, so the
		// button is usable again either way.
		v.setClickable(false);
		// Visitors get the login dialog and no request is sent.
		if (this.isVisitor()) {
			LoginDialog.ShowDialog(home);
			v.setClickable(true);
			return;
		}
		v.setClickable(true);
		switch (v.getId()) {
		// 收藏
		case R.id.shop_info_fragment_collect:
			// Collecting sends the same shopId that load() read; the toast shows the server's
			// "message" text.
			Communication ci = getCommunication("colletShop");
			ci.setWhat("正在收藏...");
			ci.putValue("shopId", shopId);
			ci.setCbl(new CommunicateBackDefault(this) {

				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					Toast.makeText(home, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
				}

			});

			this.httpRequest(ci);
			return;
		// 领代金券
		case R.id.shop_info_fragment_ticket:
			// The ticket screen gets the shop id as a string extra.
			startActivity(new Intent(home, ShopTicketAdvShow.class).putExtra("shopId", shopId));
			return;
		}
	}

}
