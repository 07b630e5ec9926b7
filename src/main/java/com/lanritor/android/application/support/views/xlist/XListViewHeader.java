/*
 * Header view for the pull-to-refresh list. Its visible height is the height param of an inner
 * container inflated from the header layout; it starts at 0 and CustomListView sets it while
 * dragging and animating. setState switches between normal, ready and refreshing. The arrow
 * rotates up on entering ready and back down when leaving it for normal, and the progress bar
 * replaces it while refreshing.
 */
package com.lanritor.android.application.support.views.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanritor.android.application.support.R;

/**
 * 下拉刷新的列表头：可见高度随下拉变化，箭头、进度条和文字显示状态
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private static final int ROTATE_ANIM_DURATION = 180;

	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	/**
	 * Last state applied; setState compares against it to pick the arrow animation.
	 */
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始可见高度为0
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Height 0 means the header starts collapsed.
		addView(mContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);

		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// A half turn about the arrow's center; fillAfter keeps the arrow at its end angle after
		// 180 ms.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		// CustomListView calls setState on every move, so an unchanged state must not restart the
		// animations.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// The down turn plays only when leaving READY; coming from REFRESHING, the arrow
			// simply reappears unrotated.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			} else {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.listview_header_hint_normal);
			break;
		case STATE_READY:
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHintTextView.setText(R.string.listview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.listview_header_hint_loading);
			break;
		}
		mState = state;
	}

	public void setVisiableHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		// Negative heights from upward drags clamp to 0.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reads the param last set, not a measured height, so the value is current before layout
		// runs.
		return mContainer.getLayoutParams().height;
	}
}
