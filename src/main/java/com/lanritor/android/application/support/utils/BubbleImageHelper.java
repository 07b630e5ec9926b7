/*
 * Masks a bitmap with a chat-bubble drawable. One shared instance holds the application context,
 * used only to load the bubble resource. getBubbleImageBitmap draws the bubble, stretched to the
 * source size, onto a new ARGB_8888 bitmap. It then draws the source over it with SRC_IN, so
 * source pixels survive only where the bubble is opaque and fade where it is translucent.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * 把图片裁成聊天气泡的形状
 */
public class BubbleImageHelper {
	private static BubbleImageHelper instance;
	private Context con;

	private BubbleImageHelper(Context con) {
		this.con = con.getApplicationContext();
	}

	public static synchronized BubbleImageHelper getInstance(Context con) {
		if(instance == null){
			instance = new BubbleImageHelper(con);
		}
		return instance;
	}

	/**
	 * 以气泡图为遮罩，只保留图片落在气泡内的部分
	 */
	public Bitmap getBubbleImageBitmap(Bitmap src, int bubbleResId) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Drawable bubble = con.getResources().getDrawable(bubbleResId);
		bubble.setBounds(0, 0, src.getWidth(), src.getHeight());
		bubble.draw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return result;
	}
}
