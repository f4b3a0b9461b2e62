/*
 * A floating icon that bobs by animating its own translationY in an endless loop and can draw and
 * handle a small close mark. startFloat builds the animator, stopFloat cancels it and hides the
 * view, and a tap on the close area calls stopFloat. attachActivity only lets startFloat refuse to
 * start while that activity is finishing.
 */
package com.garrilix.walk.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The floating red-packet icon of the home page: it bobs up and down while floating. With the
 * close mark shown (setCloseVisibility(VISIBLE)), a tap on the mark at its top right corner stops
 * and hides it; a tap elsewhere is an ordinary click.
 */
public class FloatingWidget extends ImageView {
    private final Paint closePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator floatAnimator;
    private WeakReference<Activity> activityRef;
    private boolean closeVisible;

    public FloatingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp stroke for the two lines of the close mark, e.g. 9px at density 3.
        closePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        closePaint.setColor(Color.GRAY);
    }

    /** The activity the icon floats over; it does not float once that activity is finishing. */
    public void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setCloseVisibility(int visibility) {
        closeVisible = visibility == VISIBLE;
        invalidate();
    }

    public void showFloat() {
        setVisibility(VISIBLE);
    }

    public void startFloat() {
        Activity activity = activityRef == null ? null : activityRef.get();
        // With no activity attached, or one already collected, the float still starts; a running
        // animator is left alone, so repeated calls do not stack animations.
        if ((activity != null && activity.isFinishing()) || (floatAnimator != null && floatAnimator.isRunning())) {
            return;
        }
        float range = 8 * getResources().getDisplayMetrics().density;
        // Each cycle rises by 8dp and comes back over 1600ms, e.g. to -24px at density 3.
        floatAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f, -range, 0f);
        floatAnimator.setDuration(1600);
        floatAnimator.setRepeatCount(ValueAnimator.INFINITE);
        floatAnimator.start();
    }

    public void stopFloat() {
        if (floatAnimator != null) {
            floatAnimator.cancel();
            // Dropped so the next startFloat builds a fresh animator.
            floatAnimator = null;
        }
        setTranslationY(0);
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (closeVisible) {
            // The mark is an X in a square a fifth of the width wide at the top right: a
            // 100px-wide view gives a 20px square starting at x=80.
            float size = getWidth() / 5f;
            canvas.drawLine(getWidth() - size, 0, getWidth(), size, closePaint);
            canvas.drawLine(getWidth() - size, size, getWidth(), 0, closePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the right and top quarter, larger than the drawn mark, and is checked
        // only on ACTION_UP; consuming the event keeps the tap from also becoming a click.
        if (closeVisible && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() * 0.75f && event.getY() < getHeight() * 0.25f) {
            stopFloat();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animator is cancelled on detach; once cancelled it no longer reports
        // running, so a later startFloat starts a new one.
        if (floatAnimator != null) {
            floatAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
