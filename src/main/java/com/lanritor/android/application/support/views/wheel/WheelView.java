package com.lanritor.android.application.support.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.lanritor.android.application.support.R;
import com.lanritor.android.application.support.utils.DensityTurner;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮：画出适配器的条目视图，当前项在中间；拖动、惯性滚动后对齐到条目，当前项改变时通知监听
 */
public class WheelView extends View {
	private static final int MIN_ITEM_HEIGHT = 40; // dp
	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;
	/** 条目整体偏移的像素，正数为向下 */
	private int scrollingOffset = 0;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private final Drawable centerDrawable;
	private View[] itemViews = new View[0];

	private final Scroller scroller;
	private int lastScrollY;
	private boolean justifying;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		setBackgroundResource(R.drawable.wheel_bg);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 换适配器不改当前项，调用方随后用setCurrentItem定位
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemViews = new View[0];
		itemHeight = 0;
		scrollingOffset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 超出范围或没有条目时不变
	 */
	public void setCurrentItem(int index) {
		if (getItemsCount() == 0 || index < 0 || index >= getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return itemHeight > 0 ? itemHeight : DensityTurner.dp2px(getContext(), MIN_ITEM_HEIGHT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? DensityTurner.dp2px(getContext(), 100) : MeasureSpec.getSize(widthMeasureSpec);
		// 条目高度取第一项的高度，至少40dp
		itemHeight = 0;
		if (getItemsCount() > 0) {
			View item = viewAdapter.getItem(0, null, null);
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = item.getMeasuredHeight();
			}
		}
		itemHeight = Math.max(itemHeight, DensityTurner.dp2px(getContext(), MIN_ITEM_HEIGHT));
		setMeasuredDimension(width, resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int half = visibleItems / 2 + 1;
		int centerTop = (getHeight() - h) / 2;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (itemViews.length != half * 2 + 1) {
			itemViews = new View[half * 2 + 1];
		}
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= getItemsCount()) {
				continue;
			}
			View item = viewAdapter.getItem(index, itemViews[i + half], null);
			if (item == null) {
				continue;
			}
			itemViews[i + half] = item;
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, h);
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + i * h + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + h);
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
				justifying = false;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				ViewCompat.postInvalidateOnAnimation(this);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * 偏移满一个条目高度就换当前项；两端最多拉出半个条目
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= steps * h;
		if (pos == 0 && scrollingOffset > h / 2) {
			scrollingOffset = h / 2;
		} else if (pos == count - 1 && scrollingOffset < -h / 2) {
			scrollingOffset = -h / 2;
		}
		changeCurrentItem(pos);
		invalidate();
	}

	/**
	 * 滚到最近的条目上
	 */
	private void justify() {
		int h = getItemHeight();
		int delta;
		if (scrollingOffset > h / 2 && currentItem > 0) {
			delta = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2 && currentItem < getItemsCount() - 1) {
			delta = -h - scrollingOffset;
		} else {
			delta = -scrollingOffset;
		}
		if (delta == 0) {
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, SCROLL_DURATION);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && getItemsCount() > 0) {
				doScroll(delta);
			}
			// 惯性滚到两端就停下
			int h = getItemHeight();
			if (!justifying && ((currentItem == 0 && scrollingOffset >= h / 2)
					|| (currentItem == getItemsCount() - 1 && scrollingOffset <= -h / 2))) {
				scroller.forceFinished(true);
			}
			if (scroller.isFinished()) {
				if (!justifying) {
					justify();
				} else {
					justifying = false;
				}
			} else {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}
	}
}
