package com.garrilix.walk.home.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.garrilix.walk.R;
import com.garrilix.walk.base.BaseFragmentActivity;

import standin.OutsideServices;

/**
 * The splash ad shown inside the app (the int extra KEY_TYPE is the ad's code): the app's name
 * under the ad, which closes the screen once the ad closes or the user skips it.
 */
public class InnerSplashActivity extends BaseFragmentActivity {

    public static final String KEY_TYPE = "key_type";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_splash);
        findViewById(R.id.innerSkipTv).setOnClickListener(v -> finish());
        OutsideServices.showAd("splash", getIntent().getIntExtra(KEY_TYPE, 0), new OutsideServices.AdListener() {
            @Override
            public void onClosed() {
                finish();
            }
        });
    }
}
