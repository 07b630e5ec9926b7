/*
 * A vertical LinearLayout that detects pulls past the top or bottom of its first child and hands
 * all visual changes to a ChangeListener. onInterceptTouchEvent takes over moves that canScroll
 * accepts, and onTouchEvent forwards each move's raw delta through toChange. On ACTION_UP it
 * passes the shared Scroller to cancleChange so the listener can start a return animation.
 * computeScroll then reports each Scroller Y through changing until the animation ends.
 */
package com.lanritor.android.application.support.views.pulllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

public class CustomPullLayout extends LinearLayout {
    private Context con;
    private float lastY;

    private Scroller scroller;    //滑动组件

    /**
     * True when the last resized side was the header; supplies the isHeader flag for cancleChange
     * and changing.
     */
    private boolean isHeaderHeightChanged;
    private static final float MIN_MOVE_DISTANCE = 5;
    /**
     * Set true by canScroll for downward drags at the top, and false for upward drags at a
     * ScrollView's bottom. It is not reset on release.
     */
    private boolean canChangeHead;

    private ChangeListener changeListener;

    /**
     * Receives the gesture instead of this layout drawing anything; with no listener set, pulls
     * have no visible effect.
     */
    public static interface ChangeListener {
        void cancleChange(boolean isHeader, Scroller scroller);

        void changing(boolean isHeader, float offset);

        void toChange(boolean isHeader, float distance);
    }

    public CustomPullLayout(Context context) {
        super(context);
        this.con = context;
        this.init();
    }

    public CustomPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.con = context;
        this.init();
    }

    private void init() {
        scroller = new Scroller(con);
    }

    public ChangeListener getRefreshListener() {
        return changeListener;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Intercepts only moves over MIN_MOVE_DISTANCE pixels that canScroll accepts, so ordinary
     * scrolling stays with the child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float m = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (Math.abs(m) > MIN_MOVE_DISTANCE && canScroll(m)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                float m = event.getRawY() - lastY;
                // canChangeHead is set only in canScroll, so header updates need a prior
                // intercepted pull.
                if (m > 0 && canChangeHead) {
                    // toChange gets the unscaled delta for this event, for example 12 when the
                    // finger moved 12 px down since the last move.
                    isHeaderHeightChanged = true;
                    updateHeader(m);
                } else if (m < 0 && !canChangeHead) {
                    isHeaderHeightChanged = false;
                    updateFooter(m);
                }
                // Advanced after each move so the next delta is measured from here, not from
                // ACTION_DOWN.
                lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                lastY = -1;

                // The side moved last decides which cancleChange call the listener gets.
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

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // currY is wherever the listener's scroll has reached; nothing is drawn here, and the
            // value is only forwarded.
            int currY = scroller.getCurrY();
            if (changeListener != null) {
                changeListener.changing(isHeaderHeightChanged, currY);
                postInvalidate();
            }
        }
        super.computeScroll();
    }

    private void resetHeaderHeight() {
        if (changeListener != null) {
            changeListener.cancleChange(true, scroller);
            invalidate();
        }
    }

    private void resetFooterHeight() {
        if (changeListener != null) {
            changeListener.cancleChange(false, scroller);
            invalidate();
        }
    }

    private void updateHeader(float y) {
        if (changeListener != null) {
            changeListener.toChange(true, y);
            invalidate();
        }
    }

    private void updateFooter(float y) {
        if (changeListener != null) {
            changeListener.toChange(false, y);
            invalidate();
        }
    }

    /**
     * Only the first child is checked; anything other than a ListView or ScrollView is never
     * intercepted.
     */
    private boolean canScroll(float dy) {
        if (getChildCount() <= 0) {
            return false;
        }
        View childView = getChildAt(0);
        if (childView instanceof ListView) {
            View first = ((ListView) childView).getChildAt(0);
            int pad = ((ListView) childView).getListPaddingTop();
            int top = first == null ? pad : first.getTop();
            // A ListView counts as at the top when its first row lies within 3 px of the list
            // padding and position 0 is visible. Upward drags on a list are never taken.
            if (dy > 0 && (Math.abs(top - pad) < 3) && ((ListView) childView).getFirstVisiblePosition() == 0) {
                canChangeHead = true;
                return true;
            }
            return false;
        } else if (childView instanceof ScrollView) {
            ScrollView sv=(ScrollView)childView;
            if (dy > 0 && ((ScrollView) childView).getScrollY() == 0) {
                canChangeHead = true;
                return true;
            } else if (dy < 0 && !sv.canScrollVertically(1)) {
                // canScrollVertically(1) is false once the ScrollView cannot move further down,
                // meaning its end is showing.
                canChangeHead = false;
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
