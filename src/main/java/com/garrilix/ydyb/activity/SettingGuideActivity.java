/*
 * Shows a full-screen guide that closes when the root layout is tapped. When the activity is
 * destroyed, it records in AppConfig that the usage guide has been shown. The status bar is styled
 * before setContentView, and the click listener is attached after it.
 */
package com.garrilix.ydyb.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.app.AppConfig;
import com.garrilix.ydyb.R;

/**
 * Extends FragmentActivity directly rather than the app's base activities, so it sets up its own
 * white system bars.
 */
public class SettingGuideActivity extends FragmentActivity {

    private RelativeLayout rootLayout;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_setting_guide);
        // Needs the content view in place, because it looks up root_lay by id.
        setupRootClickListener();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The guide-shown flag is set true on every destroy, whether the screen closed by tap, back or the
        // system.
        AppConfig.INSTANCE.setUsageGuideShown(true);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void setupRootClickListener() {
        // A tap anywhere on the root finishes the screen, which leads on to the onDestroy flag
        // update.
        rootLayout = findViewById(R.id.root_lay);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.init();
    }
}
