/*
 * Shrinks and spins ViewPager pages through NineOldAndroids ViewHelper as they move out of or into
 * the centre.
 */
package com.lanritor.android.application.support.views.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateTransformer implements ViewPager.PageTransformer{

	@Override
	public void transformPage(View view, float position) {
		if(position< -1){
			// Far off-screen to the left: left unchanged.
		}else if(position<=0){
			// At position -0.5 the page is drawn at half size and rotated -180 degrees; at -1 its
			// scale is zero.
			ViewHelper.setScaleX(view, 1+position);
			ViewHelper.setScaleY(view, 1+position);
			ViewHelper.setRotation(view, 360*position);

		}else if(position<=1){
			ViewHelper.setScaleX(view, 1-position);
			ViewHelper.setScaleY(view, 1-position);
			ViewHelper.setRotation(view, 360*position);
		}
	}

}
