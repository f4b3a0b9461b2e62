package com.garrilix.walk.home.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.walk.home.fragment.BatteryChangeFragment;
import com.garrilix.ydyb.R;

/**
 * The home screen of the earning mode (KEY_TO_MAIN_ACTIVITY other than 1); its page, the charge
 * tab (BatteryChangeFragment), goes into R.id.content.
 * The statics are the home page's shared state.
 */
public class HomeActivity extends BaseFragmentActivity {

    /** "JumpPage" value of a tap on the floating speed window. */
    public static final String PAGE_FLOAT_WINDOW = "floatWindow";
    /** Boolean extra: opened from the floating speed window. */
    public static final String EXTRA_FROM_FLOAT_WINDOW = "fromFloatWindow";

    /** The home dialog on screen: 0 none, 3 sign-in, 4 gold. */
    public static int dialogType;
    /** A count-down dialog is running. */
    public static boolean isCountDownRunning;
    /** Non-zero while a home-feed refresh is under way. */
    public static int refreshFlag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        showFragment(BatteryChangeFragment.newInstance(), R.id.content);
    }
}
