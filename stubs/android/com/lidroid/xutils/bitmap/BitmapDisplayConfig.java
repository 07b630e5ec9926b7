// Stand-in for xUtils 2 (not the real library): how a bitmap is shown; the stand-in shows it without animation.
package com.lidroid.xutils.bitmap;

import android.view.animation.Animation;

public class BitmapDisplayConfig {
	public Animation getAnimation() {
		return null;
	}
}
