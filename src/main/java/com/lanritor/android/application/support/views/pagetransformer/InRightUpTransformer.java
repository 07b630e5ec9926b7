package com.lanritor.android.application.support.views.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class InRightUpTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		int pageHeight = view.getHeight();
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(1);
			view.setTranslationY(0);
		} else if (position <= 0) { // [-1,0]
			// The leaving page moves down instead of up: at -0.5 it sits half its height below.
			view.setTranslationY(pageHeight * -position);
			view.setAlpha(1 + position);
		} else if (position <= 1) { //[0,1]
			// The incoming page starts one height above; alpha follows its distance from 0.
			view.setTranslationY(view.getHeight() * -position);
			view.setAlpha(1 - position);
		} else { // (1,+Infinity]
			// This page is off-screen to the right.
			view.setTranslationY(0);
			view.setAlpha(1);
		}

	}
}
