package com.garrilix.ad.msdk.presenter;

import android.app.Activity;

import standin.OutsideServices;

/** Asks the ad SDK (the stand-in) to have the home page's reward video ready before it is shown. */
public class PreloadAdPresenter {
    private static final PreloadAdPresenter INSTANCE = new PreloadAdPresenter();
    /** The reward video code of the home page. */
    private static final int REWARD_CODE = 5000;

    public static PreloadAdPresenter getInstance(Activity activity) {
        return INSTANCE;
    }

    public void preload() {
        OutsideServices.preload("reward", REWARD_CODE);
    }
}
