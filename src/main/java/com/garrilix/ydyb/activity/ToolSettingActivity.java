/*
 * Hosts ToolSettingFragment, created with newInstance(false), in the content container and keeps
 * the screen on. It overrides the base status-bar hook to give white status and navigation bars.
 */
package com.garrilix.ydyb.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.fragment.ToolSettingFragment;

/**
 * describe：偏好设置
 */
public class ToolSettingActivity extends BaseFragmentActivity {

    private ToolSettingFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fragment);
        initFragment();

    }

    private void initFragment() {
        if (fragment == null) {
            // Created once per activity instance and reused on later initFragment calls.
            fragment = ToolSettingFragment.newInstance(false);
        }
        showFragment(fragment, R.id.content);
    }

    /**
     * Replaces the BaseFragmentActivity hook. fitsSystemWindows keeps the content from drawing
     * under the white bars.
     */
    @Override
    protected void initStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.init();
    }
}
