/*
 * Shows the guide layout. Its start button clears KEY_SHOW_GUIDE in ConfigPrefs, opens
 * MainActivity and then finishes this activity, so Back from the main screen does not return to
 * the guide.
 */
package com.garrilix.ydyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;

import unnamed.ConfigPrefs;

/**
 * First-run guide. Its button ends the guide for good (KEY_SHOW_GUIDE false) and opens the main screen.
 */
public class GuideActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guideStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before navigating, so the guide is already switched off when
                // MainActivity starts.
                ConfigPrefs.INSTANCE.putBoolean("KEY_SHOW_GUIDE", false);
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
