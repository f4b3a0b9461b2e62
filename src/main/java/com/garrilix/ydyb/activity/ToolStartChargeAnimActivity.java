/*
 * Shows the charging animation screen, which can appear over the lock screen. The static
 * startActivity entry point checks the stored switch and animation file before launching. Once
 * running, the activity forwards its intent extras to ToolStartChargeAnimFragment.
 */
package com.garrilix.ydyb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.walk.utils.ActivityUtils;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.fragment.ToolStartChargeAnimFragment;

import unnamed.ConfigPrefs;

/**
 * describe：开始充电动画
 */
public class ToolStartChargeAnimActivity extends BaseFragmentActivity {

    private ToolStartChargeAnimFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowFlags(getWindow());
        setContentView(R.layout.activity_fragment);
        initFragment();
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED lets the window appear above the lock screen. FLAG_DISMISS_KEYGUARD
     * asks the system to dismiss a non-secure keyguard.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setWindowFlags(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void initFragment() {
        if (fragment == null) {
            fragment = new ToolStartChargeAnimFragment();
        }
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // When there are no extras, getExtras returns null and the fragment gets null
            // arguments.
            fragment.setArguments(extras);
        }
        showFragment(fragment, R.id.content);
    }

    /**
     * Each check returns silently on failure, in this order: null context, animation switch off
     * (the default is on), empty stored file path, then ActivityUtils.isAvailable. For example,
     * with the switch on but the path stored as an empty string, nothing is launched.
     */
    public static void startActivity(Context context) {
        if (context == null) {
            return;
        }
        // The path is only checked for emptiness here and is not put into the intent.
        String videoPath = ConfigPrefs.INSTANCE.getString("KEY_BATTERY_CHARGE_ANIM_FILE", "");
        if (!ConfigPrefs.INSTANCE.getBoolean("开启充电动画", true)) {
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        if (ActivityUtils.isAvailable(context)) {
            Intent intent = createIntent(context);
            context.startActivity(intent);
        }

    }

    /**
     * NEW_TASK lets a non-Activity context start it. EXCLUDE_FROM_RECENTS keeps it out of the
     * recent-apps list. REORDER_TO_FRONT brings an existing instance in the task forward instead
     * of stacking a new one.
     */
    @NonNull
    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ToolStartChargeAnimActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }
}
