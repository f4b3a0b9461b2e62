/*
 * Hosts a detection screen whose view and logic come from a presenter, placed inside an inflated
 * frame layout. The "hideBack" and "IsWiFiGuide" arguments are passed to the presenter when the
 * view is created, and the presenter calls back through onDetectFinished. That callback either
 * goes straight to an ad shown with the continue type, or first shows a tips dialog and waits for
 * its confirm. The fragment stays registered on the default EventBus from view creation until
 * onDestroy, and it checks that the activity is still alive before it acts.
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
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.event.AppEvent;
import com.garrilix.common.event.ContinueEvent;
import com.garrilix.common.event.EventType;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.dialog.RewardTipsDialogFragment;
import com.garrilix.ydyb.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DetectListener;
import unnamed.AppStartupChecker;
import unnamed.RewardCallback;
import unnamed.EventTracker;
import unnamed.ConfigPrefs;
import unnamed.DetectToolPresenter;

public class DetectToolFragment extends BaseFragment implements DetectListener {
    /**
     * Replaced each time the view is created. The old instance is paused first, and the current
     * one is paused again in onDestroy.
     */
    private DetectToolPresenter presenter;
    private Activity activity;
    /**
     * Set only when arguments exist, and later read by showAdAndContinue to decide whether to
     * record the Wi-Fi guide tracking event.
     */
    private boolean isWiFiGuide;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "工具版安全检测界面";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroy; EventBus rejects a second registration, so a view
        // made again keeps the first one.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        activity = getActivity();
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_frame_layout, container, false);
        boolean hideBack = false;
        // The local flag is passed to the presenter. The field copy keeps its earlier value when
        // no arguments are given.
        boolean isWiFiGuide = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            hideBack = bundle.getBoolean("hideBack", false);
            isWiFiGuide = bundle.getBoolean("IsWiFiGuide", false);
            this.isWiFiGuide = isWiFiGuide;
        }

        setStatusBar();
        // Pauses the presenter from a previous view before it is replaced, so two presenters are
        // never active at once.
        if (presenter != null) presenter.onPause();
        presenter = new DetectToolPresenter(activity, this, hideBack, isWiFiGuide);
        presenter.onCreate(savedInstanceState);
        View v = presenter.getView();
        if (v != null) {
            frameLayout.addView(v);
        }
        return frameLayout;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onPause();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("android:support:fragments", null);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (presenter != null) {
            presenter.stopView();
        }
    }

    @Override
    public void setStatusBar() {
        ImmersionBar.with(this)
                .barColor("#ffffff")
                .fitsSystemWindows(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void onDetectFinished(final boolean resume) {
        // Callbacks can arrive after the screen is gone. Returning early keeps the code away from
        // a finished activity or a detached fragment.
        if (isActivityGone()) {
            return;
        }
        // The preference defaults to 1. Any other stored value, for example 0, skips both direct
        // branches and always shows the tips dialog.
        int toMainActivity = ConfigPrefs.INSTANCE.getInt("KEY_TO_MAIN_ACTIVITY", 1);
        if (toMainActivity == 1 && AppConfig.INSTANCE.isReady()) {
            if (resume && presenter != null) {
                presenter.onResume();
            }
            showAdAndContinue();
        } else if (toMainActivity == 1 && AppStartupChecker.isAllowed(5)) {
            if (resume && presenter != null) {
                presenter.onResume();
            }
            showAdAndContinue();
        } else {
            RewardTipsDialogFragment dialog = RewardTipsDialogFragment.newInstance();
            // resume is final because this anonymous callback reads it later, when the user
            // confirms.
            dialog.setCallback(new RewardCallback() {
                @Override
                public void onConfirm() {
                    if (resume && presenter != null) {
                        presenter.onResume();
                    }
                    showAdAndContinue();
                }
            });
            dialog.show(getChildFragmentManager(), "showTipsDialog", 1);
        }
    }


    // 展示广告
    private void showAdAndContinue() {
        if (isWiFiGuide) {
            EventTracker.getInstance().onEvent(AppConfig.INSTANCE, "count_into_wifi_detect_yd_video");
        }
        // The ad is shown with the continue type, the same type that onContinueEvent compares
        // against.
        AdPresenter.getInstance(activity).showAd(activity, ContinueEvent.TYPE_CONTINUE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(ContinueEvent event) {
        if (event != null) {
            if (event.getType() == ContinueEvent.TYPE_CONTINUE) {
                if (isActivityGone()) {
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(AppEvent event) {
        if (event != null && event.getEventType() == EventType.TOOL_DETECT) {
            if (isActivityGone()) {
                return;
            }
        }
    }

    private boolean isActivityGone() {
        // Returns true if any of these holds: there is no activity, the activity is finishing or
        // destroyed, or this fragment is not added or is detached.
        return activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded() || isDetached();
    }
}
