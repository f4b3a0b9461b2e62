package com.garrilix.walk.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that set up their own status bar (ResultActivity): unlike
 * BaseFragmentActivity it has no status-bar hook, so a subclass's private initStatusBar() is its own.
 */
public class BaseActivity extends FragmentActivity {
}
