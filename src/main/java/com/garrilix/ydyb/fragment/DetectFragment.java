/*
 * Hosts the view of a DetectPresenter inside a frame layout and passes the hideBack and
 * IsWiFiGuide arguments and lifecycle calls on to it. When the presenter calls startDetect, the
 * fragment either continues at once or first shows a reward-tips dialog, then asks AdPresenter to
 * show an ad tagged ContinueEvent.TYPE_DETECT. A ContinueEvent with that code, or a TypedEvent of
 * kind CONTINUE_TO_MAIN, then leads to jumpToMainIfNeeded. EventBus registration happens in
 * onCreateView and is undone in onDestroy.
 */
package com.garrilix.ydyb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.ad.msdk.presenter.AdPresenter;
import com.garrilix.ad.msdk.presenter.InterstitialAdPresenter;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.event.ContinueEvent;
import com.garrilix.common.event.EventType;
import com.garrilix.common.event.TypedEvent;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.dialog.RewardTipsDialogFragment;
import com.garrilix.ydyb.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppStartupChecker;
import unnamed.ConfigPrefs;
import unnamed.DetectListener;
import unnamed.DetectPresenter;
import unnamed.EventTracker;
import unnamed.OnDialogDismissListener;

public class DetectFragment extends BaseFragment implements DetectListener {

    private Activity activity;
    private DetectPresenter presenter;

    /**
     * Kept so gotoNextPage can record a tracking event only for the WiFi-guide entry.
     */
    private boolean isWiFiGuide;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        activity = getActivity();
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_frame_layout, container, false);

        boolean hideBack = false;
        boolean isWifiGuide = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            hideBack = bundle.getBoolean("hideBack", false);
            isWiFiGuide = bundle.getBoolean("IsWiFiGuide", false);
            isWifiGuide = isWiFiGuide;
        }

        initStatusBar();
        presenter = new DetectPresenter(activity, this, hideBack, isWifiGuide);
        // The presenter restores its saved state before its view is taken and attached.
        presenter.onRestoreState(savedInstanceState);
        View view = presenter.getView();
        // A null view leaves the frame empty rather than failing.
        if (view != null) {
            frameLayout.addView(view);
        }

        return frameLayout;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.barColor("#ffffff");
        bar.fitsSystemWindows(true);
        bar.statusBarColor("#ffffff");
        bar.navigationBarColor("#ffffff");
        bar.statusBarDarkFont(true,0.2f);
        bar.init();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The presenter only gets onPause at destroy time; it gets onResume from onVisible.
            presenter.onPause();
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drop the saved child fragment state so it is not restored
        outState.putParcelable("android:support:fragments", null);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void startDetect(boolean releaseView) {
        if (isFragmentUnavailable()) return;
        // A missing preference counts as 1.
        int toMainActivity = ConfigPrefs.instance.getInt("KEY_TO_MAIN_ACTIVITY", 1);

        boolean adShowed = false;

        // The dialog is skipped only when the preference is 1 and either the skip flag is set or
        // the startup count check with 5 passes; any other preference value always shows the
        // dialog.
        if (toMainActivity == 1 && AppConfig.instance.skipRewardTips()) {
            adShowed = true;
        } else if (toMainActivity == 1 && AppStartupChecker.isCountReached(5)) {
            adShowed = true;
        }

        if (adShowed) {
            if (releaseView) {
                // 关闭原页面
                if (presenter != null) {
                    presenter.releaseView();
                }
            }
            gotoNextPage();
        } else {
            RewardTipsDialogFragment fragment = RewardTipsDialogFragment.newInstance();
            // Dismissing the dialog runs the same release-and-continue steps as the direct path.
            fragment.setCallback(new OnDialogDismissListener() {
                @Override
                public void onDismiss() {
                    if (releaseView) {
                        // 关闭原页面
                        if (presenter != null) {
                            presenter.releaseView();
                        }
                    }
                    gotoNextPage();
                }
            });
            fragment.show(getChildFragmentManager(), "showTipsDialog", 1);
        }
    }

    /**
     * The TYPE_DETECT code passed to showAd is the one onContinueEvent(ContinueEvent) filters for.
     */
    private void gotoNextPage() {
        if (isWiFiGuide) {
            EventTracker.getInstance().onEvent(AppConfig.instance, "count_into_wifi_detect_yd_video");
        }

        AdPresenter adPresenter = AdPresenter.getInstance(activity);
        adPresenter.showAd(activity, ContinueEvent.TYPE_DETECT);
    }

    private boolean isFragmentUnavailable() {
        // Covers the activity being absent, finishing or destroyed and the fragment being detached
        // or not added.
        return activity == null || activity.isFinishing() || activity.isDestroyed()
                || !isAdded() || isDetached();
    }

    private void jumpToMainIfNeeded() {
        // The interstitial with code 1016 is shown only when the preference is not 1; with 1
        // nothing happens here.
        int toMainActivity = ConfigPrefs.instance.getInt("KEY_TO_MAIN_ACTIVITY", 1);
        if (isFragmentUnavailable()) return;
        if (toMainActivity != 1) {
            InterstitialAdPresenter.getInstance(activity).showAd(activity, 1016);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(ContinueEvent event) {
        if (event == null || event.getCode() != ContinueEvent.TYPE_DETECT) return;
        if (isFragmentUnavailable()) return;

        jumpToMainIfNeeded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(TypedEvent event) {
        if (event == null || event.getKind() != EventType.CONTINUE_TO_MAIN) return;
        if (isFragmentUnavailable()) return;
        jumpToMainIfNeeded();
    }
}
