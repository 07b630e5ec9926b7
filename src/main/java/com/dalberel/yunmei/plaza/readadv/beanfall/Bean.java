/*
 * Builds one sprite with a random size, a start position above the top of an area, a speed and a
 * tilt, taking its bitmap from a static cache of scaled copies keyed by width.
 */
package com.dalberel.yunmei.plaza.readadv.beanfall;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanritor.android.application.support.utils.ScreenHelper;

import java.util.HashMap;
import java.util.Map;

public class Bean {

	public float x;
	public float y;
	public int width;
	public int height;
	public float speed;
	public float rotation;
	public float rotationSpeed;
	public Bitmap bitmap;

	// Scaled bitmaps cached by width
	public static Map<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();

	/**
	 * Screens at least 1080 px wide get widths 40–239 and 200 extra height, others 40–139 and 100
	 * extra; e.g. a 100×150 source and width 100 give height 100*1.5+200 = 350.
	 */
	static Bean createBean(float areaWidth, Bitmap originBitmap, Context cxt) {
		Bean bean = new Bean();
		if (ScreenHelper.getScreenWidth(cxt) >= 1080) {
			bean.width = (int) (40 + 200 * Math.random());
			float s = (float) originBitmap.getHeight() / originBitmap.getWidth();
			bean.height = (int) (bean.width * s + 200);
		} else {
			bean.width = (int) (40 + 100 * Math.random());
			float s = (float) originBitmap.getHeight() / originBitmap.getWidth();
			bean.height = (int) (bean.width * s + 100);
		}
		bean.x = (float) ((areaWidth - bean.width) * Math.random());
		// Start y lies between -2*height and -height, so the sprite begins wholly above the area.
		bean.y = 0 - (bean.height + (float) (Math.random() * bean.height));
		bean.speed = 50 + (float) (150 * Math.random());
		bean.rotation = (float) (180 * Math.random() - 90);
		bean.rotationSpeed = (float) (90 * Math.random() - 45);
		// The cache is shared by every bean, so a width seen before skips rescaling.
		bean.bitmap = bitmapMap.get(Integer.valueOf(bean.width));
		if (bean.bitmap == null) {
			bean.bitmap = Bitmap.createScaledBitmap(originBitmap, bean.width,
					bean.height, true);
			bitmapMap.put(Integer.valueOf(bean.width), bean.bitmap);
		}
		return bean;
	}
}
