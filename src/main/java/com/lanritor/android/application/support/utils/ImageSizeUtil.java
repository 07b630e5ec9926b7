/*
 * Lets images be decoded no larger than their ImageView needs. getImageViewSize estimates the
 * target size. caculateInSampleSize turns bitmap bounds, already read into the options, into a
 * subsampling factor.
 */
package com.lanritor.android.application.support.utils;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * 按ImageView的大小压缩图片
 */
public class ImageSizeUtil {
	public static class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * 控件的宽高：实际大小，其次布局参数、最大值，都没有时用屏幕大小
	 */
	public static ImageSize getImageViewSize(ImageView imageView){
		ImageSize size = new ImageSize();
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		LayoutParams lp = imageView.getLayoutParams();
		int width = imageView.getWidth();
		if(width <= 0 && lp != null){
			width = lp.width;
		}
		if(width <= 0){
			width = imageView.getMaxWidth();
		}
		// MATCH_PARENT and WRAP_CONTENT are negative and an unset maximum is Integer.MAX_VALUE, so
		// each falls through to the next source, ending at the screen size.
		if(width <= 0 || width == Integer.MAX_VALUE){
			width = metrics.widthPixels;
		}
		int height = imageView.getHeight();
		if(height <= 0 && lp != null){
			height = lp.height;
		}
		if(height <= 0){
			height = imageView.getMaxHeight();
		}
		if(height <= 0 || height == Integer.MAX_VALUE){
			height = metrics.heightPixels;
		}
		size.width = width;
		size.height = height;
		return size;
	}

	/**
	 * 宽高都不小于要求的最大采样比
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		int inSampleSize = 1;
		if(options.outWidth > reqWidth || options.outHeight > reqHeight){
			int widthRadio = (int) (options.outWidth * 1.0f / reqWidth);
			int heightRadio = (int) (options.outHeight * 1.0f / reqHeight);
			// The smaller ratio keeps both decoded sides at or above the request. 4000x3000 into
			// 1000x1000 gives ratios 4 and 3, so 3.
			inSampleSize = Math.max(1, Math.min(widthRadio, heightRadio));
		}
		return inSampleSize;
	}
}
