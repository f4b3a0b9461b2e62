package com.garrilix.walk.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's screens. onCreate sets no content, so a subclass may still request window
 * features after super.onCreate. Once the subclass's onCreate has run (and set its content), the
 * status bar is set up through initStatusBar(), whose default calls initImmersionBar(): a screen
 * overrides either hook.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initStatusBar();
    }

    protected void initStatusBar() {
        initImmersionBar();
    }

    /** Default bar: white, dark icons, content below it. */
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .statusBarDarkFont(true)
                .init();
    }

    /** Puts the fragment into the container, in place of what was there. */
    public void showFragment(Fragment fragment, int containerId) {
        if (fragment == null || isFinishing()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    public void loadFragment(Fragment fragment, int containerId) {
        showFragment(fragment, containerId);
    }
}
