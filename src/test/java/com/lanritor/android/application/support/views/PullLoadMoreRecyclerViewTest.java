/*
 * Tests the refresh and load-more wrapper around a RecyclerView laid out as a two-column staggered
 * grid of 30 rows, each 100 px, counting callbacks. Scrolling to the end triggers load-more, and a
 * pull is simulated by calling the SwipeRefreshLayout listener directly. The tests check that each
 * action fires once until setPullLoadMoreCompleted and that refresh and load-more block each
 * other. They also check that setRefreshing(true) and setHasMore(false) stop loading.
 */
package com.lanritor.android.application.support.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritor.android.application.support.R;
import com.lanritor.android.application.support.views.refrechview.PullLoadMoreRecyclerView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullLoadMoreRecyclerViewTest {
	private PullLoadMoreRecyclerView list;
	private RecyclerView recycler;
	private int refreshes, loads;

	private static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView tv = new TextView(parent.getContext());
			// Fixed 100 px rows make the 30 items taller than the screen, so the list reaches its
			// end only after scrolling.
			tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
			return new RecyclerView.ViewHolder(tv) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((TextView) holder.itemView).setText("item" + position);
		}

		@Override
		public int getItemCount() {
			return 30;
		}
	}

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullLoadMoreRecyclerView(activity, null);
		list.setStaggeredGridLayout(2);
		list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new Adapter());
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		recycler = (RecyclerView) list.findViewById(R.id.recycler_view);
	}

	private void scrollToEnd() {
		// Scrolling far up and then far down makes every call a fresh scroll to the end, even when
		// the list is already there.
		recycler.scrollBy(0, -100000);
		recycler.scrollBy(0, 100000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 下拉手势结束时SwipeRefreshLayout调用的监听（其动画在这里不推进，直接调用） */
	private void pullDown() throws Exception {
		// Reads the private mListener field by reflection; if the support library uses another
		// field name, getDeclaredField throws NoSuchFieldException.
		Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
		field.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) field.get(list.findViewById(R.id.swipeRefreshLayout))).onRefresh();
	}

	@Test
	public void scrollingToTheEndLoadsMoreOnceUntilCompleted() {
		scrollToEnd();
		assertEquals(1, loads);
		// The footer is shown while loading and is hidden again by setPullLoadMoreCompleted.
		assertEquals(View.VISIBLE, list.findViewById(R.id.footer_linearlayout).getVisibility());
		scrollToEnd();
		assertEquals(1, loads);
		list.setPullLoadMoreCompleted();
		assertEquals(View.GONE, list.findViewById(R.id.footer_linearlayout).getVisibility());
		scrollToEnd();
		assertEquals(2, loads);

		// 刷新中或没有更多时不加载
		list.setPullLoadMoreCompleted();
		// setPullLoadMoreCompleted just above ends the second load, so only setRefreshing(true)
		// can block this scroll; setHasMore(false) below is isolated the same way.
		list.setRefreshing(true);
		scrollToEnd();
		assertEquals(2, loads);
		list.setPullLoadMoreCompleted();
		list.setHasMore(false);
		scrollToEnd();
		assertEquals(2, loads);
	}

	@Test
	public void pullingDownRefreshesExceptWhileLoadingMore() throws Exception {
		pullDown();
		assertEquals(1, refreshes);
		scrollToEnd();
		assertEquals("no load more while refreshing", 0, loads);
		list.setPullLoadMoreCompleted();
		scrollToEnd();
		assertEquals(1, loads);
		pullDown();
		// A pull during a running load is ignored until setPullLoadMoreCompleted.
		assertEquals("no refresh while loading more", 1, refreshes);
		list.setPullLoadMoreCompleted();
		pullDown();
		assertEquals(2, refreshes);
	}
}
