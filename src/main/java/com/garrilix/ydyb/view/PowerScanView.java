/*
 * Shows a full-size overlay that first runs a spinning-ring analysis, then a finished state with
 * two buttons, then a cooling pass over a list of apps. startPowerAnimation starts the analysis.
 * The caller feeds the figure through setPresent and ends the analysis with showFinish. startScan
 * then steps through the apps on its own animator and signals the caller when it is done. The
 * ring, figure, texts and buttons are looked up once in the constructor and shared by all these
 * steps.
 */
package com.garrilix.ydyb.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilix.walk.utils.ProgressAnimUtils;
import com.garrilix.walk.widget.RoundedImageView;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.bean.TaskInfo;

import java.util.List;

import unnamed.AnimationStopListener;

/**
 * The power-saving (battery cooling) scan overlay: a spinning ring with a figure (scan percentage,
 * then the battery temperature), and, while cooling, the app being put to rest. Its two buttons
 * report to an OnPowerActionListener.
 */
public class PowerScanView extends RelativeLayout implements View.OnClickListener {

    /**
     * Clicks reach this listener only if one has been set; without one, both buttons do nothing.
     */
    public interface OnPowerActionListener {
        void onDetailClick();

        void onSpeedUpClick();
    }

    private View mainLayout;
    private ImageView scanningImage;
    private RoundedImageView appIcon;
    private TextView presentText;
    private TextView presentContentText;
    private TextView contentText;
    private TextView contentDoneText;
    private View buttons;
    private OnPowerActionListener actionListener;

    public PowerScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_animation_power, this);
        mainLayout = findViewById(R.id.ll_main);
        scanningImage = findViewById(R.id.im_scanning);
        appIcon = findViewById(R.id.im_iconApp);
        presentText = findViewById(R.id.present);
        presentContentText = findViewById(R.id.present_content);
        contentText = findViewById(R.id.tv_content);
        contentDoneText = findViewById(R.id.tv_content_done);
        buttons = findViewById(R.id.ll_buttons);
        findViewById(R.id.tv_detail).setOnClickListener(this);
        findViewById(R.id.speedUpTv).setOnClickListener(this);
    }

    public void setActionListener(OnPowerActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (actionListener == null) {
            return;
        }
        // Only the detail and speed-up views are registered for clicks, so any id other than
        // tv_detail here is the speed-up button. The detail path hides the overlay before
        // notifying the listener.
        if (v.getId() == R.id.tv_detail) {
            hideView();
            actionListener.onDetailClick();
        } else {
            actionListener.onSpeedUpClick();
        }
    }

    /** The analysis: the ring spins and the figure counts the scan in percent. */
    public void startPowerAnimation() {
        setVisibility(VISIBLE);
        presentContentText.setText("%");
        contentText.setText(R.string.power_scan_analysing);
        // The ring rotates about its own centre, one full turn per second, and repeats until
        // showFinish clears it. The linear interpolator keeps the speed even across repeats; the
        // default would slow down and speed up on every turn.
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        scanningImage.startAnimation(anim);
    }

    /**
     * Writes only the number; the unit beside it ("%" or "°C") is set by the current phase.
     */
    public void setPresent(String text) {
        presentText.setText(text);
    }

    public void hideView() {
        setVisibility(GONE);
    }

    /** The analysis is done: the figure is now the temperature, and the buttons show. */
    public void showFinish() {
        // Stops the endless rotation started by startPowerAnimation.
        scanningImage.clearAnimation();
        presentContentText.setText("°C");
        contentText.setText(R.string.power_scan_found);
        buttons.setVisibility(VISIBLE);
    }

    /**
     * Cools the apps one after the other, itemTime ms each (the figure counts them in percent), then
     * calls the listener one second after the last. An empty list calls it at once.
     */
    public void startScan(List<TaskInfo> tasks, long itemTime, AnimationStopListener listener) {
        setVisibility(VISIBLE);
        buttons.setVisibility(GONE);
        contentText.setText(R.string.power_scan_cooling);
        // With no apps, the listener fires at once and the per-app line stays in whatever
        // visibility it had.
        if (tasks.isEmpty()) {
            listener.onStop();
            return;
        }
        contentDoneText.setVisibility(VISIBLE);
        // The background colour change gets the same total length as the app animator below,
        // tasks.size() * itemTime, cast to int.
        ProgressAnimUtils.animateColor(getContext().getColor(R.color.boost_green), getContext().getColor(R.color.color_4254ff),
                (int) (tasks.size() * itemTime), mainLayout);
        // Animates the list index rather than a fraction, so each update shows one app. A single
        // app gives ofInt(0, 0), which stays on index 0 for the whole duration.
        ValueAnimator animator = ValueAnimator.ofInt(0, tasks.size() - 1);
        animator.setDuration(tasks.size() * itemTime);
        presentContentText.setText("%");
        animator.addUpdateListener(animation -> {
            int index = (int) animation.getAnimatedValue();
            TaskInfo task = tasks.get(index);
            // Counts finished apps in percent, rounding down. With 3 apps the index goes 0, 1, 2
            // and shows 33, 66, 100, so the last app always reads 100.
            presentText.setText(String.valueOf((index + 1) * 100 / tasks.size()));
            contentDoneText.setText(getContext().getString(R.string.power_scan_app, task.getTitle()));
            appIcon.setImageDrawable(task.getAppinfo().loadIcon(getContext().getPackageManager()));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The one-second delay keeps the last app and 100% visible before the caller moves
                // on; posting to the main looper keeps onStop on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(listener::onStop, 1000);
            }
        });
        animator.start();
    }
}
