package com.garrilix.ad.msdk.presenter;

import android.app.Activity;

import com.garrilix.common.event.ContinueEvent;

import org.greenrobot.eventbus.EventBus;

import standin.OutsideServices;

/**
 * Shows a reward video for a code. The page waits for the ContinueEvent carrying that code, which
 * is posted once the ad has closed.
 */
public class AdPresenter {

    public static AdPresenter with(Activity activity) {
        return new AdPresenter();
    }

    public static AdPresenter getInstance(Activity activity) {
        return with(activity);
    }

    public void showAd(Activity activity, int code) {
        OutsideServices.showAd("reward", code, new OutsideServices.AdListener() {
            @Override
            public void onClosed() {
                EventBus.getDefault().post(new ContinueEvent(code));
            }
        });
    }
}
