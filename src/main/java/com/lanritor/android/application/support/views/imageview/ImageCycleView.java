package com.lanritor.android.application.support.views.imageview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanritor.android.application.support.R;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向轮播图：每3秒翻一页，最后一页之后回到第一页，下方圆点标出当前页
 */
public class ImageCycleView extends LinearLayout {
	private Context mContext;

	private ViewPager mAdvPager;

	private ViewGroup mGroup;

	/**
	 * 圆点，每张图一个
	 */
	private ImageView[] mImageViews;

	private int mImageIndex = 0;

	private Handler mHandler = new Handler();

	private boolean isStop;
	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			if (mImageViews != null && mImageViews.length > 0) {
				if (++mImageIndex >= mImageViews.length) {
					mImageIndex = 0;
				}
				mAdvPager.setCurrentItem(mImageIndex);
			}
			if (!isStop) {
				mHandler.postDelayed(mImageTimerTask, 3000);
			}
		}
	};

	public interface ImageCycleViewListener {
		/**
		 * @param position 图片在urls中的下标
		 */
		void onImageClick(int position, View imageView);
	}

	private class ImageCycleAdapter extends PagerAdapter {
		private final String baseUrl;
		private final List<String> urls;
		private final ImageCycleViewListener listener;

		ImageCycleAdapter(String baseUrl, List<String> urls, ImageCycleViewListener listener) {
			this.baseUrl = baseUrl;
			this.urls = urls;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(position, v);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			PictureLoader.loadImageFromUrl(mContext, baseUrl, urls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mAdvPager = (ViewPager) findViewById(R.id.adv_pager);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mAdvPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				mImageIndex = index;
				for (int i = 0; i < mImageViews.length; i++) {
					mImageViews[i].setBackgroundResource(i == index ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
				}
			}
		});
		mAdvPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 手指按住时暂停轮播，松开后继续
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					startImageTimerTask();
				} else {
					stopImageTimerTask();
				}
				return false;
			}
		});
	}

	/**
	 * 每张图用baseUrl?url=的方式加载，点击时报告它在urls中的下标
	 */
	public void setImageResources(String baseUrl, List<String> urls, ImageCycleViewListener imageCycleViewListener) {
		mGroup.removeAllViews();
		int size = urls.size();
		mImageViews = new ImageView[size];
		int dot = DensityTurner.dp2px(mContext, 8);
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
			lp.leftMargin = lp.rightMargin = dot / 2;
			imageView.setBackgroundResource(i == 0 ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
			mImageViews[i] = imageView;
			mGroup.addView(imageView, lp);
		}
		mImageIndex = 0;
		// 复制一份，调用方之后改动列表不影响ViewPager
		mAdvPager.setAdapter(new ImageCycleAdapter(baseUrl, new ArrayList<String>(urls), imageCycleViewListener));
		startImageTimerTask();
	}

	public void startImageCycle() {
		startImageTimerTask();
	}

	public void pushImageCycle() {
		stopImageTimerTask();
	}

	/**
	 * 先取消再开始，最多只有一个待执行的任务
	 */
	private void startImageTimerTask() {
		stopImageTimerTask();
		isStop = false;
		mHandler.postDelayed(mImageTimerTask, 3000);
	}

	private void stopImageTimerTask() {
		isStop = true;
		mHandler.removeCallbacks(mImageTimerTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isStop && mImageViews != null) {
			startImageTimerTask();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mImageTimerTask);
		super.onDetachedFromWindow();
	}
}
