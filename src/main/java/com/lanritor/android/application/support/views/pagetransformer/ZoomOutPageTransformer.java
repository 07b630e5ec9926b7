package com.lanritor.android.application.support.views.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) {
			// 屏幕外的页面不显示
			ViewHelper.setAlpha(view, 0);
		} else {
			// 离开中间时缩小到0.85、淡到0.5，并向中间靠拢
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float vertMargin = view.getHeight() * (1 - scaleFactor) / 2;
			float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;
			if (position < 0) {
				ViewHelper.setTranslationX(view, horzMargin - vertMargin / 2);
			} else {
				ViewHelper.setTranslationX(view, -horzMargin + vertMargin / 2);
			}
			ViewHelper.setScaleX(view, scaleFactor);
			ViewHelper.setScaleY(view, scaleFactor);
			ViewHelper.setAlpha(view, MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
