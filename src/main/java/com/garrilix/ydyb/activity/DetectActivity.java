/*
 * Inflates the shared single-container layout and adds a DetectFragment to R.id.content only on a
 * fresh start. After recreation, the restored fragment is reused instead of stacking a second
 * copy.
 */
package com.garrilix.ydyb.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.fragment.DetectFragment;

/** The Wi-Fi security check screen (the tool grid's "WIFI安检"): it hosts DetectFragment. */
public class DetectActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        if (savedInstanceState == null) {
            showFragment(new DetectFragment(), R.id.content);
        }
    }
}
