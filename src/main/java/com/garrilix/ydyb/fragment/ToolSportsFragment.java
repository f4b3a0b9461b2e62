/*
 * Shows the sports tab's step, distance and calorie goals and lets the user change them. The goals
 * live in a single preference string that updateTargetViews splits into three numbers and writes
 * into the progress bars and their labels. It runs on each onResume, and again 300 ms after the
 * target-setting screen, started with request code 10000, returns. onDestroy only cancels the
 * timer field.
 */
package com.garrilix.ydyb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.ToolSetTargetActivity;
import com.garrilix.ydyb.view.CircleStepProgressView;
import com.garrilix.ydyb.view.DoubleLineChatView;

import java.util.Timer;

import unnamed.ConfigPrefs;
import unnamed.DelayedTask;
import unnamed.ThreadUtils;

public class ToolSportsFragment extends BaseFragment implements View.OnClickListener {
    private FragmentActivity activity;
    private Timer timer;
    private ProgressBar targetStepProgress;
    private TextView targetStepText;
    private ProgressBar targetDistanceProgress;
    private TextView targetDistanceText;
    private ProgressBar targetCaloriesProgress;
    private TextView targetCaloriesText;
    /**
     * Used only as the progress value of the step bar; nothing in this file assigns it, so it
     * stays 0.
     */
    private int currentSteps;
    // 步数目标
    private int stepTarget = 6000;
    // 距离目标
    private int distanceTarget = 1000;
    // 卡路里目标
    private int caloriesTarget = 200;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View toolsportsLl = inflater.inflate(R.layout.fragment_tool_sports, container, false);
        initViews(toolsportsLl);
        return toolsportsLl;
    }

    private void initViews(View view) {
        TextView tvTodayStepCount = view.findViewById(R.id.stepCountTv);
        CircleStepProgressView stepCountProgress = view.findViewById(R.id.progress);
        TextView tvDistance = view.findViewById(R.id.stepMileageTv);
        TextView tvTodayStepCountFirst = view.findViewById(R.id.todayStepTv);
        TextView tvCalories = view.findViewById(R.id.caloriesTv);
        TextView tvSetStepTarget = view.findViewById(R.id.setStepTargetTv);

        targetStepProgress = view.findViewById(R.id.targetStepProgress);
        targetDistanceProgress = view.findViewById(R.id.targetDisProgress);
        targetCaloriesProgress = view.findViewById(R.id.targetCaloriesProgress);
        targetStepText = view.findViewById(R.id.targetStepTv);
        targetDistanceText = view.findViewById(R.id.targetDisTv);
        targetCaloriesText = view.findViewById(R.id.targetCaloriesTv);

        TextView dayStepCount = view.findViewById(R.id.dayStepTv);
        TextView avgDayStepCount = view.findViewById(R.id.averageStepTv);
        DoubleLineChatView mStepCntChatView = view.findViewById(R.id.chartView);
        tvSetStepTarget.setOnClickListener(this);
    }

    /**
     * Returns early while the fragment is invalid or before initViews has set all six target
     * views, so an early call does nothing.
     */
    private void updateTargetViews() {
        if (isFragmentInvalid()) {
            return;
        }
        if (targetStepProgress == null || targetStepText == null || targetDistanceProgress == null || targetDistanceText == null || targetCaloriesProgress == null || targetCaloriesText == null) {
            return;
        }
        // The saved form is "steps_distance_calories"; for example "8000_2000_300" gives targets
        // 8000, 2000 and 300.
        String target = ConfigPrefs.INSTANCE.getString("KEY_TOOL_TARGET_STEP", "");
        String[] targets = target.split("_");
        // An empty or short string splits into fewer than three parts and keeps the current
        // targets; parts past the third are ignored, and a non-numeric part throws
        // NumberFormatException.
        if (targets.length > 2) {
            stepTarget = Integer.parseInt(targets[0]);
            distanceTarget = Integer.parseInt(targets[1]);
            caloriesTarget = Integer.parseInt(targets[2]);
        }
        // The maximums have to be set before the progress, because a ProgressBar limits progress
        // to its current max.
        targetStepProgress.setMax(stepTarget);
        targetDistanceProgress.setMax(distanceTarget);
        targetCaloriesProgress.setMax(caloriesTarget);
        targetStepProgress.setProgress(currentSteps);

        targetStepText.setText(Html.fromHtml(getString(R.string.tool_target_step_step, stepTarget)));
        targetDistanceText.setText(Html.fromHtml(getString(R.string.tool_target_step_meter, distanceTarget)));
        targetCaloriesText.setText(Html.fromHtml(getString(R.string.tool_target_step_calories, caloriesTarget)));
    }

    /**
     * Checks the host and whether the fragment is still attached, since the delayed task can run
     * after either is gone.
     */
    private boolean isActivityInvalid() {
        return activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTargetViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in onClick; the result code and data are not read, so the
        // targets are reloaded after any return.
        if (requestCode == 10000) {
            // Reads the preference again 300 ms later, after the check that the activity and
            // fragment are still live.
            ThreadUtils.postDelayed(new DelayedTask() {
                @Override
                public void run() {
                    if (isActivityInvalid()) {
                        return;
                    }
                    updateTargetViews();
                }
            }, 300L);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setStepTargetTv) {
            Intent intent = new Intent(activity, ToolSetTargetActivity.class);
            startActivityForResult(intent, 10000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAGE_NAME = "工具版运动Tab界面";
    }

    /**
     * Safe to call more than once, since the field is nulled after cancel and purge.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.statusBarDarkFont(true, 0.2f);
        immersionBar.init();
    }
}
