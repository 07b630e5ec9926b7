package com.lanritor.android.application.support.views.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class InRightDownTransformer implements ViewPager.PageTransformer {
    /**
     * 当ViewPage切换的时候会调用变换每一个page的状态
     *
     * @param view
     * @param position 表示被切换出去的view或者是被切换进来的view的当前位置
     */
    @Override
    public void transformPage(View view, float position) {
        int pageHeight = view.getHeight();
        // Off-screen pages are reset so a page that left mid-swipe shows fully when it returns.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(1);
            view.setTranslationY(0);
        } else if (position <= 0) { // [-1,0]
            // At -0.5 the leaving page sits half its height above and is half faded.
            view.setTranslationY(pageHeight * position);
            view.setAlpha(1 + position);
        } else if (position <= 1) { //[0,1]
            // The incoming page starts one height below and rises as position falls to 0.
            view.setTranslationY(view.getHeight() * position);
            // Fade the page out.
            view.setAlpha(1 - position);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setTranslationY(0);
            view.setAlpha(1);
        }

    }
}
