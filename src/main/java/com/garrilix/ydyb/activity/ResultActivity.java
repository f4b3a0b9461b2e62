/*
 * Shows the completion screen after a function has run, and sets its layout, texts and ads from
 * two inputs. The stored open-source value picks the layout size and whether ads load. The
 * function id from the intent picks the title, background and texts. When the done animation
 * finishes, the activity may show an interstitial ad. Leaving the screen sends a completion or
 * back event to EventDispatcher listeners before the activity closes. initViews looks views up by
 * id, so onCreate calls it only after setContentView.
 */
package com.garrilix.ydyb.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.binioter.guideview.DimenUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.ad.msdk.presenter.ExpressAdPresenter;
import com.garrilix.ad.msdk.presenter.InterstitialAdPresenter;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.AppConfigBean;
import com.garrilix.walk.base.BaseActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.constant.Config;
import com.garrilix.ydyb.constant.Config.FUNCTION;

import unnamed.AdShowChecker;
import unnamed.AppStartupChecker;
import unnamed.ConfigPrefs;
import unnamed.EventDispatcher;
import unnamed.FeatureSwitch;
import unnamed.FunctionCompleteEvent;
import unnamed.FunctionReporter;
import unnamed.ResultBackEvent;
import unnamed.SplashAdLoader;

/**
 * describe：结果页
 */
public class ResultActivity extends BaseActivity {


    ImageView backButton;//返回
    TextView toolbarTitle;
    LottieAnimationView doneAnimView;
    LottieAnimationView doneAnimView2;
    View doneLayout;
    View mainResultLayout;
    private TextView doneTextView;
    private TextView doneDescTv;
    private View rootView;
    /**
     * Taken from the intent's id through Config.fromId and replaced by DEEP_CLEAN when the
     * deep-clean flag is set. It is checked for null before the title, report and texts are
     * applied, and it also picks which ad label or code is used.
     */
    private FUNCTION resultFunction;//来源类型
    private boolean deepCleanFlag;
    /**
     * Created on the first loadExpressAd call and reused afterwards.
     */
    private ExpressAdPresenter adPresenter;
    private FrameLayout adLayout;
    private FrameLayout expressContainer;
    /**
     * Read from ConfigPrefs with a default of 1. A value of 1 gives the large layout with the ad
     * area hidden. A value of 0 gives the compact layout and enables both the express ad and the
     * interstitial ad. Any other value gets the compact layout with the ad area visible, but no ad
     * is loaded.
     */
    private int openSource;

    private void initViews() {
        toolbarTitle = findViewById(R.id.tv_toolbar);
        backButton = findViewById(R.id.im_back_toolbar);
        doneAnimView = findViewById(R.id.imgDone);
        doneAnimView2 = findViewById(R.id.imgDone2);
        doneLayout = findViewById(R.id.ll_done);
        mainResultLayout = findViewById(R.id.ll_main_result);
        doneTextView = findViewById(R.id.doneTv);
        doneDescTv = findViewById(R.id.doneDesTv);
        adLayout = findViewById(R.id.ad_lay);
        expressContainer = findViewById(R.id.tt_express_container);
        openSource = ConfigPrefs.INSTANCE.getInt("KEY_TO_MAIN_ACTIVITY", 1);
        // The casts assume the animation views and the done layout sit in a FrameLayout and the
        // text sits in a LinearLayout. A different parent in the layout would throw
        // ClassCastException. The params objects are changed in place, without a setLayoutParams
        // call.
        FrameLayout.LayoutParams doneAnimViewLayoutParams = (FrameLayout.LayoutParams) doneAnimView.getLayoutParams();
        FrameLayout.LayoutParams doneAnimViewLayoutParams2 = (FrameLayout.LayoutParams) doneAnimView2.getLayoutParams();
        FrameLayout.LayoutParams doneLayoutParams = (FrameLayout.LayoutParams) doneLayout.getLayoutParams();
        LinearLayout.LayoutParams doneTextViewParams = (LinearLayout.LayoutParams) doneTextView.getLayoutParams();
        if (openSource == 1) {
            doneLayoutParams.topMargin = DimenUtil.dp2px(this, 120);
            doneAnimViewLayoutParams.height = DimenUtil.dp2px(this, 300);
            doneAnimViewLayoutParams.width = DimenUtil.dp2px(this, 300);
            doneAnimViewLayoutParams2.height = DimenUtil.dp2px(this, 300);
            doneAnimViewLayoutParams2.width = DimenUtil.dp2px(this, 300);
            doneTextViewParams.topMargin = DimenUtil.dp2px(this, 20);
            adLayout.setVisibility(View.GONE);
        } else {
            doneLayoutParams.topMargin = DimenUtil.dp2px(this, 50);
            doneAnimViewLayoutParams.height = DimenUtil.dp2px(this, 200);
            doneAnimViewLayoutParams.width = DimenUtil.dp2px(this, 200);
            doneAnimViewLayoutParams2.height = DimenUtil.dp2px(this, 200);
            doneAnimViewLayoutParams2.width = DimenUtil.dp2px(this, 200);
            // The negative margin pulls the text up 35dp, so it overlaps the bottom of the 200dp
            // animation.
            doneTextViewParams.topMargin = DimenUtil.dp2px(this, -35);
            adLayout.setVisibility(View.VISIBLE);
        }
        if (getIntent() != null) {
            deepCleanFlag = getIntent().getBooleanExtra("result deep clean data", false);//是否是深度清理界面传来的数据
        }

        // A missing extra falls back to id 0.
        resultFunction = Config.fromId(getIntent().getIntExtra("data open result screen", 0));
        // The deep-clean flag overrides whatever function id was passed.
        if (deepCleanFlag) {
            resultFunction = FUNCTION.DEEP_CLEAN;
        }

        if (resultFunction != null) {
            toolbarTitle.setText(getString(resultFunction.title));
            FunctionReporter.reportFunction(resultFunction);

            // Starts the animation. The end listener registered below triggers showCpggAd.
            doneAnimView.playAnimation();
            if (resultFunction == FUNCTION.POWER_SAVING) { //省电
                mainResultLayout.setBackgroundResource(R.drawable.bg_green_power_scan);
                // The stored cooldown value, 0 if it was never saved, is formatted into the HTML
                // string resource.
                int coolDown = ConfigPrefs.INSTANCE.getInt("KEY_DOWN_TEMPERATURE", 0);
                doneTextView.setText(Html.fromHtml(getString(R.string.wifi_cool_down, "" + coolDown)));
                doneDescTv.setVisibility(View.VISIBLE);
            } else if (resultFunction == FUNCTION.PHONE_BOOST) {//加速
                mainResultLayout.setBackgroundResource(R.drawable.bg_blue_power_scan);
                doneTextView.setText("电池已达最佳状态");
                doneDescTv.setVisibility(View.GONE);
            }
        }

        // Only open-source value 0 loads the express ad, even though the ad area is also visible
        // for other non-1 values.
        if (openSource == 0) {
            loadExpressAd();
        }
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doneAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation can end after the user has already left. This guard keeps an ad
                // from being shown on a finishing or destroyed activity.
                if (!ResultActivity.this.isDestroyed() && !ResultActivity.this.isFinishing()) {
                    doneAnimView.cancelAnimation();
                    showCpggAd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private void initStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.init();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.acitivty_result, null);
        setContentView(rootView);
        initStatusBar();
        initViews();

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns early when the container is missing. When ads are disabled, it hides the container
     * with INVISIBLE, which keeps its space. Otherwise only POWER_SAVING and PHONE_BOOST request
     * an ad, each with its own label, and other functions leave the container empty.
     */
    private void loadExpressAd() {
        if (expressContainer == null) {
            return;
        }
        if (AppConfig.INSTANCE.isAdDisabled()) {
            expressContainer.setVisibility(View.INVISIBLE);
        } else {
            if (adPresenter == null) {
                adPresenter = new ExpressAdPresenter(this, FeatureSwitch.getInstance(), 1);
            }
            if (resultFunction == FUNCTION.POWER_SAVING) { //省电
                adPresenter.showAd(expressContainer, this, "电池降温");
            } else if (resultFunction == FUNCTION.PHONE_BOOST) {//加速
                adPresenter.showAd(expressContainer, this, "一键省电");
            }
        }
    }


    /**
     * Every condition must hold: open-source value 0, a non-null SplashAdLoader.appConfig with the
     * cpgg switch on, AppStartupChecker.isEnabled(44) false, and AdShowChecker.checkReady() true.
     * A new presenter is created on each call. Only the two handled functions pass a show code.
     */
    private void showCpggAd() {
        if (openSource == 0) {
            AppConfigBean appConfig = SplashAdLoader.appConfig;
            if (appConfig != null && appConfig.isCpgg_switch()) {
                if (!AppStartupChecker.isEnabled(44)) {
                    if (AdShowChecker.checkReady()) {
                        InterstitialAdPresenter interstitialAd = InterstitialAdPresenter.create(this);
                        if (resultFunction == FUNCTION.POWER_SAVING) { //省电
                            interstitialAd.showAd(this, 1046);
                        } else if (resultFunction == FUNCTION.PHONE_BOOST) {//加速
                            interstitialAd.showAd(this, 1015);
                        }
                    }
                }
            }
        }

    }

    /**
     * Deep clean sends FunctionCompleteEvent with the function and finishes without calling super.
     * Every other case, including a null function, sends ResultBackEvent, runs the default back
     * handling, then calls finish.
     */
    @Override
    public void onBackPressed() {
        if (resultFunction == FUNCTION.DEEP_CLEAN) {
            EventDispatcher.getInstance().notifyListeners(new FunctionCompleteEvent(resultFunction));
            finish();
        } else {
            EventDispatcher.getInstance().notifyListeners(new ResultBackEvent());
            super.onBackPressed();
            finish();
        }
    }

}
