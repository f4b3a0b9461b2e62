package com.garrilix.walk.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

/**
 * Small helpers of the scan screens: a px to dp conversion and a background colour sweep.
 */
public class ProgressAnimUtils {

    public static int px2dp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Animates the view's background colour from one colour to the other over the duration. */
    public static void animateColor(int fromColor, int toColor, int duration, View view) {
        ValueAnimator animator = ValueAnimator.ofArgb(fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    public static void startColorAnimation(int fromColor, int toColor, int duration, View view) {
        animateColor(fromColor, toColor, duration, view);
    }
}
