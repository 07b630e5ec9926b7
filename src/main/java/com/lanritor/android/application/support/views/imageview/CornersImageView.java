package com.lanritor.android.application.support.views.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanritor.android.application.support.utils.DensityTurner;

/**
 * 圆角图片：图片按6dp的圆角裁剪
 */
public class CornersImageView extends ImageView {
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final float mRadius;

	public CornersImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = DensityTurner.dp2px(context, 6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
