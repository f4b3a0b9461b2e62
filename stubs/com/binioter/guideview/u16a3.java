package com.binioter.guideview;

import android.content.Context;

/**
 * Stands in for the guideview library's dimension helper (its obfuscated class u16a3): ᩐ turns dp
 * into pixels for the screen the context shows on.
 */
public class u16a3 {

    public static int ᩐ(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
