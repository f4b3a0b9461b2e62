package com.garrilix.walk.base;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragments. It tracks whether the page is on screen: resumed, not hidden and,
 * inside a pager, the current page. On each change to visible it calls onVisible(), whose default
 * sets up the status bar through the three hook names the pages use; on each change to hidden it
 * calls onInvisible().
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    /** The page's name for logs and statistics; pages set one of the four spellings. */
    protected String pageName;
    protected String title;
    protected String mFragmentName;
    protected String PAGE_NAME;

    /** True while the page is on screen. */
    protected boolean isFragmentVisible;

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) {
            updateVisible();
        }
    }

    private void updateVisible() {
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint();
        if (visible == isFragmentVisible) {
            return;
        }
        isFragmentVisible = visible;
        if (visible) {
            Log.d(TAG, "show " + getPageName());
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * The page came on screen. Pages that override this call super to keep their status bar.
     */
    public void onVisible() {
        initImmersionBar();
        initStatusBar();
        setStatusBar();
    }

    /** The page left the screen. */
    public void onInvisible() {
    }

    /** Status-bar hooks: a page overrides the one it names; the default leaves the bar alone. */
    public void initImmersionBar() {
    }

    public void initStatusBar() {
    }

    public void setStatusBar() {
    }

    public String getPageName() {
        if (pageName != null) return pageName;
        if (title != null) return title;
        if (mFragmentName != null) return mFragmentName;
        return PAGE_NAME != null ? PAGE_NAME : getClass().getSimpleName();
    }

    /**
     * True once the page cannot show anything any more: detached, or its activity is gone or
     * finishing. The other names below are the same check.
     */
    public boolean isFinished() {
        FragmentActivity activity = getActivity();
        return !isAdded() || activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public boolean isUnavailable() {
        return isFinished();
    }

    public boolean isActivityUnavailable() {
        return isFinished();
    }

    public boolean isFragmentInvalid() {
        return isFinished();
    }

    public boolean isPageInvalid() {
        return isFinished();
    }

    public boolean isPageDestroyed() {
        return isFinished() || getView() == null;
    }

    public boolean isPageAvailable() {
        return !isFinished();
    }

    /** The page is usable and on screen. */
    public boolean isPageActive() {
        return !isFinished() && isFragmentVisible;
    }
}
