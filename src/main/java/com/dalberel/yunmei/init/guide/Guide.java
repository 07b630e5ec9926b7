/*
 * Shows three full-screen guide images in a ViewPager, with a row of dots and an enter button that
 * appears only on the last page. onCreate builds one dot per image, and showPage updates the dots
 * and the button at start and on every page change. In first-run mode the button stores the
 * current version and reopens the welcome screen with checking turned off. In other modes it
 * simply closes.
 */
package com.dalberel.yunmei.init.guide;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanritor.android.application.support.utils.AppUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.BaseActivity;
import com.dalberel.yunmei.init.welcome.Welcome;

/**
 * 新版引导页。从欢迎界面进入时（isGuide默认为true），看完后记下当前版本并回到欢迎界面继续启动；
 * 从关于界面进入时（isGuide为false）直接关闭。
 */
public class Guide extends BaseActivity {

	/**
	 * The page count, the dot count and the last-page test all come from the length of this array.
	 */
	private static final int[] pages = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private ViewPager pager;
	private LinearLayout dots;
	private View in;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		pager = (ViewPager) findViewById(R.id.guide_viewpager);
		dots = (LinearLayout) findViewById(R.id.guide_linearlayout);
		in = findViewById(R.id.guide_in);
		// An 8 dp dot diameter in pixels. Side margins of half that leave one diameter between
		// dots, for example 16 px dots 16 px apart at density 2.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pages.length; i++) {
			View dot = new View(this);
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(0xFFE8380D);
			dot.setBackgroundDrawable(shape);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dots.addView(dot, lp);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its own ImageView, so identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(Guide.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(pages[position]);
				// Pages are added to the container here and removed in destroyItem, so the pager
				// creates and drops them as it needs them.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goIn();
			}
		});
		// No page-selected event fires for the first page, so its state is set directly.
		showPage(0);
	}

	/**
	 * 当前页的圆点不透明，最后一页显示进入按钮
	 */
	private void showPage(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Unselected dots are dimmed to 30% opacity.
			dots.getChildAt(i).setAlpha(i == position ? 1f : 0.3f);
		}
		in.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
	}

	private void goIn() {
		// A missing extra counts as true, which is the first-run path.
		if (getIntent().getBooleanExtra("isGuide", true)) {
			// 记下看过引导的版本，欢迎界面不再进入引导，也不再检查更新
			saveApplicationData("guide", AppUtils.getVersion(this));
			startActivity(new Intent(this, Welcome.class).putExtra("needCheck", false));
		}
		// The guide closes in both modes; on the first-run path the welcome screen has already
		// been started.
		finish();
	}
}
