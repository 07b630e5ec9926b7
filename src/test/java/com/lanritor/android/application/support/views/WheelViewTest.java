/*
 * Checks WheelView through a five-item adapter and a listener that records each change as
 * "old>new" in changes, so a test can compare the whole sequence of notifications as one string.
 * JUnit makes a new instance for each test, so setUp gives every test a fresh wheel at item 0 and
 * an empty list. The drag helper feeds onTouchEvent a down, a move and an up at one x, so only the
 * vertical distance moves the wheel.
 */
package com.lanritor.android.application.support.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritor.android.application.support.views.wheel.AbstractWheelAdapter;
import com.lanritor.android.application.support.views.wheel.OnWheelChangedListener;
import com.lanritor.android.application.support.views.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {
	private WheelView wheel;
	private final List<String> changes = new ArrayList<String>();
	/** 条目至少40dp，默认密度下40像素 */
	private static final int H = 40;

	private static class Adapter extends AbstractWheelAdapter {
		private final int count;

		Adapter(int count) {
			this.count = count;
		}

		@Override
		public int getItemsCount() {
			return count;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			// A recycled view is relabelled rather than replaced, and only a missing one is
			// created.
			TextView tv = convertView == null ? new TextView(RuntimeEnvironment.getApplication()) : (TextView) convertView;
			tv.setText("item" + index);
			return tv;
		}
	}

	@Before
	public void setUp() {
		wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		wheel.setViewAdapter(new Adapter(5));
	}

	/** 慢慢拖动，不触发惯性滚动 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 10, toY, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void setCurrentItemNotifiesOnlyRealChanges() {
		wheel.setCurrentItem(3);
		wheel.setCurrentItem(3);
		// With five items the valid range is 0 to 4, so 5 and -1 are expected to leave item 3 and
		// the repeated 3 to send nothing; that is why only 0>3 and 3>0 are recorded.
		wheel.setCurrentItem(5);
		wheel.setCurrentItem(-1);
		assertEquals(3, wheel.getCurrentItem());
		wheel.setCurrentItem(0);
		assertEquals("[0>3, 3>0]", changes.toString());

		// 空适配器：当前项不变
		wheel.setViewAdapter(new Adapter(0));
		wheel.setCurrentItem(1);
		assertEquals(0, wheel.getCurrentItem());
	}

	@Test
	public void dragMovesCurrentItemByWholeItemsWithinRange() {
		// Moving up by 2.2 items is 88 pixels and is expected to land on item 2, since only whole
		// items count; 1.3 items down then goes back one to item 1, and ten items either way stops
		// at the ends, 4 and 0.
		drag(200, 200 - 2.2f * H);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("[0>2]", changes.toString());
		drag(200, 200 + 1.3f * H);
		assertEquals(1, wheel.getCurrentItem());
		drag(200, 200 - 10 * H);
		assertEquals(4, wheel.getCurrentItem());
		drag(200, 200 + 10 * H);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("[0>2, 2>1, 1>4, 4>0]", changes.toString());
	}
}
