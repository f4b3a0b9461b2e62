/*
 * Shows a NetworkDetectionFragment with the screen kept on and records an entry event when
 * created. Back closes the activity only when the fragment allows it, and closing plays a fade
 * transition.
 */
package com.garrilix.ydyb.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.fragment.NetworkDetectionFragment;

import unnamed.EventTracker;

/**
 * 网络测试
 */
public class NetworkDetectionActivity extends BaseFragmentActivity {
    /**
     * Set in onCreate through initFragment, so onBackPressed can use it without a null check.
     */
    private NetworkDetectionFragment fragment;

    private void initFragment() {
        if (fragment == null) {
            fragment = new NetworkDetectionFragment();
        }

        showFragment(fragment,R.id.content);
    }

    @Override
    public void onBackPressed() {
        // When the fragment refuses, the back press is swallowed and the activity stays open.
        if (fragment.allowBackPress()) {
            // 退出
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cashred_fragment);
        initFragment();
        EventTracker.getInstance().onEvent(this, "count_into_dimension");
    }

    @Override
    public void finish() {
        super.finish();
        // Placed in finish itself so every close, including one from back, uses the fade
        // animations.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
