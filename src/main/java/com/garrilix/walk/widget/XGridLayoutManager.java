/*
 * A GridLayoutManager whose layout pass logs an IndexOutOfBoundsException instead of letting it
 * propagate, and which turns off predictive item animations.
 */
package com.garrilix.walk.widget;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The grid twin of XLinearLayoutManager: a layout against stale data is logged, not thrown. */
public class XGridLayoutManager extends GridLayoutManager {

    public XGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("XGridLayoutManager", "layout skipped: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Without predictive animations, RecyclerView skips the pre-layout pass, so item changes
        // animate simply instead of from predicted positions.
        return false;
    }
}
