/*
 * Shows one advertisement and credits the read. onCreate binds the views and the page-dot row,
 * then load sends getAdvInfo; its success callback fills in the text, builds the image pager
 * through showImages and opens the BeanFallView dialog when beans were earned. The fetched object
 * is kept in data, which function later reads to choose between the product page and the shop
 * page. Collecting sends colletAdv with the same advert id after a visitor check.
 */
package com.dalberel.yunmei.plaza.readadv;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.LoginDialog;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.PriceHelper;
import com.dalberel.yunmei.find.shop.ShopShow;
import com.dalberel.yunmei.plaza.readadv.beanfall.BeanFallView;
import com.dalberel.yunmei.plaza.service.ServiceShow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读广告：extra "advId"为广告id，"type"为广告类型（0标准、1精准、2关注、3优惠券）。
 * 以getAdvInfo（isAddClick为true，计一次阅读）取得广告，阅读获得金豆时显示金豆下落，
 * 并以5479返回，让广告列表刷新。
 */
public class ReadAdv extends NetworkAccessActivity {

	/**
	 * The result is set only inside the success callback, so a failed or unfinished load leaves
	 * the default result.
	 */
	public static final int readAdvResponse = 5479;
	private static final String[] typeNames = { "标准广告", "精准广告", "关注广告", "优惠券广告" };

	private ViewPager pager;
	private LinearLayout dots;
	private TextView name, shopName, words, content, goldBean;
	private JSONObject data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_adv);
		int type = getIntent().getIntExtra("type", 0);
		// Types outside 0..3 fall back to a generic title. For example, type 4 or -1 shows 广告详情
		// instead of indexing past the array.
		setTitle(type >= 0 && type < typeNames.length ? typeNames[type] : "广告详情");
		pager = (ViewPager) findViewById(R.id.read_adv_viewpager);
		dots = (LinearLayout) findViewById(R.id.read_adv_linearlayout);
		name = itisTextView(R.id.read_adv_name);
		shopName = itisTextView(R.id.read_adv_shopname);
		words = itisTextView(R.id.read_adv_words);
		content = itisTextView(R.id.read_adv_content);
		goldBean = itisTextView(R.id.read_adv_goldbean);
		// Keeps the dots in step with swipes. showImages marks the first dot itself, because this
		// listener fires only when the page changes.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	@Override
	protected void load() {
		Communication ci = getCommunication("getAdvInfo");
		ci.setWhat("正在加载...");
		ci.putValue("advertId", getIntent().getStringExtra("advId"));
		ci.putValue("isAddClick", "true");
		ci.setCbl(new CommunicateBackDefault(this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				data = ci.getResultData().optJSONObject("data");
				name.setText(data.optString("name"));
				shopName.setText(data.optString("shopname"));
				words.setText(data.optString("slogan"));
				content.setText(data.optString("description"));
				// A missing "images" array gives an empty pager and no dots, because showImages
				// treats null as empty.
				showImages(data.optJSONArray("images"));
				// bean为本次阅读获得的金豆，0表示没有获得（已读过或没有奖励）
				double bean = data.optDouble("bean", 0);
				if (bean > 0) {
					goldBean.setText("本次阅读获得" + PriceHelper.getBeanFromBean(bean) + "金豆");
					BeanFallView.showDialog(ReadAdv.this, PriceHelper.getBeanFromBean(bean));
				} else {
					goldBean.setText("本次阅读没有获得金豆");
				}
				setResult(readAdvResponse);
			}
		});
		httpRequest(ci);
	}

	/**
	 * 广告图片，封面（type为1）在前
	 */
	private void showImages(JSONArray images) {
		// Covers are inserted at index 0, so entries A(type 0), B(type 1), C(type 0) end up in the
		// order B, A, C. When there are several covers, the last one read comes first.
		final List<String> ids = new ArrayList<String>();
		for (int i = 0; images != null && i < images.length(); i++) {
			JSONObject image = images.optJSONObject(i);
			if (image.optInt("type") == 1) {
				ids.add(0, image.optString("maxfileid"));
			} else {
				ids.add(image.optString("maxfileid"));
			}
		}
		// The base URL is taken once from the loadImageById request and shared by every page; only
		// the file id differs.
		final String url = getCommunication("loadImageById").getUrl();
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return ids.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh view is built on each instantiate and removed in destroyItem, so no page
				// view is reused. Each page shows the loading drawable until its picture arrives.
				ImageView image = new ImageView(ReadAdv.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				PictureLoader.loadImageFromId(ReadAdv.this, url, ids.get(position), image, R.drawable.loading);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		dots.removeAllViews();
		// The dot diameter is 8 dp in pixels. At density 2 this is 16 px with 8 px margins on each
		// side, so adjacent dots are 16 px apart.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < ids.size(); i++) {
			View dot = new View(this);
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(0xFFFFFFFF);
			dot.setBackgroundDrawable(shape);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dots.addView(dot, lp);
		}
		// Matches the pager's starting page. With no images the row has no children, so this call
		// changes nothing.
		showDot(0);
	}

	private void showDot(int position) {
		// The selected dot is fully opaque and every other dot is at 40 percent.
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
		}
	}

	public void function(View v) {
		switch (v.getId()) {
		case R.id.read_adv_go:
			// 关联了商品时看商品，否则看发布广告的商户
			if (data == null) {
				// data stays null until a load succeeds, so taps before then are ignored.
				return;
			}
			// A missing productid reads as 0 and sends the user to the publishing shop instead of
			// a product.
			if (data.optLong("productid") > 0) {
				startActivity(new Intent(this, ServiceShow.class).putExtra("id",
						String.valueOf(data.optLong("productid"))));
			} else {
				startActivity(new Intent(this, ShopShow.class).putExtra("shopId",
						String.valueOf(data.optLong("shopid"))).putExtra("isByShop", true));
			}
			break;
		case R.id.read_adv_collect:
			// 与收藏商品相同：游客先登录
			if (isVisitor()) {
				// Returns without sending the collect request.
				LoginDialog.ShowDialog(this);
				return;
			}
			Communication ci = getCommunication("colletAdv");
			ci.setWhat("正在收藏...");
			// Uses the intent's id rather than data, so collecting does not wait for the load.
			ci.putValue("advertId", getIntent().getStringExtra("advId"));
			ci.setCbl(new CommunicateBackDefault(this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					Toast.makeText(ReadAdv.this, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
				}
			});
			httpRequest(ci);
			break;
		}
	}
}
