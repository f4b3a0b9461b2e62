/*
 * Lets the user pull a single content child down to start a refresh. onInterceptTouchEvent decides
 * when a downward drag begins, onTouchEvent moves the content by half the finger's travel and
 * switches the header text, and setRefreshing shows or hides the header and shifts the content by
 * its height. The refreshing flag blocks new drags until the owner calls setRefreshing(false).
 */
package com.garrilix.walk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull to refresh around one scrolling child: pulling down while the child is at its top shows the
 * header; letting go past the trigger distance starts the refresh (the header stays until
 * setRefreshing(false)), short of it springs back.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    private final int touchSlop;
    private final int trigger;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Pull distance, measured after halving, needed to trigger a refresh: 64dp, e.g. 128px at
        // density 2.
        trigger = (int) (64 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, trigger / 4, 0, trigger / 4);
        header.setVisibility(GONE);
        // Added in the constructor, so the header comes before any child added later, and
        // content() skips it when looking for the scrolling view.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        header.setText("正在刷新...");
        header.setVisibility(refreshing ? VISIBLE : GONE);
        // Shifting the content down by the header's height keeps the header from covering it while
        // refreshing; 0 puts it back.
        offsetContent(refreshing ? header.getHeight() : 0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void offsetContent(float dy) {
        View content = content();
        if (content != null) {
            content.setTranslationY(dy);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No drag can start during a refresh, so touches go on to the content.
        if (refreshing) {
            return false;
        }
        View content = content();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null
                && !content.canScrollVertically(-1) && ev.getY() - downY > touchSlop) {
            // A drag starts only when the content cannot scroll further up and the finger has
            // moved down more than the touch slop since ACTION_DOWN; from then on the events come
            // to onTouchEvent.
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Half the finger's travel, never negative: with a trigger of 128px, a 200px pull moves
        // the content 100px and shows 下拉刷新, while a 256px pull reaches 128px and shows 松开刷新.
        float dy = Math.max(0, ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                header.setVisibility(VISIBLE);
                header.setText(dy >= trigger ? "松开刷新" : "下拉刷新");
                offsetContent(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a release past the trigger refreshes; ACTION_CANCEL, or letting go short of
                // it, springs back through setRefreshing(false).
                if (dy >= trigger && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
            default:
                return true;
        }
    }
}
