/*
 * Hosts ToolSetChargeAnimFragment in the content container with the screen kept on. It forwards
 * the launching intent's extras to the fragment as its arguments.
 */
package com.garrilix.ydyb.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.fragment.ToolSetChargeAnimFragment;

/**
 * describe：充电动画的设置
 */
public class ToolSetChargeAnimActivity extends BaseFragmentActivity {

    private ToolSetChargeAnimFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fragment);
        initFragment();

    }

    private void initFragment() {
        if (fragment == null) {
            fragment = new ToolSetChargeAnimFragment();
        }
        // When the intent has no extras, getExtras returns null and the fragment gets null
        // arguments. The arguments are set before showFragment, so the fragment has them once it
        // is added.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            fragment.setArguments(extras);
        }

        showFragment(fragment, R.id.content);
    }

}
