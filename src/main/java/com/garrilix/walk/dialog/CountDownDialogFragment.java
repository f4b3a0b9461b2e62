/*
 * showCountDown stores the seconds and the parsed type, cancels any pending tick, posts the first
 * tick a second later and then shows the dialog. Each tick lowers the count, redraws the card
 * through bind when a view exists, updates the static flag, notifies the listener and posts itself
 * again while time remains. bind reads residueTime directly, so the card always shows the
 * handler's count.
 */
package com.garrilix.walk.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.garrilix.walk.R;
import com.garrilix.walk.home.activity.HomeActivity;

import unnamed.CountDownListener;
import unnamed.HomeTaskRowBinder;

/**
 * The count-down to the next reward, in seconds. It counts on after the dialog is closed: each
 * second the listener gets the time left and the count-down's type; at 0 it stops
 * (HomeActivity.isCountDownRunning goes false) and the dialog closes.
 */
public class CountDownDialogFragment extends BaseDialogFragment {

    /**
     * The main looper runs every tick on the UI thread, where the view and HomeActivity's static
     * flag are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long residueTime;
    private int type;
    private CountDownListener<Long> countDownListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            residueTime--;
            // getView() is null once the dialog is closed or before its view exists; then only the
            // count and the listener move on.
            if (getView() != null) bind(getView());
            HomeActivity.isCountDownRunning = residueTime > 0;
            if (countDownListener != null) countDownListener.onCountDown(residueTime, type);
            if (residueTime > 0) {
                handler.postDelayed(this, 1000);
            } else if (isShowing()) {
                dismissAllowingStateLoss();
            }
        }
    };

    public static CountDownDialogFragment newInstance() {
        return new CountDownDialogFragment();
    }

    public void setCountDownListener(CountDownListener<Long> countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void showCountDown(FragmentManager manager, String tag, long residueTime, String type) {
        this.residueTime = residueTime;
        try {
            // The type arrives as text: "2" gives 2, while a null or non-numeric value throws
            // NumberFormatException and falls back to 0.
            this.type = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            this.type = 0;
        }
        // Cancels a running chain, so calling showCountDown again does not start a second chain
        // that would take two seconds off each second.
        handler.removeCallbacks(tick);
        HomeActivity.isCountDownRunning = residueTime > 0;
        // With zero or fewer seconds no tick is posted, and the dialog still shows 0.
        if (residueTime > 0) handler.postDelayed(tick, 1000);
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_home_message, container, false);
        bind(view);
        return view;
    }

    private void bind(View view) {
        // Math.max shows a negative count as 0, and the long is cut to int for the text.
        HomeMessageLayout.bindKnown(this, view, getString(R.string.count_title), HomeTaskRowBinder.countdownText((int) Math.max(0, residueTime)),
                getString(R.string.count_message));
    }
}
