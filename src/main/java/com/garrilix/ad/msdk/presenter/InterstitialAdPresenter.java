package com.garrilix.ad.msdk.presenter;

import android.app.Activity;

import standin.OutsideServices;
import unnamed.InterstitialAdListener;

/**
 * Shows an interstitial ad for a slot. The listener may be set before or right after showAd: the
 * callbacks come later, on the main thread.
 */
public class InterstitialAdPresenter {

    private InterstitialAdListener adListener;

    public static InterstitialAdPresenter create(Activity activity) {
        return new InterstitialAdPresenter();
    }

    public static InterstitialAdPresenter getInstance(Activity activity) {
        return create(activity);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void showAd(Activity activity, int slot) {
        OutsideServices.showAd("interstitial", slot, new OutsideServices.AdListener() {
            @Override
            public void onShown() {
                if (adListener != null) adListener.onAdShow();
            }

            @Override
            public void onClosed() {
                if (adListener != null) adListener.onAdClose();
            }
        });
    }
}
