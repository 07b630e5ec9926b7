/*
 * A ListView whose header grows as the user drags down at the top of the list. When the finger is
 * released past 60 dp, it starts a refresh through the listener. onTouchEvent tracks the finger in
 * raw screen coordinates and resizes the header content. On release it either locks the header at
 * the ready height and calls onRefresh, or collapses it. The caller ends a refresh with
 * stopRefresh, optionally calling noNew first to leave a message in the header, and ends a load
 * with stopLoadMore.
 */
package com.dalberel.yunmei.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalberel.yunmei.R;

/**
 * 聊天记录列表：下拉头部查看历史消息。头部固定占第0个位置，
 * 下拉超过头部高度后松开触发onRefresh，拉到底部上拉时（若启用）触发onLoadMore。
 */
public class TalkingListView extends ListView {

	public interface CustomListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	// 下拉距离按此比例缩小，拉动显得有阻力
	private static final float OFFSET_RADIO = 1.8f;

	private CustomListViewListener listener;
	private final LinearLayout headerContent;
	private final TextView hint;
	private final TextView time;
	private final ProgressBar progress;
	private final int readyHeight;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean pullLoadEnable = true;
	/**
	 * Marks that the current gesture resized the header, so that release only acts on a real pull.
	 */
	private boolean pulled;
	private float lastY;
	private String noNewMsg;

	public TalkingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.talking_listview_header, null);
		headerContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		hint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		time = (TextView) header.findViewById(R.id.xlistview_header_time);
		progress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// 60 dp in pixels, for example 120 at density 2.
		readyHeight = (int) (60 * getResources().getDisplayMetrics().density);
		addHeaderView(header);
		// The header starts collapsed. The pull changes the height of its content, not of the
		// header view itself.
		setHeaderHeight(0);
	}

	public void setCustomListViewListener(CustomListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setRefreshTime(String refreshTime) {
		time.setText("最后更新：" + refreshTime);
	}

	public void stopRefresh() {
		refreshing = false;
		progress.setVisibility(View.GONE);
		// noNew的提示留在头部，直到下次下拉
		setHeaderHeight(noNewMsg == null ? 0 : readyHeight);
		if (noNewMsg != null) {
			hint.setText(noNewMsg);
			noNewMsg = null;
		}
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	/**
	 * 没有更多历史记录：结束刷新时在头部显示该提示
	 */
	public void noNew(String msg) {
		// Only stopRefresh reads this, so it must be called before stopRefresh.
		noNewMsg = msg;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The current header height is the pull state, and on release it is compared with
		// readyHeight.
		int height = headerContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance moved since the last event; it is positive when the finger moves down.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// A pull is only taken at the top of the list and while no refresh is running. An
			// already open header also follows upward moves, so the user can push it closed.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				pulled = true;
				// For example, a 90 px downward move adds 50 px, since 90 / 1.8 = 50. Returning
				// true keeps the list from scrolling during the pull.
				height = (int) (height + deltaY / OFFSET_RADIO);
				setHeaderHeight(height);
				hint.setText(height >= readyHeight ? "松开查看历史消息" : "下拉查看历史消息");
				return true;
			}
			break;
		default:
			// Every action other than down and move, including up and cancel, ends the pull.
			if (pulled && !refreshing) {
				if (height >= readyHeight) {
					refreshing = true;
					hint.setText("正在加载...");
					progress.setVisibility(View.VISIBLE);
					setHeaderHeight(readyHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			pulled = false;
			// Load-more fires on release whenever the last row is visible, even without a pull.
			// getCount includes the header row, and loadingMore blocks repeats until stopLoadMore
			// is called.
			if (pullLoadEnable && !loadingMore && getCount() > 0
					&& getLastVisiblePosition() == getCount() - 1 && listener != null) {
				loadingMore = true;
				listener.onLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
