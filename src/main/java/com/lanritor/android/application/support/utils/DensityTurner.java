/*
 * Converts between dp and px using the display density, rounding half up through the added 0.5. At
 * density 1.5, 3 dp gives 4.5 + 0.5, so 5 px, and 5 px gives 3.83, so 3 dp.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;

/**
 * dp与px换算
 */
public class DensityTurner {
	public static int dp2px(Context con, float dp){
		return (int) (dp * con.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context con, float px){
		return (int) (px / con.getResources().getDisplayMetrics().density + 0.5f);
	}
}
