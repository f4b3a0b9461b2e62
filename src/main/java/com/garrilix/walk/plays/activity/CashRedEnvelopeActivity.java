/*
 * Shows the cash envelope's saved cents against its target, with a progress bar. On create it GETs
 * the current state. Each tap plays reward video 5000; on reward it reports the reward and POSTs
 * an open request. Both responses go through one callback, which toasts any opened amount and
 * redraws progress. The open button is turned off for the video and turned back on only by show,
 * when not full, or by an error.
 */
package com.garrilix.walk.plays.activity;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter;
import com.garrilix.walk.R;
import com.garrilix.walk.base.BaseFragmentActivity;
import com.google.gson.JsonObject;

import unnamed.ApiClient;
import unnamed.MoneyUtils;
import unnamed.RewardAdHelper;
import unnamed.ServerConfig;
import unnamed.ToastUtil;

/**
 * The cash red envelope: money (cents) saved up towards a target at the server. Each reward video
 * opens one more small red packet into it; once the target is reached the envelope is full and the
 * home page hides its entry.
 */
public class CashRedEnvelopeActivity extends BaseFragmentActivity {
    /**
     * The same code builds the ad params and labels the reward report, so the two must stay in
     * sync.
     */
    private static final int AD_CODE = 5000;
    private TextView amountTv;
    private TextView openTv;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_red);
        amountTv = findViewById(R.id.amountTv);
        openTv = findViewById(R.id.openTv);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        openTv.setOnClickListener(v -> playVideo());
        request("GET", "api/home/cash_red");
    }

    private void playVideo() {
        // Disabled so taps during the video can't start a second ad.
        openTv.setEnabled(false);
        RewardAdHelper helper = new RewardAdHelper(this);
        BestInterFullRewardAdPresenter.Companion.getInstance(this).showRewardAd(this, helper.buildAdParams(AD_CODE, 0),
                new BestInterFullRewardAdPresenter.RewardAdListener() {
                    @Override
                    public void onAdShow(int adSource) {
                    }

                    @Override
                    public void onReward(int adSource) {
                        // The reward is reported before the open request.
                        helper.reportReward(AD_CODE, 0, "cash_red");
                        request("POST", "api/home/cash_red/open");
                    }

                    @Override
                    public void onAdClose(int adSource) {
                    }
                });
    }

    private void request(String method, String path) {
        ApiClient.Callback<JsonObject> callback = new ApiClient.Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                if (isFinishing()) {
                    return;
                }
                // Only open responses carry "opened". It is in cents, so 35 becomes 0.35 before
                // formatting.
                if (data.has("opened")) {
                    ToastUtil.show("红包+" + MoneyUtils.formatMoney(data.get("opened").getAsInt() / 100.0) + "元");
                }
                // Both GET and POST responses must carry cents and target.
                show(data.get("cents").getAsInt(), data.get("target").getAsInt());
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
                // Re-enables the button so the user can try again after a failed load or open.
                openTv.setEnabled(true);
            }
        };
        String url = ServerConfig.getInstance().url(path);
        // Any method other than exactly "POST" falls back to GET.
        if ("POST".equals(method)) {
            ApiClient.post(url, ApiClient.params(), JsonObject.class, callback);
        } else {
            ApiClient.get(url, ApiClient.params(), JsonObject.class, callback);
        }
    }

    private void show(int cents, int target) {
        // For example, cents 1500 and target 1000 count as full, and so does cents equal to
        // target.
        boolean full = cents >= target;
        // Both values are divided by 100.0, so 250 cents becomes 2.5 before formatMoney.
        amountTv.setText("¥" + MoneyUtils.formatMoney(cents / 100.0) + " / ¥" + MoneyUtils.formatMoney(target / 100.0));
        progressBar.setMax(target);
        // Clamped so progress never passes the max; cents 1200 with target 1000 draws 1000.
        progressBar.setProgress(Math.min(cents, target));
        // A full envelope keeps the button disabled, so no more videos can be started from this
        // screen.
        openTv.setEnabled(!full);
        openTv.setText(full ? "红包已集满" : "看视频拆红包");
    }
}
