/*
 * Hosts SetMobileFlowFragment in the content container of the activity_ad_fragment layout and
 * keeps the screen on while it is open. Back presses first go through interceptBackPress.
 */
package com.garrilix.ydyb.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.fragment.SetMobileFlowFragment;

/**
 * describe：设置流量
 */
public class SetMobileFlowActivity extends BaseFragmentActivity {

    private SetMobileFlowFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ad_fragment);
        initFragment();
    }

    private void initFragment() {
        // The fragment is created at most once per activity instance and reused if initFragment
        // runs again.
        if (fragment == null) {
            fragment = SetMobileFlowFragment.newInstance();
        }
        showFragment(fragment, R.id.content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private void releaseResources() {

    }




    @Override
    public void onBackPressed() {
        if (interceptBackPress()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Returning true would consume the back press. It returns false, so back always reaches the
     * default handling.
     */
    private boolean interceptBackPress() {

        return false;
    }
}
