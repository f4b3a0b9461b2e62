/*
 * Hosts ToolUserFragment3, created with newInstance(true), in the activity_cashred_fragment
 * layout. It records a tracking event on creation and closes with a fade transition. Back presses
 * close the screen only when the fragment reports it is ready.
 */
package com.garrilix.ydyb.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.fragment.ToolUserFragment3;

import unnamed.EventTracker;

public class ToolUserActivity extends BaseFragmentActivity {

    private ToolUserFragment3 fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cashred_fragment);
        initFragment();
        EventTracker.getInstance().trackEvent(this, "count_into_dimension");

    }

    private void initFragment() {
        if (fragment == null) {
            // Created once per activity instance and reused on later initFragment calls.
            fragment = ToolUserFragment3.newInstance(true);
        }
        showFragment(fragment, R.id.content);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. While the fragment is not ready, back presses are
        // ignored entirely.
        if (fragment.isReady()) {
            ToolUserActivity.this.finish();
        }
    }


}
