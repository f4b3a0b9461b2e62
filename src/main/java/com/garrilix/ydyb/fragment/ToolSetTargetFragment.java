/*
 * Lets the user adjust three daily targets (steps, meters and calories) with minus and plus
 * buttons, and shows each one through an HTML-formatted string resource. The values are read from
 * ConfigPrefs as one underscore-joined string when the view is built, changed only in memory on
 * each tap, and written back only when submit is pressed, which also closes the page. newInstance
 * can hide the back button.
 */
package com.garrilix.ydyb.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.ydyb.R;

import unnamed.ConfigPrefs;

/**
 * 设置参数页
 */
public class ToolSetTargetFragment extends BaseFragment implements View.OnClickListener {
    private FragmentActivity activity;
    private ImageView backImageView, stepLessView, meterLessView, meterAddView, caloriesLessView, caloriesAddView, stepAddView;
    private TextView stepText, meterText, caloriesText, submitButton;

    /**
     * Defaults used when no target has been saved yet.
     */
    private int step = 6000, meter = 1000, calories = 200;

    public static ToolSetTargetFragment newInstance(boolean hideBack) {
        Bundle args = new Bundle();
        args.putBoolean("hideBack", hideBack);
        ToolSetTargetFragment fragment = new ToolSetTargetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void saveAndExit() {
        // Stored as one string in step, meter, calories order, so the defaults give
        // "6000_1000_200"; initViews splits it back in that same order.
        ConfigPrefs.INSTANCE.putString("KEY_TOOL_TARGET_STEP", step + "_" + meter + "_" + calories);
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void initViews(View view) {
        backImageView = view.findViewById(R.id.backIv);

        stepLessView = view.findViewById(R.id.stepLessIv);
        stepText = view.findViewById(R.id.stepTv);
        stepAddView = view.findViewById(R.id.stepAddIv);

        meterLessView = view.findViewById(R.id.meterLessIv);
        meterText = view.findViewById(R.id.meterTv);
        meterAddView = view.findViewById(R.id.meterAddIv);

        caloriesLessView = view.findViewById(R.id.caloriesLessIv);
        caloriesText = view.findViewById(R.id.caloriesTv);
        caloriesAddView = view.findViewById(R.id.caloriesAddIv);

        submitButton = view.findViewById(R.id.submitBtn);

        backImageView.setOnClickListener(this);
        // Hidden only when the hideBack argument is true; a fragment built without arguments keeps
        // the button.
        if (getArguments() != null && getArguments().getBoolean("hideBack", false)) backImageView.setVisibility(View.GONE);
        stepLessView.setOnClickListener(this);
        stepAddView.setOnClickListener(this);

        meterLessView.setOnClickListener(this);
        meterAddView.setOnClickListener(this);

        caloriesLessView.setOnClickListener(this);
        caloriesAddView.setOnClickListener(this);

        submitButton.setOnClickListener(this);

        String str = ConfigPrefs.INSTANCE.getString("KEY_TOOL_TARGET_STEP", "");
        // An empty stored value splits into a single empty part, so length is 1 and the defaults
        // stay. Only the first three parts are read, and each must be an integer, which
        // saveAndExit always writes.
        String[] parts = str.split("_");
        if (parts.length > 2) {
            step = Integer.parseInt(parts[0]);
            meter = Integer.parseInt(parts[1]);
            calories = Integer.parseInt(parts[2]);
        }
        refreshLabels();
    }

    private void refreshLabels() {
        // Each resource is formatted with the number and then parsed as HTML, so any markup in the
        // string resource shows as styled text.
        stepText.setText(Html.fromHtml(getString(R.string.tool_set_target_step_step, step)));
        meterText.setText(Html.fromHtml(getString(R.string.tool_set_target_step_meter, meter)));
        caloriesText.setText(Html.fromHtml(getString(R.string.tool_set_target_step_calories, calories)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backIv) {
            // Going back discards edits; only submit saves them.
            if (activity != null)
                activity.onBackPressed();
        } else if (id == R.id.stepLessIv) {
            // Decrements clamp at zero, so 300 - 500 gives 0 rather than -200; the increments have
            // no upper clamp. Every change calls refreshLabels so the text matches the field.
            step -= 500;
            if (step < 0) {
                step = 0;
            }
            refreshLabels();
        } else if (id == R.id.stepAddIv) {
            step += 500;
            refreshLabels();
        } else if (id == R.id.meterLessIv) {
            meter -= 500;
            if (meter < 0) {
                meter = 0;
            }
            refreshLabels();
        } else if (id == R.id.meterAddIv) {
            meter += 500;
            refreshLabels();
        } else if (id == R.id.caloriesLessIv) {
            calories -= 50;
            if (calories < 0) {
                calories = 0;
            }
            refreshLabels();
        } else if (id == R.id.caloriesAddIv) {
            calories += 50;
            refreshLabels();
        } else if (id == R.id.submitBtn) {
            saveAndExit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "工具版每日目标界面";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(com.garrilix.ydyb.R.layout.fragment_tool_set_target, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.statusBarDarkFont(true, 0.2f);
        immersionBar.init();
    }

}
