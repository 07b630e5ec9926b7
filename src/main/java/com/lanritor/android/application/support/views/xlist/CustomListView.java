/*
 * Pull-down-to-refresh, pull-up-to-load-more ListView. In onTouchEvent, finger moves grow either
 * the header's visible height or the footer content's bottom margin, scaled down by OFFSET_RADIO.
 * On release, a pull past mHeaderViewHeight calls startRefresh and a pull past mPullLoadDelta
 * calls startLoadMore. Both are then animated back by mScroller, which computeScroll reads frame
 * by frame, with mScrollBack choosing the target. The flags mPullRefreshing, mPullLoading and
 * mNoMore keep refresh and load from starting twice or together. The caller ends them with
 * stopRefresh, stopLoadMore or noMore after its listener callback.
 */
package com.lanritor.android.application.support.views.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.lanritor.android.application.support.R;

/**
 * 下拉刷新、上拉加载更多的ListView。下拉头在构造时作为第一个header加入，总在位置0，
 * 所以点击位置要减1；调用方自己的header排在它后面。footer在setAdapter时加入。
 */
public class CustomListView extends ListView {
	/**
	 * Which view computeScroll drives with the scroller's current value; the choice is kept in
	 * mScrollBack.
	 */
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	/**
	 * Duration in milliseconds of the header and footer spring-back.
	 */
	private final static int SCROLL_DURATION = 400;
	/** 松手时footer拉出超过50dp才加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/** 拉动的阻力：手指移动1.8像素，头或尾变化1像素 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * Footer states for setFooterState: NORMAL and READY show hint texts, LOADING shows only the
	 * progress bar, and NOMORE shows mNoMoreText.
	 */
	private final static int FOOTER_NORMAL = 0;
	private final static int FOOTER_READY = 1;
	private final static int FOOTER_LOADING = 2;
	private final static int FOOTER_NOMORE = 3;

	/**
	 * Raw Y of the previous touch event. It is -1 between gestures and is set again on the next
	 * event even if ACTION_DOWN was not seen.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private CustomListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private View mHeaderViewContent;
	private TextView mHeaderTimeView;
	/**
	 * Full height of the header content, taken from its layout params. Pulling past it arms
	 * refresh, and during a refresh the header is held at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	/**
	 * The 50dp threshold in pixels, e.g. 100 px at density 2.
	 */
	private int mPullLoadDelta;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Keeps setAdapter from adding the footer more than once.
	 */
	private boolean mIsFooterReady = false;
	/** noMore之后上拉不再加载，直到下拉刷新、点击footer或setPullLoadEnable(true) */
	private boolean mNoMore;
	private String mNoMoreText;

	public interface CustomListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);

		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		addHeaderView(mHeaderView);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad) {
					startLoadMore();
				}
			}
		});
		// Footer content stays hidden until the caller enables loading.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setCustomListViewListener(CustomListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 关掉时头仍占位置0，只是不显示也拉不出来
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden; onTouchEvent blocks the pull itself through
		// mEnablePullRefresh.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mNoMore = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(FOOTER_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// If noMore was called while loading, its text shows now.
			setFooterState(mNoMore ? FOOTER_NOMORE : FOOTER_NORMAL);
		}
	}

	public void noMore() {
		noMore("没有更多了");
	}

	/**
	 * footer显示msg，上拉不再加载更多
	 */
	public void noMore(String msg) {
		mNoMore = true;
		mNoMoreText = msg;
		// While loading, the footer keeps its progress bar; stopLoadMore later switches it to the
		// no-more text.
		if (!mPullLoading) {
			setFooterState(FOOTER_NOMORE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(getContext().getString(R.string.listview_header_last_time) + time);
		mHeaderTimeView.setVisibility(View.VISIBLE);
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
		mFooterHintView.setVisibility(state == FOOTER_LOADING ? View.GONE : View.VISIBLE);
		if (state == FOOTER_NORMAL) {
			mFooterHintView.setText(R.string.listview_footer_hint_normal);
		} else if (state == FOOTER_READY) {
			mFooterHintView.setText(R.string.listview_footer_hint_ready);
		} else if (state == FOOTER_NOMORE) {
			mFooterHintView.setText(mNoMoreText);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// A refresh clears noMore so that pulling up can load again.
		mNoMore = false;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mEnablePullLoad) {
			setFooterState(FOOTER_NORMAL);
		}
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/**
	 * 刷新中不加载更多
	 */
	private void startLoadMore() {
		if (mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		// Clearing mNoMore here lets a footer click load again after noMore.
		mNoMore = false;
		setFooterState(FOOTER_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// setVisiableHeight clamps at 0, so a long upward drag leaves the header collapsed rather
		// than at a negative height.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		// During a refresh the header stays in REFRESHING whatever its height.
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list scrolled to its top while the header grows.
		setSelection(0);
	}

	/**
	 * 刷新中收回到头的高度，否则收回到0
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// Nothing is animated when the header is collapsed, and a refreshing header at or below
		// its full height is left where it is.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		// Animates from the current height to finalHeight. For example, refreshing at 150 px with
		// a 100 px header scrolls by -50.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterBottomMargin() {
		// The cast requires the footer content's layout params to be LinearLayout ones.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// The bottom margin stands for how far the footer is pulled out, and it never goes below
		// 0.
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		// While loading, or after noMore, the footer text is left alone.
		if (!mPullLoading && !mNoMore) {
			setFooterState(getFooterBottomMargin() > mPullLoadDelta ? FOOTER_READY : FOOTER_NORMAL);
		}
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// Springs the margin back to 0 through computeScroll.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header branch: the list is at its top and either the header is already out or the
			// finger moves down. For example, a 90 px drag adds 50 px of header.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// The last visible position is the footer itself; negating deltaY turns an upward
				// drag into a growing margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 松手：头拉过自身高度就刷新，footer拉过50dp就加载更多（noMore后不加载）
			mLastY = -1;
			// A refresh starts only when no refresh or load is already running; the header springs
			// back whether or not one started.
			if (mHeaderView.getVisiableHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && !mPullLoading
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			// The footer works the same way, with mNoMore also blocking the load.
			if (getFooterBottomMargin() > 0) {
				if (mEnablePullLoad && !mNoMore && getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Always passes the event on, so the list still scrolls and handles clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; postInvalidate asks for the next frame until it ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				// For SCROLLBACK_FOOTER the current Y is a bottom margin.
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
