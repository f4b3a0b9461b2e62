/*
 * Builds and drives an Android Wi-Fi safety-check screen that a host activity holds as a plain
 * object. onCreate inflates the layout, wires the views, requests config and registers a
 * network-state receiver, and release later stops the checker, receiver and countdown. A check
 * starts when updateWifiState asks the presenter to load data, and the data returns through
 * onSafeDataLoaded. That call fills the list with spinning rows and, after a random delay, hands
 * the items to the presenter. Progress comes back via onSafeListUpdate and the verdict via
 * onDetectSuccess, which sets detectState, and detectState decides what the result button does.
 * Wi-Fi changes from the receiver and from WifiSafeChecker switch between the Wi-Fi and no-Wi-Fi
 * layouts and can restart the check.
 */
package com.garrilix.ydyb.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.BannerAdInfo;
import com.garrilix.common.bean.walk.EventTipsFinish;
import com.garrilix.common.bean.walk.HomeViewPageEvent;
import com.garrilix.common.bean.walk.MainViewPageEvent;
import com.garrilix.common.bean.walk.WiFiRepairBean;
import com.garrilix.common.bean.walk.WiFiSafeBean;
import com.garrilix.common.event.GuideEnableEvent;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.walk.widget.XLinearLayoutManager;
import com.garrilix.walk.widget.adapter.CommonRecyclerAdapter;
import com.garrilix.walk.widget.adapter.ViewHolderHelper;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.ChannelConfig;
import unnamed.ConfigPrefs;
import unnamed.DensityUtils;
import unnamed.DelayedTask;
import unnamed.DetectLifecycle;
import unnamed.DetectListener;
import unnamed.DetectToolPresenter;
import unnamed.LogUtils;
import unnamed.ThreadUtils;
import unnamed.ToastUtil;
import unnamed.WifiDetectCallback;
import unnamed.WifiRepairStore;
import unnamed.WifiSafeChecker;
import unnamed.WifiSafeRequest;
import unnamed.WifiUtils;

/**
 * 工具 WiFi检测 页面
 */
public class DetectView implements View.OnClickListener, WifiDetectCallback, DetectLifecycle {

    private String tag = "WifiDetectView";
    private Activity activity;
    /**
     * Rows fed to the adapter; emptied when a check starts and refilled from the first data group
     * in loadWifiDetect.
     */
    private List<WiFiSafeBean.SafeListBean> resultList = new ArrayList<>();
    private RelativeLayout rootView;
    private LottieAnimationView checkAnimView;
    private TextView checkResultView;
    private TextView finishTopView;
    private RecyclerView recyclerView;
    private CommonRecyclerAdapter<WiFiSafeBean.SafeListBean> adapter;
    private LinearLayout topLayout;
    /**
     * Seconds left on the result-button countdown; onDetectSuccess sets it to 3 before
     * startCountDown and each tick lowers it, so it must be reset before any new countdown.
     */
    private int countdownSeconds;
    private DetectToolPresenter presenter;
    private WifiSafeChecker wifiChecker;
    private View wifiLayout;
    private RelativeLayout noWifiLayout;
    /**
     * True while wifiTipsTimer runs; startCountDown ignores further calls until cancelTimerOut
     * clears it.
     */
    private boolean timerRunning;
    private TextView signalView;
    /**
     * The figure shown while checking: the sampled initialSignal lowered by
     * DensityUtils.getRandom(1, 9); initialSignal is shown again after a clean result.
     */
    private int currentSignal;
    private int initialSignal;
    private TextView signalDesView;
    private RotateAnimation rotateAnim;
    private DetectListener pageListener;
    private boolean notifyOnFinish;
    private boolean hideBack;
    /**
     * Guards presenter.loadData in updateWifiState so one connection leads to one data load; it is
     * cleared to allow another.
     */
    private boolean autoCheckStarted;
    /**
     * False from the start of loadWifiDetect until onDetectSuccess; the receiver and
     * updateWifiState only rerun a check once a result exists.
     */
    private boolean detectFinished;
    private List<WiFiSafeBean.SafeDataBean> safeDataList;
    private TextView checkStateView;
    private WifiRepairStore wifiSafeStore;
    // 0: 检测完成可上网, 1: 检测安全, 2: 存在安全隐患
    private int detectState = 0;
    private TextView checkItemView;
    private boolean wifiConnected;
    private CountDownTimer wifiTipsTimer;//wifi检测提示计时器
    /**
     * Milliseconds between filling the list and presenter.startDetect, chosen in initViews.
     */
    private int detectDelay;
    private WifiStateReceiver wifiStateReceiver;//网络变化广播监听


    /**
     * No views exist until onCreate runs; hideBack hides the back icon, and notifyOnFinish makes
     * the view post GuideEnableEvent(true) when there is no Wi-Fi at setup and after a clean
     * result.
     */
    public DetectView(Activity activity, DetectToolPresenter presenter, DetectListener pageListener, boolean hideBack, boolean notifyOnFinish) {
        this.activity = activity;
        this.presenter = presenter;
        this.pageListener = pageListener;
        this.hideBack = hideBack;
        this.notifyOnFinish = notifyOnFinish;
    }

    /**
     * Clears the running flag as well as the timer so startCountDown can begin again; with no
     * timer the null check skips the cancel.
     */
    private void cancelTimerOut() {
        LogUtils.logE(tag, "cancelTimerOut");
        timerRunning = false;
        if (wifiTipsTimer != null) {
            wifiTipsTimer.cancel();
            wifiTipsTimer = null;
        }
    }

    /**
     * Listens only for NETWORK_STATE_CHANGED_ACTION; the receiver is kept in a field so release
     * can unregister it.
     */
    private void registerWifiReceiver() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        activity.registerReceiver(wifiStateReceiver, intentFilter);//注册广播接收
    }

    /**
     * Counts down countdownSeconds, showing the text with the remaining count each second, then
     * re-enables the view and clicks it so its own onClick action runs without user input; with
     * countdownSeconds at 3 the timer lasts 3000 ms.
     */
    private void startCountDown(final TextView textView, final String text) {
        if (timerRunning) {
            return;
        }
        // cancelTimerOut drops any leftover timer and resets timerRunning, so the flag has to be
        // set true after this call, not before.
        cancelTimerOut();
        timerRunning = true;
        wifiTipsTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            //millisInFuture 总时长,countDownInterval 时间间隔(毫秒)
            public void onTick(long millisUntilFinished) {
                textView.setText(text + "(" + countdownSeconds + ")");
                countdownSeconds--;
            }

            public void onFinish() {
                cancelTimerOut();
                textView.setText(text);
                textView.setEnabled(true);
                // performClick routes into onClick with the current detectState, which is 2 when
                // the countdown comes from onDetectSuccess.
                textView.performClick();
            }
        }.start();
    }

    /**
     * Creates the spinner animation and the adapter only once; later calls just empty the adapter,
     * so the RecyclerView keeps one adapter. Needs recyclerView from initViews.
     */
    private void setupAdapter() {
        if (rotateAnim == null) {
            // One full turn around the icon centre every 800 ms at linear speed, repeated forever;
            // a single instance is shared by every loading row.
            rotateAnim = new RotateAnimation(0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setDuration(800);
            rotateAnim.setRepeatCount(Animation.INFINITE);
            rotateAnim.setFillAfter(true);
            rotateAnim.setStartOffset(10);
        }
        if (adapter == null) {
            adapter = new CommonRecyclerAdapter<WiFiSafeBean.SafeListBean>(activity, R.layout.item_wifi_detect_item_tool) {
                @Override
                public void convert(ViewHolderHelper helper, WiFiSafeBean.SafeListBean data, int position) {
                    TextView textView = (TextView) helper.getView(R.id.titleTv);
                    ImageView imageView = (ImageView) helper.getView(R.id.animationIv);
                    textView.setText(data.getName());
                    // A loadTime at or below zero means the row is done: a true status shows a
                    // tick, otherwise a cross; a positive loadTime shows the spinning loading
                    // icon.
                    if (data.getLoadTime() <= 0) {
                        imageView.clearAnimation();
                        if (data.isStatus()) {
                            imageView.setImageResource(R.mipmap.wifi_safe_gou_tool);
                        } else {
                            imageView.setImageResource(R.mipmap.wifi_safe_cha_tool);
                        }
                    } else {
                        imageView.setImageResource(R.mipmap.wifi_safe_loading_tool);
                        // An icon without an animation gets the spinner attached; one that already
                        // has it, as in a reused row, has it restarted.
                        if (imageView.getAnimation() == null) {
                            imageView.setAnimation(rotateAnim);
                        } else {
                            imageView.startAnimation(rotateAnim);
                        }
                    }
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.clearData();
        }
    }

    /**
     * Clears the auto-check guard so updateWifiState reloads data when Wi-Fi is connected; skipped
     * once the activity is finishing or destroyed.
     */
    private void retryAutoCheck() {
        if (isActivityGone()) {
            return;
        }
        autoCheckStarted = false;
        updateWifiState();
    }

    /**
     * Delayed tasks and callbacks check this before touching views, since they can run while the
     * host activity is closing.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * VIP users skip the request; others pass this view as the callback together with the channel
     * and the fixed argument "8".
     */
    private void requestSafeConfig() {
        if (AppConfig.INSTANCE.isVip()) {
            return;
        }
        new WifiSafeRequest(this).request(ChannelConfig.getInstance().getChannel(), "8");
    }

    /**
     * Returns min up to max - 1, since Math.random is below 1 and the cast truncates: for (3, 8)
     * the product lies in [0, 5) and the result is 3 to 7; equal bounds always give min.
     */
    private int randomInRange(int min, int max) {
        return min + (int) (Math.random() * (max - min));
    }


    /**
     * True plays the animation, hides the verdict and result button, and empties both the row list
     * and the adapter; false only stops the animation and shows them. finishTopView's visibility
     * thus marks whether a result is on screen, which onStateChanged relies on.
     */
    private void showDetecting(boolean detecting) {
        playAnimation(detecting);
        if (finishTopView != null) {
            finishTopView.setVisibility(detecting ? View.GONE : View.VISIBLE);
        }
        if (checkStateView != null && detecting) {
            checkStateView.setText("正在进行安全检测...");
        }
        if (checkResultView != null) {
            checkResultView.setVisibility(!detecting ? View.VISIBLE : View.GONE);
        }
        if (detecting) {
            if (resultList != null) {
                resultList.clear();
            }
            setupAdapter();
        }
    }

    /**
     * Each start reloads the Lottie asset folder and JSON before playing; stopping also hides the
     * view.
     */
    private void playAnimation(boolean playing) {
        if (checkAnimView == null) {
            return;
        }
        if (playing) {
            checkAnimView.setVisibility(View.VISIBLE);
            checkAnimView.setImageAssetsFolder("wifi_detect_tool");
            checkAnimView.setAnimation("wifi_detect_tool.json");
            checkAnimView.playAnimation();
        } else {
            checkAnimView.cancelAnimation();
            checkAnimView.setVisibility(View.GONE);
        }
    }


    /**
     * Starts one check pass. It returns after resetting the layout when the data or repair store
     * is missing. detectState still holds the previous verdict here, so a pass after a state-2
     * result is labelled as optimisation.
     */
    private void loadWifiDetect() {
        LogUtils.logD(tag, "---loadWifiDetect---");
        detectFinished = false;
        showDetecting(true);
        if (checkStateView != null) {
            checkStateView.setText(detectState == 2 ? "正在进行安全优化..." : "正在进行安全检测...");
        }
        if (checkItemView != null) {
            checkItemView.setText(detectState == 2 ? "安全修复" : "安全检测");
        }
        // Only the first data group is used for the item list, so the list must hold at least one
        // element, and that group an item list.
        if (safeDataList == null || safeDataList.isEmpty() || safeDataList.get(0) == null || safeDataList.get(0).getList() == null || wifiSafeStore == null) {
            return;
        }
        List<WiFiSafeBean.SafeListBean> list = safeDataList.get(0).getList();
        String wifiSsid = WifiUtils.getSsid(activity);
        boolean safeWifi = wifiSafeStore.contains(wifiSsid);
        // Every item gets a load time of 3 to 7, even when skipped; failing items become "安全" only
        // when the current SSID is in the repair store or the last verdict was 2.
        for (WiFiSafeBean.SafeListBean bean : list) {
            bean.setLoadTime(randomInRange(3, 8));
            if (!safeWifi && detectState != 2) {
                continue;
            }
            if (!bean.isStatus()) {
                bean.setStatus(true);
                bean.setStatus_text("安全");
            }
        }
        // While checking, the lowered currentSignal is shown and its description hidden; a clean
        // result restores initialSignal.
        signalView.setText(Html.fromHtml(activity.getString(R.string.detect_signal, currentSignal + "")));
        signalDesView.setVisibility(View.INVISIBLE);
        // showDetecting has already emptied resultList, so the rows are exactly the first group's
        // items.
        resultList.addAll(list);
        refreshList();
        // The presenter gets the same list after detectDelay, e.g. 300 to 999 ms on a first check
        // or 6000 to 8999 ms otherwise.
        ThreadUtils.postDelayed(new DelayedTask() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                if (presenter != null) {
                    presenter.startDetect(list);
                }
            }
        }, detectDelay);
        // One second in, a non-VIP user on a Wi-Fi already in the repair store triggers
        // pageListener.onWifiStateChanged(false).
        ThreadUtils.postDelayed(new DelayedTask() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                if (safeWifi && pageListener != null && !AppConfig.INSTANCE.isVip()) {
                    pageListener.onWifiStateChanged(false);
                }
            }
        }, 1000);
    }

    /**
     * Must run after onCreate inflates rootView. Besides binding views it picks detectDelay, shows
     * the layout matching the current Wi-Fi state, creates the WifiSafeChecker that reports
     * through onStateChanged, registers the receiver and samples the signal.
     */
    private void initViews() {
        signalView = rootView.findViewById(R.id.signalTv);
        signalDesView = rootView.findViewById(R.id.signalDesTv);
        topLayout = rootView.findViewById(R.id.topLay);
        checkStateView = rootView.findViewById(R.id.checkStateTv);
        checkItemView = rootView.findViewById(R.id.checkItemTv);
        wifiLayout = rootView.findViewById(R.id.wifiLay);
        noWifiLayout = rootView.findViewById(R.id.no_wifi_lay);
        ImageView backIv = rootView.findViewById(R.id.back_iv);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        checkAnimView = rootView.findViewById(R.id.checkAnimLav);
        finishTopView = rootView.findViewById(R.id.finishTopTv);
        checkResultView = rootView.findViewById(R.id.checkResultTv);
        checkResultView.setOnClickListener(this);
        backIv.setOnClickListener(this);
        recyclerView.setLayoutManager(new XLinearLayoutManager(activity));

        if (hideBack) {
            backIv.setVisibility(View.GONE);
        }
        //wifi检测开始前的延迟时间
        if (ConfigPrefs.INSTANCE.getBoolean("KEY_FIRST_DETECT", true)) {
            detectDelay = randomInRange(300, 1000);
        } else {
            detectDelay = randomInRange(6000, 9000);
        }


        if (WifiUtils.isWifiConnected(activity)) {
            noWifiLayout.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.VISIBLE);
        } else {
            noWifiLayout.setVisibility(View.VISIBLE);
            wifiLayout.setVisibility(View.GONE);
            // Without Wi-Fi no check can finish here, so a host that asked for notifyOnFinish gets
            // GuideEnableEvent(true) at once.
            if (notifyOnFinish) {
                EventBus.getDefault().post(new GuideEnableEvent(true));
            }
        }

        wifiChecker = new WifiSafeChecker(activity, this);
        registerWifiReceiver();//注册广播接收

        initialSignal = WifiUtils.getSignal(activity);
        currentSignal = initialSignal - DensityUtils.getRandom(1, 9);
    }

    /**
     * Pushes resultList into the adapter and scrolls back to the top; before setupAdapter has made
     * the adapter only the scroll happens.
     */
    private void refreshList() {
        if (adapter != null) {
            adapter.replaceData(resultList);
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The result button acts on the last verdict: 0 leaves the check, finishing the activity
     * unless it is the home or main activity, and posts page events; 1 reruns the check; 2 records
     * the SSID as repaired and reruns, and since detectState is still 2 the next pass marks
     * failing items safe. Reruns need Wi-Fi, otherwise a toast is shown.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            if (activity == null) {
                return;
            }
            activity.onBackPressed();
        } else if (v.getId() == R.id.checkResultTv) {
            LogUtils.logD(tag, "checkResultTv Click");
            if (detectState == 0) {
                if (activity instanceof HomeActivity || activity instanceof MainActivity) {
                    //继续跳转
                } else {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                EventBus.getDefault().post(new MainViewPageEvent(0));
                EventBus.getDefault().post(new HomeViewPageEvent(HomeViewPageEvent.HOME_VIDEO_PAGE));
            } else if (detectState == 1) {
                if (WifiUtils.isWifiConnected(activity)) {
                    startDetectDelayed();
                } else {
                    ToastUtil.show("请开启WiFi后再进行检查！");
                }
            } else {
                if (WifiUtils.isWifiConnected(activity)) {
                    //已连接
                    wifiSafeStore.save(new WiFiRepairBean(WifiUtils.getSsid(activity), System.currentTimeMillis(), 1));
                    startDetectDelayed();
                } else {
                    //未连接
                    ToastUtil.show("请开启WiFi后再进行检查！");
                }
            }
        }
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        LogUtils.logE(tag, "errCode = " + errorCode + " errMsg = " + errorMsg);
    }

    /**
     * Reruns loadWifiDetect after 300 ms with the safeDataList already held, without asking the
     * presenter to reload data.
     */
    public void startDetectDelayed() {
        ThreadUtils.postDelayed(new DelayedTask() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                loadWifiDetect();
            }
        }, 300);
    }

    /**
     * Pairs with onCreate: stops the checker, unregisters the receiver registered in initViews and
     * stops any countdown when the host is torn down.
     */
    public void release() {
        if (wifiChecker != null) {
            wifiChecker.release();
        }
        if (activity != null && wifiStateReceiver != null) {
            activity.unregisterReceiver(wifiStateReceiver);
        }
        cancelTimerOut();
    }

    /**
     * Stores the data even when null, which then makes onDetectSuccess return early; non-null data
     * starts a pass at once.
     */
    public void onSafeDataLoaded(List<WiFiSafeBean.SafeDataBean> safeDataBeans) {
        safeDataList = safeDataBeans;
        if (safeDataBeans == null) {
            return;
        }
        loadWifiDetect();
    }


    /**
     * Shows the verdict for injuredCount, sets detectState from it and finishes by posting
     * EventTipsFinish; without loaded data nothing changes.
     */
    public void onDetectSuccess(int injuredCount) {
        LogUtils.logD(tag, "---loadWifiDetectSuccess---");
        if (isActivityGone()) {
            return;
        }

        if (safeDataList == null) {
            return;
        }
        detectFinished = true;
        showDetecting(false);

        if (finishTopView != null) {
            finishTopView.setText(injuredCount > 0 ? "存在安全隐患" : "安全WiFi");
        }

        // Any hazard gives state 2, paints the header orange-red and, for non-VIP users, starts a
        // 3-second countdown that clicks the button into the repair path.
        if (injuredCount > 0) {
            detectState = 2;
            if (checkStateView != null) {
                int testCount = 0;
                if (safeDataList.get(0).getList() != null) {
                    testCount = safeDataList.get(0).getList().size();
                }
                // With 6 items and 2 hazards the text reads "经过6项安全监测，该网络发现2处安全隐患请谨慎上网".
                checkStateView.setText(new StringBuilder().append("经过").append(testCount).append("项安全监测，该网络发现").append(injuredCount).append("处安全隐患请谨慎上网").toString());
            }
            if (topLayout != null) {
                topLayout.setBackgroundColor(Color.parseColor("#FF470D"));
            }
            if (checkResultView != null) {
                countdownSeconds = 3;
                checkResultView.setBackgroundResource(R.drawable.bg_shape_main_tool_btn_30);
                checkResultView.setVisibility(View.VISIBLE);
                checkResultView.setTextColor(Color.WHITE);
                //三秒倒计时后自动点击
                if (!AppConfig.INSTANCE.isVip()) {
                    checkResultView.setEnabled(false);
                    checkResultView.setText("立即优化(" + countdownSeconds + ")");
                    startCountDown(checkResultView, "立即优化");
                } else {
                    checkResultView.setText("立即优化");
                }
            }
        } else {
            // A clean result inside the home or main activity gives state 1, whose button reruns
            // the check; elsewhere state 0, whose button goes online.
            if (activity instanceof MainActivity || activity instanceof HomeActivity) {
                detectState = 1;
            } else {
                detectState = 0;
            }
            if (checkStateView != null) {
                int testCount = 0;
                if (safeDataList.get(0).getList() != null) {
                    testCount = safeDataList.get(0).getList().size();
                }
                checkStateView.setText(new StringBuilder().append("经过").append(testCount).append("项安全监测，该网络未发现安全隐患请放心上网").toString());
            }
            if (topLayout != null) {
                topLayout.setBackgroundColor(activity.getColor(R.color.marketMainColor));
            }
            if (signalView != null && signalDesView != null) {
                signalView.setText(Html.fromHtml(activity.getString(R.string.detect_signal, initialSignal + "")));
                signalDesView.setVisibility(View.VISIBLE);
            }
            if (checkResultView != null) {
                checkResultView.setBackgroundResource(R.drawable.bg_shape_main_tool_btn_30);
                checkResultView.setTextColor(activity.getColor(R.color.white));
                checkResultView.setText(detectState == 0 ? "立即上网" : "重新优化");
            }
            // The guide event waits 500 ms and is dropped if the activity is closing by then.
            ThreadUtils.postDelayed(new DelayedTask() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }
                    if (notifyOnFinish) {
                        EventBus.getDefault().post(new GuideEnableEvent(true));
                    }
                }
            }, 500);
        }
        // Posted after both verdicts, clean or not.
        postTipsFinish();
    }

    public void postTipsFinish() {
        EventBus.getDefault().post(new EventTipsFinish());
    }

    public View getRootView() {
        return rootView;
    }


    @Override
    public void onBannerLoaded(List<BannerAdInfo> bannerList) {
        if (isActivityGone()) {
            return;
        }
    }

    /**
     * Returns early without an activity, leaving nothing inflated. It writes KEY_TO_MAIN_ACTIVITY
     * as 1 and creates the repair store that later calls need. The layout is inflated without a
     * parent, so the host adds getRootView to its own layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (activity == null) {
            return;
        }
        ConfigPrefs.INSTANCE.putInt("KEY_TO_MAIN_ACTIVITY", 1);
        wifiSafeStore = new WifiRepairStore(activity);
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.wifi_detect_tool_view, null);
        requestSafeConfig();
        initViews();
    }

    /**
     * Entry point for a check; needs onCreate's repair store. A finished check on an SSID missing
     * from the store clears the guard, so a new network gets a fresh presenter.loadData; while the
     * guard stays set, repeated calls do nothing.
     */
    public void updateWifiState() {
        if (autoCheckStarted && !wifiSafeStore.contains(WifiUtils.getSsid(activity)) && detectFinished) {
            autoCheckStarted = false;
        }
        if (!autoCheckStarted && WifiUtils.isWifiConnected(activity)) {
            autoCheckStarted = true;
            if (presenter != null) {
                presenter.loadData();
            }
        }
    }


    /**
     * Called by the WifiSafeChecker created in initViews; before the views exist it does nothing.
     */
    @Override
    public void onStateChanged(int wifiState) {
        if (noWifiLayout == null || wifiLayout == null) {
            return;
        }
        switch (wifiState) {
            // No Wi-Fi shows the no-Wi-Fi layout at once. Wi-Fi switches back after 2 s, and only
            // restarts detection while no result is shown.
            case WifiSafeChecker.STATE_NO_WIFI:
                noWifiLayout.setVisibility(View.VISIBLE);
                wifiLayout.setVisibility(View.GONE);
                break;
            case WifiSafeChecker.STATE_WIFI:
                ThreadUtils.postDelayed(new DelayedTask() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }
                        noWifiLayout.setVisibility(View.GONE);
                        wifiLayout.setVisibility(View.VISIBLE);
                        if (finishTopView != null && finishTopView.getVisibility() != View.VISIBLE) {//未检测才需要检测
                            autoCheckStarted = false;
                            updateWifiState();
                        }
                    }
                }, 2000);
                break;
        }
    }

    /**
     * Android delivers this on the main thread, so it updates views directly. Disconnection shows
     * the no-Wi-Fi layout; connection shows the Wi-Fi layout and reruns the check only when an
     * earlier check has finished and the SSID has no repair record. Connecting is only logged.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);//获得网络连接服务
                LogUtils.logE(tag, "--网络状态--" + info.toString());
                if (NetworkInfo.State.DISCONNECTED == info.getState()) {//wifi没连接上
                    LogUtils.logE(tag, "wifi没连接上,已断开");
                    noWifiLayout.setVisibility(View.VISIBLE);
                    wifiLayout.setVisibility(View.GONE);
                    wifiConnected = false;
                } else if (NetworkInfo.State.CONNECTED == info.getState()) {//wifi连接上了
                    String ssid = WifiUtils.getSsid(context);
                    LogUtils.logE(tag, ssid + "：wifi连接上了");
                    noWifiLayout.setVisibility(View.GONE);
                    wifiLayout.setVisibility(View.VISIBLE);
                    wifiConnected = true;
                    if (wifiSafeStore == null) {
                        return;
                    }
                    if (!wifiSafeStore.contains(WifiUtils.getSsid(context)) && detectFinished) {
                        retryAutoCheck();
                    }
                } else if (NetworkInfo.State.CONNECTING == info.getState()) {//wifi正在连接
                    String wifiName = WifiUtils.getWifiInfo(context).getSSID();
                    LogUtils.logE(tag, wifiName + "-->wifi正在连接");
                }
            }
        }
    }

    /**
     * Replaces the adapter rows with the list passed in, not resultList, so resultList keeps the
     * rows from the start of the pass.
     */
    public void onSafeListUpdate(int position, List<WiFiSafeBean.SafeListBean> safeList) {
        if (isActivityGone()) {
            return;
        }
        if (adapter != null) {
            adapter.replaceData(safeList);
        }
    }
}
