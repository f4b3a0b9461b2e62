package com.walk.home.health.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.MainActivity;

import unnamed.ConfigPrefs;

/**
 * The splash page that WelcomeActivity opens by name once the configuration is loaded. It goes on to the
 * main screen (KEY_TO_MAIN_ACTIVITY 1, the tool mode) or the home screen, and forwards the JumpPage extras.
 */
public class HomeSplashActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_splash);
        Intent intent = new Intent();
        if (ConfigPrefs.INSTANCE.getInt("KEY_TO_MAIN_ACTIVITY", 1) == 1) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClassName(this, "com.garrilix.walk.home.activity.HomeActivity");
        }
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
