package com.garrilix.walk.utils;

import android.content.Context;

/**
 * The status bar's height in pixels, for content drawn under it.
 */
public class StatusBarUtils {

    /** underStatusBar: the content starts at the top of the screen; false needs no room (0). */
    public static int getStatusBarHeight(Context context, boolean underStatusBar) {
        if (!underStatusBar) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
