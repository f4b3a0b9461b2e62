/*
 * Controls the floating speed window with three switches. The window switch reflects
 * FloatWindowManager.flowVisible together with the overlay permission, and starts or stops
 * PollingService. The lock and background switches write boolean prefs and hide the window so it
 * is rebuilt. onResume reads the current state and attaches this activity as the shared listener,
 * and onCheckedChanged tells the switches apart by identity.
 */
package com.garrilix.ydyb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.walk.utils.FloatPermissionUtils;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.service.PollingService;

import unnamed.ConfigPrefs;
import unnamed.FloatWindowManager;

/**
 * 悬浮窗设置：打开或关闭网速悬浮窗（启动或停止 PollingService），以及悬浮窗的两个选项：
 * 固定位置（SP_LOC，双击切换大小悬浮窗）和透明背景（SP_BG）。没有悬浮窗权限时先去系统设置开启。
 */
public class FloatingBallSettingActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch windowSwitch;
    private Switch lockSwitch;
    private Switch backgroundSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_ball_setting);
        ((TextView) findViewById(R.id.tv_toolbar)).setText(R.string.float_setting_title);
        findViewById(R.id.im_back_toolbar).setOnClickListener(v -> finish());
        windowSwitch = findViewById(R.id.sw_float_window);
        lockSwitch = findViewById(R.id.sw_float_lock);
        backgroundSwitch = findViewById(R.id.sw_float_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从权限设置页回来时按当前状态重新显示
        windowSwitch.setOnCheckedChangeListener(null);
        // Shows on only when the flag is set and the overlay permission is held.
        windowSwitch.setChecked(FloatWindowManager.flowVisible && FloatPermissionUtils.hasPermission(this));
        windowSwitch.setOnCheckedChangeListener(this);
        lockSwitch.setChecked(ConfigPrefs.getBoolean("SP_LOC", false));
        lockSwitch.setOnCheckedChangeListener(this);
        backgroundSwitch.setChecked(ConfigPrefs.getBoolean("SP_BG", false));
        backgroundSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button != windowSwitch) {
            // Any switch other than the window and lock switches is treated as the background
            // switch.
            ConfigPrefs.putBoolean(button == lockSwitch ? "SP_LOC" : "SP_BG", checked);
            // 悬浮窗按新选项重建：服务下一次轮询时重新显示
            FloatWindowManager.getInstance().hide(this);
            return;
        }
        if (checked && !FloatPermissionUtils.hasPermission(this)) {
            // With the listener attached, this reset calls onCheckedChanged again with false,
            // which takes the off branch: it clears flowVisible, stops the service and hides the
            // window.
            windowSwitch.setChecked(false);
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        // The static flag is set before the service is started or stopped.
        FloatWindowManager.flowVisible = checked;
        Intent service = new Intent(this, PollingService.class);
        if (checked) {
            startService(service);
        } else {
            stopService(service);
            FloatWindowManager.getInstance().hide(this);
        }
    }
}
