package com.binioter.guideview;

import android.content.Context;

/**
 * Stands in for the guideview library's dimension helper (its DimenUtil.dp2px), which the callers
 * reach under this class and method name: dp to pixels.
 */
public class u16a3 {

    public static int ᩐ(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
