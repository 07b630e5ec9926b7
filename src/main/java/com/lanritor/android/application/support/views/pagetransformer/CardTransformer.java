package com.lanritor.android.application.support.views.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * An implementation of {@link ViewPager.PageTransformer} that scales, fades and slides pages
 * like a stack of cards.
 */
public class CardTransformer implements ViewPager.PageTransformer {

    private final float scalingStart;

    /**
     * The field keeps the shrink amount: 0.8 is stored as 0.2.
     */
    public CardTransformer(float scalingStart) {
        this.scalingStart = 1 - scalingStart;
    }

    @Override
    public void transformPage(final View page, final float pos) {
        // Only pages at or right of the current one change. Pages to the left keep their last
        // values.
        if (pos >= 0) {
            final float scale = 1.0f - scalingStart * pos;
            final int width = page.getWidth();
            page.setAlpha(1 - pos);
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Equals -width*pos and cancels the pager's slide, so the incoming page waits behind
            // the current one.
            page.setTranslationX(width * (1 - pos) - width);
        }

    }
}
