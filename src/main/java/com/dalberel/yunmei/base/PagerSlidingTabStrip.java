/*
 * A horizontally scrolling strip of text tabs, one for each page of a bound ViewPager.
 * setViewPager builds the tabs from the adapter and listens for page changes, while a tab click
 * moves the pager. Both routes end in select, which recolours the tabs, scrolls the chosen one
 * toward the centre and records currentPosition. onDraw then paints the indicator bar under that
 * tab. setViewPager must run after the pager has its adapter, and again whenever the page count
 * changes.
 */
package com.dalberel.yunmei.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberel.yunmei.plaza.readadv.ReadAdvPagerAdapter;
import com.dalberel.yunmei.usercenter.user.collect.CollectPagerAdapter;

/**
 * ViewPager的标签栏：每页一个标签，点击切换页面，当前页的标签下画指示线。
 * 标签名取自适配器的getTabName，没有时取getPageTitle。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFFE8380D;
	private static final int NORMAL_COLOR = 0xFF333333;

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private ViewPager pager;
	private int currentPosition;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Makes sure onDraw runs, so the indicator bar is painted.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 3 dp converted to pixels, for example 6 px at density 2.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(SELECTED_COLOR);
	}

	/**
	 * 绑定ViewPager，按适配器的页数建立标签
	 */
	public void setViewPager(ViewPager pager) {
		// 重新加载时会再次绑定同一个ViewPager，监听器只加一次
		if (this.pager != pager) {
			pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					select(position);
				}
			});
		}
		this.pager = pager;
		// Old tabs are removed first so that binding again does not duplicate them.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(getTabName(adapter, i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					getResources().getDisplayMetrics());
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Weight 1, together with the fill-viewport setting, spreads the spare width evenly
			// when the tabs fit. When there are many tabs they keep their text width and the strip
			// scrolls.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		// No page-change event fires for the page already showing, so it is marked here.
		select(pager.getCurrentItem());
	}

	/**
	 * Two adapter types are asked for their own tab name. Any other adapter falls back to
	 * getPageTitle, and a null title shows as an empty tab.
	 */
	private static CharSequence getTabName(PagerAdapter adapter, int position) {
		if (adapter instanceof CollectPagerAdapter) {
			return ((CollectPagerAdapter) adapter).getTabName(position);
		} else if (adapter instanceof ReadAdvPagerAdapter) {
			return ((ReadAdvPagerAdapter) adapter).getTabName(position);
		}
		return adapter.getPageTitle(position);
	}

	private void select(int position) {
		currentPosition = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab. With a 400 px strip, a 100 px tab at left 500 scrolls to 500 - 150
			// = 350. The scroll view clamps the target to its scrollable range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		// Forces a redraw so onDraw moves the indicator to the new tab.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Tab coordinates are relative to the container, which scrolls with the strip's content,
		// so the bar moves with the tabs. A position with no tab draws nothing.
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(),
					indicatorPaint);
		}
	}
}
