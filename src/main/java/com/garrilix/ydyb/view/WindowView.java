package com.garrilix.ydyb.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the floating windows that FloatWindowManager attaches: a frame the window's layout is
 * inflated into.
 */
public class WindowView extends FrameLayout {

    public WindowView(Context context) {
        super(context);
    }
}
