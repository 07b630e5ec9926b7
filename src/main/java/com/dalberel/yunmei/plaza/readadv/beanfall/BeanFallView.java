/*
 * Draws bean bitmaps that fall and spin. An endlessly repeating ValueAnimator serves only as a
 * frame clock: each update moves every bean by its speed times the real seconds since the previous
 * update, wraps beans that passed the bottom back above the top, and calls invalidate so onDraw
 * paints them. The beans are rebuilt whenever the size changes, and the clock runs only while the
 * view is attached. showDialog places one such view at full size behind a dialog's reward text.
 */
package com.dalberel.yunmei.plaza.readadv.beanfall;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberel.yunmei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 金豆下落的动画：金豆从顶部落下，落出底部后从顶部重新落下
 */
public class BeanFallView extends View {

	private static final int BEAN_COUNT = 20;

	private final List<Bean> beans = new ArrayList<Bean>();
	private final Bitmap beanBitmap;
	private final Matrix matrix = new Matrix();
	private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
	private long prevTime;

	public BeanFallView(Context context) {
		super(context);
		Drawable d = context.getResources().getDrawable(R.drawable.bean);
		// Renders the drawable once into a bitmap. Each size is clamped to at least 1 because
		// createBitmap rejects zero, and a drawable with no intrinsic size reports -1.
		beanBitmap = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1), Math.max(d.getIntrinsicHeight(), 1),
				Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, beanBitmap.getWidth(), beanBitmap.getHeight());
		d.draw(new Canvas(beanBitmap));
		animator.setRepeatCount(ValueAnimator.INFINITE);
		// The animated value is never read, so the duration only sets how often the repeat
		// restarts; movement follows wall-clock time instead.
		animator.setDuration(3000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = System.currentTimeMillis();
				// For example, a speed of 150 with 20 ms since the last update moves a bean 3 px.
				float secs = (now - prevTime) / 1000f;
				prevTime = now;
				for (Bean bean : beans) {
					// speed为每秒像素，rotationSpeed为每秒角度
					bean.y += bean.speed * secs;
					if (bean.y > getHeight()) {
						// Placing the bean its own height above the top lets it slide back into
						// view rather than appear suddenly.
						bean.y = 0 - bean.height;
					}
					bean.rotation += bean.rotationSpeed * secs;
				}
				invalidate();
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// New beans are created from the width, so a resize discards the old ones and builds
		// BEAN_COUNT new ones.
		beans.clear();
		for (int i = 0; i < BEAN_COUNT; i++) {
			beans.add(Bean.createBean(w, beanBitmap, getContext()));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resetting prevTime here keeps the first update after attaching from counting the
		// detached time as one huge step.
		prevTime = System.currentTimeMillis();
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		animator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Bean bean : beans) {
			// Rotates each bitmap about its own centre: move the centre to the origin, rotate,
			// then translate back and offset by the bean's position.
			matrix.setTranslate(-bean.width / 2f, -bean.height / 2f);
			matrix.postRotate(bean.rotation);
			matrix.postTranslate(bean.width / 2f + bean.x, bean.height / 2f + bean.y);
			canvas.drawBitmap(bean.bitmap, matrix, null);
		}
	}

	/**
	 * 显示获得金豆的对话框，金豆在背后落下
	 * 
	 * @param money 获得的金豆数
	 */
	public static void showDialog(Activity activity, String money) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.show_bean_fall_dialog);
		((ViewGroup) dialog.findViewById(R.id.container)).addView(new BeanFallView(activity),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((TextView) dialog.findViewById(R.id.tv_tip)).setText("恭喜您获得金豆");
		((TextView) dialog.findViewById(R.id.tv_money)).setText("+" + money + "金豆");
		dialog.findViewById(R.id.btn_ikow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
