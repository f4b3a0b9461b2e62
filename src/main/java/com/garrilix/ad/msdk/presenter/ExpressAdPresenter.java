package com.garrilix.ad.msdk.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import standin.OutsideServices;
import unnamed.FeatureSwitch;

/**
 * Shows an express (in-page) ad of a slot in a container. The container is shown once the ad is.
 */
public class ExpressAdPresenter {
    private final int slot;

    public ExpressAdPresenter(Activity activity, FeatureSwitch featureSwitch, int slot) {
        this.slot = slot;
    }

    public void showAd(FrameLayout container, Activity activity, String sceneName) {
        OutsideServices.showAd("express", slot, new OutsideServices.AdListener() {
            @Override
            public void onShown() {
                container.setVisibility(View.VISIBLE);
            }
        });
    }
}
