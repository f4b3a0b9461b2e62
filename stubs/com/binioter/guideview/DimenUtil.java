package com.binioter.guideview;

import android.content.Context;

/**
 * Stands in for the guideview library's dimension helper: dp to pixels.
 */
public class DimenUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
