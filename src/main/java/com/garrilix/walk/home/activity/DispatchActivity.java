package com.garrilix.walk.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import standin.OutsideServices;

/**
 * Runs a server task or ad type (a reward video, an app install, a partner's ad ...) through the
 * ad stand-in, with the reward it is worth and the event type it counts under, then closes. It
 * draws nothing of its own.
 */
public class DispatchActivity extends Activity {

    public static final String EXTRA_AD_TYPE = "adType";
    public static final String EXTRA_REWARD = "rewardGold";
    public static final String EXTRA_EVENT_TYPE = "eventType";

    public static void start(Context context, String adType, String rewardGold, int eventType) {
        Intent intent = new Intent(context, DispatchActivity.class);
        intent.putExtra(EXTRA_AD_TYPE, adType);
        intent.putExtra(EXTRA_REWARD, rewardGold);
        intent.putExtra(EXTRA_EVENT_TYPE, eventType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A menu row's action, with its notice as the extra. */
    public static void launch(Context context, String action, String extra) {
        start(context, action, extra, 0);
    }

    /** A menu row's task, with its notice or link as the extra. */
    public static void dispatch(Context context, String task, String extra) {
        start(context, task, extra, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String adType = intent.getStringExtra(EXTRA_AD_TYPE);
        int eventType = intent.getIntExtra(EXTRA_EVENT_TYPE, 0);
        OutsideServices.showAd(adType == null ? "" : adType, eventType, new OutsideServices.AdListener() {
            @Override
            public void onClosed() {
                finish();
            }
        });
    }
}
