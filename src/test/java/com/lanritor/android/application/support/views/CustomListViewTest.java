/*
 * Exercises the pull-to-refresh list view on a bare activity with three string items, counting
 * refresh and load-more callbacks. Touch gestures are synthesised with drag, and the footer state
 * is read through its hint text. The tests check that the built-in pull header sits at position 0,
 * ahead of any caller header. They also check that refresh and load-more each fire once until
 * stopped, and how noMore, stopLoadMore, a footer click and a refresh change whether more can
 * load.
 */
package com.lanritor.android.application.support.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanritor.android.application.support.R;
import com.lanritor.android.application.support.views.xlist.CustomListView;
import com.lanritor.android.application.support.views.xlist.XListViewHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomListViewTest {
	private Activity activity;
	private CustomListView list;
	/**
	 * The counters start at zero for each test and are compared with exact counts.
	 */
	private int refreshes, loads;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new CustomListView(activity, null);
		list.setCustomListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
		activity.setContentView(list);
		// Idling the main looper lets layout and posted work finish before any touch events are
		// sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 手指从第一个y依次移到后面的y再松开 */
	private void drag(float... ys) {
		// All events share one down time and advance 20 ms per step; for drag(100, 200, 300) the
		// moves land at y 200 and 300 and the up at 300.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + ys.length * 20, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String footerText() {
		return ((TextView) list.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
	}

	@Test
	public void pullHeaderStaysAtPositionZero() {
		final int[] clicked = {-1};
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		// Position 1 maps to the first item a because position 0 is the pull header.
		list.performItemClick(null, 1, 1);
		assertEquals(1, clicked[0]);
		assertEquals("a", list.getItemAtPosition(clicked[0]));

		// 调用方自己的header排在下拉头之后，移除再加回也一样
		TextView own = new TextView(activity);
		list.addHeaderView(own);
		list.removeHeaderView(own);
		list.addHeaderView(own);
		// The count of 2 is the pull header plus the caller's own header, which stays second even
		// after being removed and added again.
		assertEquals(2, list.getHeaderViewsCount());
		assertTrue(list.getAdapter().getView(0, null, list) instanceof XListViewHeader);
		assertSame(own, list.getAdapter().getView(1, null, list));
		assertEquals("a", list.getItemAtPosition(2));
	}

	@Test
	public void pullDownPastHeaderRefreshesOnceUntilStopped() {
		// A 50 px pull stays below the refresh threshold, while the 200 px pulls below pass it.
		drag(100, 150);
		assertEquals("a short pull does not refresh", 0, refreshes);
		drag(100, 200, 300);
		assertEquals(1, refreshes);
		drag(100, 200, 300);
		assertEquals("no second refresh while refreshing", 1, refreshes);
		list.stopRefresh();
		drag(100, 200, 300);
		assertEquals(2, refreshes);

		// Refresh is stopped before it is disabled, so the count can stay at 2 only because
		// pulling is off.
		list.stopRefresh();
		list.setPullRefreshEnable(false);
		drag(100, 200, 300);
		assertEquals(2, refreshes);
	}

	@Test
	public void pullUpLoadsMoreUntilNoMore() {
		drag(300, 200, 100);
		assertEquals("load more is off by default", 0, loads);
		list.setPullLoadEnable(true);
		assertEquals("查看更多", footerText());
		drag(300, 200, 100);
		assertEquals(1, loads);
		drag(300, 200, 100);
		assertEquals("no second load while loading", 1, loads);

		// 空页：noMore后stopLoadMore，footer显示没有更多，上拉不再加载
		list.noMore();
		list.stopLoadMore();
		assertEquals("没有更多了", footerText());
		drag(300, 200, 100);
		assertEquals(1, loads);

		// 点击footer重试
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		// Clicking the footer loads again even after noMore.
		assertEquals(2, loads);

		// 失败：stopLoadMore后noMore(msg)
		list.stopLoadMore();
		list.noMore("数据获取失败");
		assertEquals("数据获取失败", footerText());

		// 下拉刷新后又能加载更多
		drag(100, 200, 300);
		assertEquals(1, refreshes);
		list.stopRefresh();
		assertEquals("查看更多", footerText());
		drag(300, 200, 100);
		assertEquals(3, loads);
	}
}
