/*
 * A vertical LinearLayout that adds a pull-to-refresh header above its content and a stretchable
 * spacer below it. Touch moves are intercepted only when canScroll finds the content child at an
 * edge. onTouchEvent then grows the header's top margin or the footer's bottom margin by half the
 * finger distance. On release, a Scroller animates the margin back, and computeScroll copies its
 * current value into whichever view isHeaderHeightChanged selects. The header moves through
 * NORMAL, READY and LOADING, and the RefreshListener fires when a pull past readyTrriger is
 * released.
 */
package com.lanritor.android.application.support.views.pulllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lanritor.android.application.support.R;
import com.lanritor.android.application.support.utils.DensityTurner;

public class CopyOfRefreshPullLayout extends LinearLayout {
    private View pullHeadView;
    private View pullFootView;
    private TextView statusText, lastTime;
    private ImageView arrow;
    private ProgressBar pb;
    private RelativeLayout content;
    private Scroller scroller;    //滑动组件
    private Context con;

    /**
     * Raw Y of the previous touch event; each move is measured as a delta from it.
     */
    private float lastY;
    /**
     * Header height in pixels; the header's top margin runs from -headHeight (hidden) upward past
     * 0 while pulled.
     */
    private int headHeight;
    /**
     * Top margin the header must pass to count as ready; a quarter of headHeight, so a headHeight
     * of 330 px gives 82 after integer division.
     */
    private int readyTrriger;
    private Status status;
    private RefreshListener refreshListener;
    private static final float MIN_MOVE_DISTANCE = 5;
    /**
     * Set by canScroll when the content sits at its top and the drag goes down, and cleared on
     * ACTION_UP. While it is true, moves in both directions resize the header.
     */
    private boolean canChangeHead;
    private boolean isEnablePullRefresh = true;

    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    /**
     * Chooses which view computeScroll and ACTION_UP act on: true for the header, false for the
     * footer.
     */
    private boolean isHeaderHeightChanged;

    /**
     * Called from resetHeaderHeight when a pull past the trigger is released while the header is
     * not already LOADING.
     */
    public static interface RefreshListener {
        void toReFresh(CopyOfRefreshPullLayout pullToRefreshLayout);
    }

    private enum Status {
        NORMAL,
        READY,
        LOADING
    }

    public CopyOfRefreshPullLayout(Context context) {
        super(context);
        this.con = context;
        this.init();
    }

    public CopyOfRefreshPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.con = context;
        this.init();
    }

    private void init() {
        status = Status.NORMAL;
        scroller = new Scroller(con);

        pullHeadView = LayoutInflater.from(con).inflate(R.layout.pull_layout_header, null);
        content = (RelativeLayout) pullHeadView.findViewById(R.id.pull_layout_header_content);
        statusText = (TextView) pullHeadView.findViewById(R.id.pull_layout_header_statustext);
        lastTime = (TextView) pullHeadView.findViewById(R.id.pull_layout_header_time);
        pb = (ProgressBar) pullHeadView.findViewById(R.id.pull_layout_header_progressbar);
        arrow = (ImageView) pullHeadView.findViewById(R.id.pull_layout_header_arrow_image);

        lastTime.setVisibility(View.GONE);

        // 110 dp is converted to pixels for this device, so the trigger distance scales with
        // density too.
        headHeight = DensityTurner.dp2px(con, 110);
        readyTrriger = headHeight / 4;


        //为header布局添加布局参数并加到linearlayout
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight);
        // A negative top margin equal to the header height hides the header above the layout;
        // pulling raises the margin toward and past 0.
        lp.topMargin = -headHeight;
        addView(pullHeadView, lp);

        //设置header的旋转动画参数
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(200);
        // Both arrow animations keep their end rotation, so the arrow stays flipped while READY.
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(200);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * Creates the footer lazily as a zero-height view appended last; its bottom margin is what
     * upward drags stretch.
     */
    private void addFootView() {
        if (pullFootView == null) {
            pullFootView = new View(con);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            addView(pullFootView, lp);
        }
    }

    public RefreshListener getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void enableRefresh() {
        content.setVisibility(View.VISIBLE);
        isEnablePullRefresh = true;
    }

    /**
     * Hides only the header's content. The header still follows the finger, but resetHeaderHeight
     * always collapses it and never signals a refresh while disabled.
     */
    public void disableRefresh() {
        content.setVisibility(View.INVISIBLE);
        isEnablePullRefresh = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Finger delta since the previous event; lastY is advanced after every move so
                // updates are incremental.
                float m = event.getRawY() - lastY;
                // canChangeHead is set by canScroll when the content is at its top. Upward drags
                // reach the footer only while it is false.
                if (m > 0 && canChangeHead) {
                    isHeaderHeightChanged = true;
                    updateHeader(m);
                } else if (m < 0 && canChangeHead) {
                    isHeaderHeightChanged = true;
                    updateHeader(m);
                } else if (m < 0) {
                    isHeaderHeightChanged = false;
                    updateFooter(m);
                }
                lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                lastY = -1;
                // Clearing canChangeHead means the next gesture must pass canScroll again before
                // the header can move.
                canChangeHead = false;

                // Only the view resized last is animated back.
                if (isHeaderHeightChanged) {
                    resetHeaderHeight();
                } else {
                    resetFooterHeight();
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Released at or below the trigger, or while disabled, the margin scrolls to -headHeight: from
     * 50 with headHeight 330 the delta is -380, ending at -330. Otherwise it scrolls to 0 so the
     * whole header shows.
     */
    private void resetHeaderHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pullHeadView.getLayoutParams();
        if (!isEnablePullRefresh || lp.topMargin <= readyTrriger) {
            changeHeaderStatus(Status.NORMAL);
            scroller.startScroll(0, lp.topMargin, 0, -(lp.topMargin + headHeight), 500);
            invalidate();
        } else {
            scroller.startScroll(0, lp.topMargin, 0, -lp.topMargin, 400);
            // Captured before the status change so that a release during an ongoing refresh does
            // not call the listener again.
            boolean wasLoading = status == Status.LOADING;
            changeHeaderStatus(Status.LOADING);
            invalidate();
            if (refreshListener != null && !wasLoading) {
                refreshListener.toReFresh(this);
            }
        }
        changeHeaderStatus(status);
    }

    private void resetFooterHeight() {
        if (pullFootView == null) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pullFootView.getLayoutParams();
        // Animates bottomMargin back to 0 over 500 ms; computeScroll applies each step.
        scroller.startScroll(0, lp.bottomMargin, 0, -lp.bottomMargin, 500);
        invalidate();
    }

    private void updateHeader(float y) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pullHeadView.getLayoutParams();
        // Only half the finger travel is applied: a 100 px drag moves the margin from -330 to
        // -280.
        lp.topMargin = (int) (lp.topMargin + y * 0.5f);
        pullHeadView.setLayoutParams(lp);
        pullHeadView.invalidate();
        invalidate();
        // While LOADING, the header can still be dragged, but its text and arrow stay as they are.
        if (status != Status.LOADING) {
            if (lp.topMargin > readyTrriger) {
                changeHeaderStatus(Status.READY);
            } else {
                changeHeaderStatus(Status.NORMAL);
            }
        }
    }

    private void updateFooter(float y) {
        if (pullFootView == null) {
            addFootView();
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pullFootView.getLayoutParams();
        // y is negative on upward drags, so the margin grows: y = -40 adds 20.
        lp.bottomMargin = (int) (lp.bottomMargin + -y * 0.5f);
        pullFootView.setLayoutParams(lp);
        pullFootView.invalidate();
        invalidate();
        Log.i("jklfsd:底部", String.valueOf(lp.bottomMargin));
    }

    /**
     * Shows the full header at once without animation and enters LOADING; the listener is not
     * called from here.
     */
    public void startRefresh() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pullHeadView.getLayoutParams();
        lp.topMargin = 0;
        Status status = Status.LOADING;
        pullHeadView.setLayoutParams(lp);
        pullHeadView.invalidate();
        invalidate();
        changeHeaderStatus(status);
        // Makes any later Scroller steps and the next release act on the header.
        isHeaderHeightChanged = true;
    }

    /**
     * Slides the header back to -headHeight over 500 ms and returns it to NORMAL.
     */
    public void endRefresh() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pullHeadView.getLayoutParams();
        Status status = Status.NORMAL;
        isHeaderHeightChanged = true;
        scroller.startScroll(0, lp.topMargin, 0, -(lp.topMargin + headHeight), 500);
        invalidate();
        changeHeaderStatus(status);
    }

    /**
     * Switching to the current state does nothing, so animations are not restarted on every move
     * event.
     */
    private void changeHeaderStatus(Status state) {
        if (state == status) {
            return;
        }

        if (state == Status.LOADING) {
            arrow.clearAnimation();
            arrow.setVisibility(View.INVISIBLE);
            pb.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.VISIBLE);
            pb.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case NORMAL:
                // The down rotation plays only when leaving READY, where the arrow was left
                // flipped.
                if (status == Status.READY) {
                    arrow.startAnimation(mRotateDownAnim);
                }
                if (status == Status.LOADING) {
                    arrow.clearAnimation();
                }
                statusText.setText(R.string.pull_normal);
                break;
            case READY:
                if (status != Status.READY) {
                    arrow.clearAnimation();
                    arrow.startAnimation(mRotateUpAnim);
                    statusText.setText(R.string.pull_last_time);
                }
                break;
            case LOADING:
                statusText.setText(R.string.pull_loading);
                break;
            default:
        }
        // Recorded last because the branches above compare against the previous state.
        status = state;
    }

    /**
     * Runs during drawing. While the Scroller is active, it writes the current Y into the chosen
     * margin, and postInvalidate schedules the next frame until the animation ends.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            LinearLayout.LayoutParams lp;
            if (isHeaderHeightChanged) {
                lp = (LinearLayout.LayoutParams) pullHeadView.getLayoutParams();
                lp.topMargin = currY;
                pullHeadView.setLayoutParams(lp);
                postInvalidate();
            } else {
                if (pullFootView == null) {
                    return;
                }
                lp = (LinearLayout.LayoutParams) pullFootView.getLayoutParams();
                lp.bottomMargin = currY;
                pullFootView.setLayoutParams(lp);
                postInvalidate();
            }
        }
        super.computeScroll();
    }

    /**
     * Takes over the gesture only after a move larger than MIN_MOVE_DISTANCE pixels at an edge
     * that canScroll accepts. Otherwise the children keep receiving the events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                lastX = e.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float m = e.getRawY() - lastY;
                float dx = e.getRawX()-lastX;
                lastY = e.getRawY();
                lastX =e.getRawX();
                if (Math.abs(m) > MIN_MOVE_DISTANCE && canScroll(m)) {
                    return true;
                }
                break;
        }
        return false;
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    private float lastX;

    /**
     * Index 1 is the content because the header added in init is child 0; with only the header
     * present there is nothing to check.
     */
    private boolean canScroll(float dy) {
        if (getChildCount() <= 1) {
            return false;
        }
        View childView = getChildAt(1);
        if (childView instanceof ListView) {
            int pad = ((ListView) childView).getListPaddingTop();
            View first = ((ListView) childView).getChildAt(0);
            int top = first == null ? pad : first.getTop();
            // At the top means the first row's top lies within 3 px of the list padding and the
            // first visible position is 0.
            boolean atTop = (Math.abs(top - pad) < 3) && ((ListView) childView).getFirstVisiblePosition() == 0;
            if (atTop && dy > 0) {
                canChangeHead = true;
            }
            // Returns true at the top for either direction. An upward drag there leaves
            // canChangeHead unchanged, so it goes to the footer unless the flag was already set.
            return atTop;
        } else if (childView instanceof ScrollView) {
            // A ScrollView is taken over only for downward drags with no scroll offset.
            if (dy > 0 && ((ScrollView) childView).getScrollY() == 0) {
                canChangeHead = true;
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
