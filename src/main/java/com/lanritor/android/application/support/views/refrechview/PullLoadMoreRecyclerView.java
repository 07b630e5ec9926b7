package com.lanritor.android.application.support.views.refrechview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanritor.android.application.support.R;

/**
 * SwipeRefreshLayout里的RecyclerView：下拉刷新；向下滚到最后一项且hasMore时加载更多。
 * 刷新或加载中不再开始另一个，直到setPullLoadMoreCompleted
 */
public class PullLoadMoreRecyclerView extends LinearLayout {
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mFooterView;
	private PullLoadMoreListener mPullLoadMoreListener;
	private boolean hasMore = true;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	public interface PullLoadMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pull_loadmore_layout, this);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mFooterView = findViewById(R.id.footer_linearlayout);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (isLoadMore) {
					mSwipeRefreshLayout.setRefreshing(false);
					return;
				}
				isRefresh = true;
				if (mPullLoadMoreListener != null) {
					mPullLoadMoreListener.onRefresh();
				}
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy > 0 && hasMore && !isRefresh && !isLoadMore
						&& getLastVisibleItem() >= recyclerView.getAdapter().getItemCount() - 1) {
					isLoadMore = true;
					mFooterView.setVisibility(View.VISIBLE);
					if (mPullLoadMoreListener != null) {
						mPullLoadMoreListener.onLoadMore();
					}
				}
			}
		});
	}

	private int getLastVisibleItem() {
		RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
		if (lm instanceof StaggeredGridLayoutManager) {
			int last = -1;
			for (int position : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
				last = Math.max(last, position);
			}
			return last;
		}
		return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
	}

	public void setStaggeredGridLayout(int spanCount) {
		mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		mRecyclerView.setAdapter(adapter);
	}

	public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
		mPullLoadMoreListener = listener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setRefreshing(boolean isRefreshing) {
		isRefresh = isRefreshing;
		mSwipeRefreshLayout.setRefreshing(isRefreshing);
	}

	/**
	 * 刷新或加载更多结束
	 */
	public void setPullLoadMoreCompleted() {
		isRefresh = false;
		isLoadMore = false;
		mSwipeRefreshLayout.setRefreshing(false);
		mFooterView.setVisibility(View.GONE);
	}
}
