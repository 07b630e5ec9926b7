/*
 * Shows a vertically paging list of names from a JSON array and advances it one page every 3000 ms
 * through a Handler. setActiveResources builds an adapter whose page count is effectively
 * unbounded: each position wraps onto the data by modulo, and detached page views are kept for
 * reuse. It then swaps the pager's scroller by reflection and starts the timer. startActiveCycle
 * and pushActiveCycle restart and halt the timer, which shares the isStop flag and one posted
 * Runnable.
 */
package com.lanritor.android.application.support.views.imageview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.R;
import android.support.v4.view.PagerAdapter;
import com.lanritor.android.application.support.views.viewpager.VerticalViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewCycleView extends LinearLayout {
    private Context mContext;

    private VerticalViewPager mActivePager = null;

    private PagerAdapter mActiveAdapter;

    private Handler mHandler = new Handler();

    private boolean isStop;
    /**
     * Moves the pager one page forward, then re-posts itself after 3000 ms; the isStop check ends
     * the chain once cycling has been stopped.
     */
    private Runnable mActiveTimerTask = new Runnable() {
        @Override
        public void run() {
            mActivePager.setCurrentItem(mActivePager.getCurrentItem() + 1);
            if (!isStop) {
                mHandler.postDelayed(mActiveTimerTask, 3000);
            }
        }
    };

    private class ViewCycleAdapter extends PagerAdapter {
        /**
         * 再利用するビューのリスト
         */
        private ArrayList<View> mActiveViewList;

        private ActiveCycleViewListener mActiveCycleViewListener;

        private JSONArray data;

        private LayoutInflater mInflater;

        public ViewCycleAdapter(Context context, JSONArray data, ActiveCycleViewListener activeCycleViewListener) {
            this.data = data;

            this.mInflater = LayoutInflater.from(context);
            this.mActiveCycleViewListener = activeCycleViewListener;
            mActiveViewList = new ArrayList<View>();
        }

        @Override
        public int getCount() {
            // Reporting Integer.MAX_VALUE lets the timer keep incrementing the current item
            // without reaching an end; positions wrap onto the data in instantiateItem.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final int size = data.length();
            // Maps an unbounded position onto the data, e.g. position 7 with 3 items gives index
            // 1; data must hold at least one item, or the modulo divides by zero.
            final int index = position % size;
            final JSONObject json = data.optJSONObject(index);

            View view;
            // Only a freshly inflated view gets a click listener; recycled views keep the listener
            // attached when they were first inflated.
            if (mActiveViewList.isEmpty()) {
                view = mInflater.inflate(R.layout.active_scroll_item, null);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped page is the current one; a reused view's first position
                        // may be another's.
                        if (mActiveCycleViewListener != null) {
                            mActiveCycleViewListener.onActiveClick(
                                    mActivePager.getCurrentItem() % data.length(), v);
                        }
                    }
                });
            } else {
                view = mActiveViewList.remove(0);
            }
            TextView text = (TextView) view.findViewById(R.id.active_scroll_item_text);
            text.setText(json.optString("name"));
            // The tag carries the item's JSON, so a listener that receives the view can read the
            // item.
            view.setTag(json);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // The detached view goes onto the reuse list that instantiateItem takes from before it
            // inflates a new one.
            mActivePager.removeView(view);
            mActiveViewList.add(view);
        }
    }

    public interface ActiveCycleViewListener {
        /**
         * onActiveClickコール
         *
         * @param position ポジション
         * @param view     ビュー
         */
        void onActiveClick(int position, View view);
    }

    public ViewCycleView(Context context) {
        super(context);
    }

    public ViewCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.active_scroll, this);

        mActivePager = (VerticalViewPager) findViewById(R.id.active_pager);
    }

    /**
     * アクティブリソース設定します
     *
     * @param data アクティブデータリスト
     */
    public void setActiveResources(JSONArray data, ActiveCycleViewListener imageCycleViewListener) {
        mActiveAdapter = new ViewCycleAdapter(mContext, data, imageCycleViewListener);
        mActivePager.setAdapter(mActiveAdapter);
        try {
            // Replaces the pager's private mScroller field with a FixedSpeedScroller given a
            // duration of 400; if the lookup or assignment throws, the trace is printed and the
            // pager keeps its existing scroller.
            Field mScroller = VerticalViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mActivePager.getContext(), new AccelerateInterpolator());
            mScroller.set(mActivePager, scroller);
            scroller.setmDuration(400);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //重複をコントロールする
        startActiveTimerTask();
    }

    public void startActiveCycle() {
        // Restarts the 3000 ms wait from now.
        startActiveTimerTask();
    }

    public void pushActiveCycle() {
        // Halts cycling until a start call posts the task again.
        stopActiveTimerTask();
    }

    /**
     * タイマー切り替えが始まる
     */
    private void startActiveTimerTask() {
        // Removing any pending post first keeps a single timer chain queued, so repeated starts do
        // not make the pages advance faster.
        stopActiveTimerTask();
        isStop = false;
        mHandler.postDelayed(mActiveTimerTask, 3000);
    }

    /**
     * 切り替えが終了していないのをやめる
     */
    private void stopActiveTimerTask() {
        // The flag covers a run that is already executing, which would otherwise post itself again
        // after the callbacks were removed.
        isStop = true;
        mHandler.removeCallbacks(mActiveTimerTask);
    }
}
