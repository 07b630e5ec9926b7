package com.lanritor.android.application.support.views.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A {@link ViewPager.PageTransformer} that rotates pages around a pivot below them while
 * sliding and fading them.
 */
public class RotationPageTransformer implements ViewPager.PageTransformer {

    private int degrees;
    private float distanceToCentreFactor;
    private float minAlpha;

    public RotationPageTransformer(int degrees) {
        this(degrees, 0.7f);
    }

    public RotationPageTransformer(int degrees, float minAlpha) {
        this.degrees = degrees;
        // degrees / 2 is integer division, so 45 uses 22. At 90 the factor is tan(45°)/2 = 0.5.
        distanceToCentreFactor = (float) Math.tan(Math.toRadians(degrees / 2)) / 2;
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformPage(View view, float pos) {

        float width = view.getWidth();
        float height = view.getHeight();

        
        view.setPivotX(width / 2);
        // The pivot sits below the page, so rotation swings pages along an arc.
        view.setPivotY(height + distanceToCentreFactor * width);

        if (pos < -1) { // [-Infinity,-1), far off-screen to the left
            view.setRotation(0);
            view.setAlpha(0); // SDK 11+
        } else if (pos <= 1) { // [-1,1]
            // Cancels the pager's slide so every page turns about the same point.
            view.setTranslationX(-pos * width);
            view.setRotation((180 - degrees) * pos);
            // Alpha drops a third per page but never below minAlpha: at pos 1, 0.67 is raised to
            // 0.7 by default.
            view.setAlpha(Math.max(minAlpha, 1 - Math.abs(pos) / 3));
        } else { // (1,+Infinity], far off-screen to the right
            view.setRotation(0);
            view.setAlpha(0); // SDK 11+
        }
    }
}
