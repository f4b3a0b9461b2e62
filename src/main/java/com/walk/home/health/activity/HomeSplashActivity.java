package com.walk.home.health.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.MainActivity;

import standin.OutsideServices;
import unnamed.ConfigPrefs;

/**
 * The splash-ad page that WelcomeActivity opens by name once the configuration is loaded. When the splash
 * ad has closed it goes on to the main screen (KEY_TO_MAIN_ACTIVITY 1, the tool mode) or the home screen,
 * and forwards the JumpPage extras.
 */
public class HomeSplashActivity extends BaseFragmentActivity {
    /** The splash ad's code. */
    private static final int SPLASH_AD = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_splash);
        OutsideServices.showAd("splash", SPLASH_AD, new OutsideServices.AdListener() {
            @Override
            public void onClosed() {
                goNext();
            }
        });
    }

    private void goNext() {
        if (isFinishing() || isDestroyed()) return;
        Intent intent = new Intent();
        if (ConfigPrefs.INSTANCE.getInt("KEY_TO_MAIN_ACTIVITY", 1) == 1) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, HomeActivity.class);
        }
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
