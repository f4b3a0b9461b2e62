/*
 * Drives a WiFi security check screen built from an inflated layout: the caller builds the view,
 * calls createView, adds getRootView to its own layout, then passes the server data to
 * setSafeDataList, which either shows a start screen or starts checking at once. A check refills a
 * shared item list from the first data group and runs a progress timer for checkDurationMs. It
 * then hands the items to the presenter, and showCheckSuccess renders the risk or safe result from
 * later data groups. The state field records that result and decides what the result button does:
 * 0 or 1 is safe and 2 is risk. A non-VIP risk result arms a countdown that clicks the button
 * itself, which, with WiFi on, submits a repair record and reruns the check with every item marked
 * safe. A broadcast receiver, registered in initViews and removed in release, swaps the WiFi and
 * no-WiFi layouts and can trigger a recheck, and each delayed task checks isActivityGone before
 * touching the views.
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.garrilix.common.bean.walk.WifiDetectBean;
import com.garrilix.common.event.GuideEnableEvent;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.walk.utils.AccessPoint;
import com.garrilix.walk.widget.XLinearLayoutManager;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

import unnamed.ConfigPrefs;
import unnamed.DensityUtils;
import unnamed.DelayedTask;
import unnamed.DetectListener;
import unnamed.DetectLifecycle;
import unnamed.DetectPresenter;
import unnamed.FeatureSwitch;
import unnamed.LogUtils;
import unnamed.ThreadUtils;
import unnamed.ToastUtil;
import unnamed.WifiDetectCallback;
import unnamed.WifiRepairStore;
import unnamed.WifiSafeChecker;
import unnamed.WifiSafeRequest;
import unnamed.WifiUtils;

/**
 * WiFi 安全检测视图。
 * <p>
 * 负责管理 WiFi 安全检测的完整流程：
 * <ul>
 *   <li>接收网络状态广播，实时感知 WiFi 连接/断开</li>
 *   <li>请求服务端 {@link com.garrilix.common.bean.walk.WiFiSafeBean} 数据</li>
 *   <li>通过进度文字展示检测进度</li>
 *   <li>根据检测结果渲染安全/风险状态界面</li>
 *   <li>风险状态下显示带倒计时的处理按钮</li>
 * </ul>
 */
public class WifiDetectView implements View.OnClickListener, WifiDetectCallback, DetectLifecycle {

    private String TAG = "WifiDetectView";
    /**
     * Rows shown in the list: detection items from the first data group, plus a banner at index 0
     * once a safe result is shown; the same list object is handed to every new adapter.
     */
    private List<Object> items;
    private MultiTypeAdapter adapter;
    private TextView titleTv, progressTv, checkResultView, checkTitleTv;
    private View wifiLayout, checkLayout, startLayout;
    private RecyclerView recyclerView;
    private TextView currNetworkTv;
    private LottieAnimationView checkAnimView, startAnimView;
    private Activity activity;
    /**
     * Length of the progress timer and of the delay before presenter.startDetect; it is chosen
     * once in initViews.
     */
    private int checkDurationMs;
    private WifiRepairStore wifiSafeStore;
    /**
     * 0 is the initial value and a safe result outside MainActivity/HomeActivity, 1 a safe result
     * inside them, and 2 a risk result; startCheck and onClick branch on it.
     */
    private int state;
    private DetectPresenter presenter;
    private RelativeLayout rootLayout;
    private RelativeLayout noWifiLayout;
    private FrameLayout checkTopLayout;
    private CountDownTimer progressTimer;
    /**
     * Number of 300 ms progress ticks so far, kept as a double so the percent in onTick is
     * computed in floating point.
     */
    private double progress;
    private List<WiFiSafeBean.SafeDataBean> safeDataList;
    private boolean hideBackIcon;
    private boolean notifyMain;
    private BannerAdInfo bannerAd;
    private WifiStateReceiver wifiStateReceiver;
    private DetectListener statusListener;
    /**
     * Set by triggerRecheck when it asks the presenter to reload, so later calls return early
     * until it is cleared.
     */
    private boolean needsRecheck;
    private CountDownTimer timeoutTimer;
    private boolean timeoutRunning;
    private boolean progressRunning;
    /**
     * Seconds shown on the risk button; set to 3 in showCheckSuccess and decremented on each
     * countdown tick.
     */
    private int countdownSeconds;
    /**
     * True from showCheckSuccess until the next startCheck; the receiver and triggerRecheck only
     * recheck after a result has been shown.
     */
    private boolean wifiLoaded;
    /**
     * Written only by the receiver on connect and disconnect.
     */
    private boolean wifiConnected;

    // Guard: skip callbacks when the activity is gone, finishing or destroyed
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    // WiFi 连接状态广播接收器
    public class WifiStateReceiver extends BroadcastReceiver {
        /**
         * Only network state change broadcasts are handled: DISCONNECTED and CONNECTED swap the
         * two layouts, and CONNECTING only logs the SSID.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;
            String action = intent.getAction();
            if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                return;
            }
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            LogUtils.i(TAG, "--网络状态--" + info.toString());

            if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                LogUtils.i(TAG, "wifi没连接上,已断开");
                noWifiLayout.setVisibility(View.VISIBLE);
                wifiLayout.setVisibility(View.GONE);
                wifiConnected = false;
            } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                LogUtils.i(TAG, WifiUtils.getSsid(context) + "：wifi连接上了");
                noWifiLayout.setVisibility(View.GONE);
                wifiLayout.setVisibility(View.VISIBLE);
                wifiConnected = true;
                // Without the store the repaired check below cannot run, so the layouts change but
                // no recheck starts.
                if (wifiSafeStore == null) return;
                // WiFi 重连后，如果是未修复的网络且已加载数据，则触发重新检测
                if (!wifiSafeStore.isRepaired(WifiUtils.getSsid(context)) && wifiLoaded) {
                    // resetRecheck clears needsRecheck first so an earlier load request does not
                    // block this one.
                    resetRecheck();
                }
            } else if (NetworkInfo.State.CONNECTING == info.getState()) {
                String ssid = WifiUtils.getWifiInfo(context).getSSID();
                LogUtils.i(TAG, ssid + "-->wifi正在连接");
            }
        }
    }

    /**
     * Only stores its arguments; the views and the receiver are created later by createView.
     * hideBackIcon hides the back arrow, and notifyMain makes the view post GuideEnableEvent when
     * WiFi is missing or a safe result appears.
     */
    public WifiDetectView(Activity activity, DetectPresenter presenter, DetectListener statusListener, boolean hideBackIcon, boolean notifyMain) {
        this.items = new ArrayList<>();
        this.state = 0; // 默认状态
        this.activity = activity;
        this.presenter = presenter;
        this.statusListener = statusListener;
        this.hideBackIcon = hideBackIcon;
        this.notifyMain = notifyMain;
    }

    private void registerWifiReceiver() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the activity; release unregisters it through the same activity.
        activity.registerReceiver(wifiStateReceiver, filter);
    }

    /** 生成指定范围内的随机数 [min, max) */
    private int randomInRange(int min, int max) {
        // Example: randomInRange(3000, 5000) adds a truncated fraction of 2000 to 3000, giving
        // 3000 to 4999; with min equal to max it returns min.
        return min + (int)(Math.random() * (max - min));
    }

    /**
     * 初始化 UI 组件。
     * 获取视图引用，设置点击监听器，初始化检测时长，注册 WiFi 广播。
     */
    private void initViews() {
        titleTv = rootLayout.findViewById(R.id.checkItemTv);
        wifiLayout = rootLayout.findViewById(R.id.wifiLay);
        noWifiLayout = rootLayout.findViewById(R.id.no_wifi_lay);
        ImageView backIcon = rootLayout.findViewById(R.id.back_iv);
        recyclerView = rootLayout.findViewById(R.id.recyclerView);
        currNetworkTv = rootLayout.findViewById(R.id.currentNetTv);
        startLayout = rootLayout.findViewById(R.id.startLay);
        checkLayout = rootLayout.findViewById(R.id.checkLay);
        TextView startBtn = rootLayout.findViewById(R.id.startCheckTv);
        checkAnimView = rootLayout.findViewById(R.id.checkAnimLav);
        startAnimView = rootLayout.findViewById(R.id.startAnimLav);
        progressTv = rootLayout.findViewById(R.id.checkProgressTv);
        checkTitleTv = rootLayout.findViewById(R.id.checkTv);
        checkResultView = rootLayout.findViewById(R.id.checkResultTv);
        checkTopLayout = rootLayout.findViewById(R.id.checkTopLay);
        checkResultView.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        recyclerView.setLayoutManager(new XLinearLayoutManager(activity));

        if (hideBackIcon) {
            backIcon.setVisibility(View.GONE);
        }

        // 计算检测时长：首次检测 3-5 秒，后续检测 6-9 秒
        ConfigPrefs prefs = ConfigPrefs.instance;
        // The flag is read only here, so the duration stays fixed for this instance even after the
        // start button clears the flag.
        boolean isFirstDetect = prefs.getBoolean("KEY_FIRST_DETECT", true);
        if (isFirstDetect) {
            checkDurationMs = randomInRange(3000, 5000);
        } else {
            checkDurationMs = randomInRange(6000, 9000);
        }

        // The first layout choice comes from a direct WiFi query; the receiver and
        // onNetworkStateChanged change it afterwards.
        if (WifiUtils.isWifiConnected(activity)) {
            noWifiLayout.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.VISIBLE);
        } else {
            noWifiLayout.setVisibility(View.VISIBLE);
            wifiLayout.setVisibility(View.GONE);
            if (notifyMain) {
                // A safe result later posts the same event with true.
                EventBus.getDefault().post(new GuideEnableEvent(false));
            }
        }
        // The checker gets this object as its callback, which is how onNetworkStateChanged can be
        // reached; release frees it.
        wifiChecker = new WifiSafeChecker(activity, this);
        registerWifiReceiver();
    }

    /**
     * Created in initViews and freed in release.
     */
    private WifiSafeChecker wifiChecker;

    private void loadSafeData() {
        // VIP users send no request at all.
        if (AppConfig.instance.isVip()) return;
        new WifiSafeRequest(this).request(DensityUtils.getValue("sid", activity), "8");
    }

    /** 开始播放检测动画 */
    private void startCheckAnim() {
        if (checkAnimView != null) {
            checkAnimView.setVisibility(View.VISIBLE);
            checkAnimView.setImageAssetsFolder("wifi_detect");
            checkAnimView.setAnimation("wifi_detect.json");
            checkAnimView.playAnimation();
        }
    }

    /**
     * Updates the percent every 300 ms for checkDurationMs; progressRunning stops a second call
     * from starting a parallel timer until onFinish or cancelProgressTimer clears it.
     */
    private void startProgressTimer() {
        if (progressRunning) return;
        // cancelProgressTimer also clears progressRunning, so the flag is set again only after it.
        cancelProgressTimer();
        progressRunning = true;
        progress = 0;
        progressTimer = new CountDownTimer(checkDurationMs, 300) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (progressTv != null) {
                    // progress counts ticks, so ticks times 300 over the duration is the elapsed
                    // share; with progress 5 and 4000 ms this is 1500 / 4000 * 100 = 37.5, shown
                    // as 37.
                    int percent = (int)(progress * 300 / checkDurationMs * 100);
                    progressTv.setText(Html.fromHtml(activity.getString(R.string.wifi_detect_check_progress, percent + "")));
                }
                progress++;
            }

            @Override
            public void onFinish() {
                if (progressTv != null) {
                    // The percent is computed before progress is incremented, so the ticks stay
                    // below the full share and onFinish sets 100 explicitly.
                    progressTv.setText(Html.fromHtml(activity.getString(R.string.wifi_detect_check_progress, "100")));
                }
                cancelProgressTimer();
            }
        };
        progressTimer.start();
    }

    /**
     * Called only from the delayed task in the safe branch of showCheckSuccess, and only does
     * anything when onBannerAdLoaded stored an ad.
     */
    private void insertBannerAd() {
        if (AppConfig.instance.isVip()) return;
        if (bannerAd != null) {
            // Index 0 puts the banner above the detection items, and notifyItemInserted updates
            // only that row.
            items.add(0, bannerAd);
            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyItemInserted(0);
            }
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    private void cancelProgressTimer() {
        // Cleared even when no timer exists, so startProgressTimer can always run after this.
        progressRunning = false;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Used after the whole list changes: a full notify rebinds every row, then the list returns to
     * the top.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * 触发重新检测。
     * 当 WiFi 重连且当前网络未修复时调用，重置检测标记后重新请求数据。
     */
    private void resetRecheck() {
        // Clearing needsRecheck first lets triggerRecheck request new data even if an earlier
        // request set the flag.
        if (isActivityGone()) return;
        needsRecheck = false;
        triggerRecheck();
    }

    /**
     * 开始 WiFi 安全检测。
     * 切换到检测中状态（显示动画），构建进度列表，
     * 启动倒计时，完成后展示结果。
     */
    private void startCheck() {
        LogUtils.d(TAG, "---loadWifiDetect---");
        // Cleared so a reconnect during the check does not start another recheck until a result is
        // shown.
        wifiLoaded = false;
        if (startLayout != null && checkLayout != null) {
            checkLayout.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.GONE);
        }
        if (checkResultView != null) {
            checkResultView.setVisibility(View.INVISIBLE);
        }
        startCheckAnim();

        // 清空并重置 RecyclerView
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        if (recyclerView != null) {
            recyclerView.removeAllViews();
        }
        if (progressTv != null) {
            progressTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            progressTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            progressTv.setText(Html.fromHtml(activity.getString(R.string.wifi_detect_check_progress, "0")));
        }
        // A fresh adapter is built for every check and bound to the cleared list.
        setupAdapter();

        // State 2 means this run follows a risk result, so both titles speak of a repair rather
        // than a check.
        String statusTitle = state == 2 ? "正在进行安全修复请稍后..." : "正在检测当前WiFi";
        if (checkTitleTv != null) {
            checkTitleTv.setText(statusTitle);
        }
        if (titleTv != null) {
            statusTitle = state == 2 ? "网络安全修复" : "网络安全检测";
            titleTv.setText(statusTitle);
        }

        // Without a first data group holding a list, the method stops here: the checking layout is
        // shown, but no timer or detection starts.
        if (safeDataList == null || safeDataList.isEmpty() || safeDataList.get(0) == null || safeDataList.get(0).getList() == null) return;
        if (wifiSafeStore == null) return;

        final List<WiFiSafeBean.SafeListBean> dataList = safeDataList.get(0).getList();
        String currSsid = WifiUtils.getSsid(activity);
        boolean isRepaired = wifiSafeStore.isRepaired(currSsid);

        for (WiFiSafeBean.SafeListBean item : dataList) {
            // randomInRange(1, 1) returns 1, so each item gets a load time of 1.
            item.setLoadTime(randomInRange(1, 1));
            // 已修复的网络或修复流程中，全部标记为安全
            if ((isRepaired || state == 2) && !item.isStatus()) {
                item.setStatus(true);
                item.setStatus_text("安全");
            }
        }

        // The server objects themselves are added, so the status changes made above are what the
        // item binder shows.
        items.addAll(dataList);
        refreshAdapter();

        // For a network already repaired, the listener gets onStatusChanged(false) 300 ms after
        // the list appears.
        if (isRepaired) {
            ThreadUtils.postDelayed(new DelayedTask() {
                @Override
                public void run() {
                    if (isActivityGone()) return;
                    if (statusListener != null) {
                        statusListener.onStatusChanged(false);
                    }
                }
            }, 300);
        }

        // Detection starts after checkDurationMs, the same length as the progress timer started
        // below, so the percent reaches 100 about when the presenter receives the items.
        ThreadUtils.postDelayed(new DelayedTask() {
            @Override
            public void run() {
                if (isActivityGone()) return;
                if (presenter != null) {
                    presenter.startDetect(dataList);
                }
            }
        }, checkDurationMs);
        startProgressTimer();
    }

    /**
     * 风险结果页处理按钮的倒计时。
     * 倒计时结束后恢复按钮文字、启用按钮并自动点击。
     */
    private void startButtonCountdown(final TextView timerBtn, final String btnText) {
        // timeoutRunning blocks a second countdown while one runs; cancelTimeout clears it again.
        if (timeoutRunning) return;
        cancelTimeout();
        timeoutRunning = true;
        // With countdownSeconds at 3 the timer lasts 3000 ms; each tick writes the current count
        // and then decrements it, so the label steps down from 3.
        timeoutTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerBtn.setText(btnText + "(" + countdownSeconds + ")");
                countdownSeconds--;
            }

            @Override
            public void onFinish() {
                // The flag is cleared, the plain text restored and the button enabled before
                // performClick, which runs onClick for checkResultTv with state 2 and so takes the
                // repair path.
                cancelTimeout();
                timerBtn.setText(btnText);
                timerBtn.setEnabled(true);
                timerBtn.performClick();
            }
        };
        timeoutTimer.start();
        // The listener is told as soon as the countdown starts, not when it ends.
        if (statusListener != null) {
            statusListener.onStatusChanged(false);
        }
    }

    /**
     * 初始化 RecyclerView 适配器。
     * 注册三种 ViewBinder：
     * <ul>
     *   <li>{@link WifiDetectBinder} — {@link WifiDetectBean}</li>
     *   <li>{@link WiFiDetectItemBinder} — 检测项</li>
     *   <li>{@link BannerAdViewBinder} — 广告横幅</li>
     * </ul>
     */
    private void setupAdapter() {
        adapter = new MultiTypeAdapter();
        adapter.register(WifiDetectBean.class, new WifiDetectBinder());
        adapter.register(WiFiSafeBean.SafeListBean.class, new WiFiDetectItemBinder());
        adapter.register(BannerAdInfo.class, new BannerAdViewBinder());
        if (recyclerView.getChildCount() > 0) {
            recyclerView.removeAllViews();
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示开始检测界面。
     * 显示当前 WiFi 名称并播放危险提示动画。
     */
    private void showDangerState() {
        if (currNetworkTv != null) {
            String ssid = WifiUtils.getSsid(activity);
            // A null SSID shows the unknown-network label; otherwise the name goes through
            // AccessPoint.formatSsid, and an empty result or one containing "unknown" falls back
            // to the same label.
            String currNetText = ssid == null ? "未知网络" : AccessPoint.formatSsid(WifiUtils.getSsid(activity));
            if (currNetText.isEmpty() || currNetText.contains("unknown")) {
                currNetText = "未知网络";
            }
            currNetworkTv.setText("当前连接WiFi网络：" + currNetText);
        }
        if (startLayout != null) {
            startLayout.setVisibility(View.VISIBLE);
        }
        if (checkLayout != null) {
            checkLayout.setVisibility(View.INVISIBLE);
        }
        if (startAnimView != null) {
            startAnimView.setVisibility(View.VISIBLE);
            startAnimView.setImageAssetsFolder("wifi_detect_danger");
            startAnimView.setAnimation("wifi_detect_danger.json");
            startAnimView.playAnimation();
        }
    }

    /** 安全停止定时器（带日志） */
    private void cancelTimeout() {
        LogUtils.i(TAG, "cancelTimerOut");
        // Called before each countdown, when it finishes, and from release; it clears
        // timeoutRunning even when no timer exists.
        timeoutRunning = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            if (activity != null) activity.onBackPressed();
            return;
        }
        if (id == R.id.startCheckTv) {
            // The check starts 300 ms later through scheduleCheck, and the first-detect flag is
            // cleared here, after initViews has already read it for this instance.
            scheduleCheck();
            ConfigPrefs prefs = ConfigPrefs.instance;
            boolean isFirstDetect = prefs.getBoolean("KEY_FIRST_DETECT", true);
            // Only presses after the first one notify the listener, one second later.
            if (isFirstDetect) {
                prefs.putBoolean("KEY_FIRST_DETECT", false);
            } else {
                ThreadUtils.postDelayed(new DelayedTask() {
                    @Override
                    public void run() {
                        if (isActivityGone()) return;
                        if (statusListener != null) {
                            statusListener.onStatusChanged(false);
                        }
                    }
                }, 1000);
            }
            return;
        }
        if (id == R.id.checkResultTv) {
            LogUtils.d(TAG, "checkResultTv Click");
            // State 0 is a safe result outside MainActivity/HomeActivity: the hosting screen is
            // closed and page events ask the main screens to switch pages.
            if (state == 0) {
                if (!(activity instanceof MainActivity) && !(activity instanceof HomeActivity) && activity != null) {
                    activity.finish();
                }
                EventBus.getDefault().post(new MainViewPageEvent(1));
                EventBus.getDefault().post(new HomeViewPageEvent(HomeViewPageEvent.HOME_VIDEO_PAGE));
            } else if (state == 1) {
                // State 1, a safe result on a main screen, reruns the check only when WiFi is on
                // and tells the listener 1.5 s later.
                if (WifiUtils.isWifiConnected(activity)) {
                    scheduleCheck();
                    ThreadUtils.postDelayed(new DelayedTask() {
                        @Override
                        public void run() {
                            if (isActivityGone()) return;
                            if (statusListener != null) {
                                statusListener.onStatusChanged(false);
                            }
                        }
                    }, 1500);
                } else {
                    ToastUtil.show("请开启WiFi后再进行检查！");
                }
            } else if (WifiUtils.isWifiConnected(activity) && wifiSafeStore != null) {
                wifiSafeStore.submit(new WiFiRepairBean(WifiUtils.getSsid(activity), System.currentTimeMillis(), 1));
                scheduleCheck();
            } else {
                ToastUtil.show("请开启WiFi后再进行检查！");
            }
        }
    }

    /**
     * 创建并初始化视图根布局。
     */
    public void createView(Bundle savedInstanceState) {
        // The store and rootLayout must exist before initViews, which looks up views in rootLayout
        // and registers the receiver whose CONNECTED branch reads the store.
        if (activity == null) return;
        ConfigPrefs.instance.putInt("KEY_TO_MAIN_ACTIVITY", 1);
        wifiSafeStore = new WifiRepairStore(activity);
        // Inflated with no parent, so the layout parameters come from the container the caller
        // adds getRootView to.
        rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.wifi_detect_view, null);
        loadSafeData();
        initViews();
    }

    /**
     * 刷新指定位置的列表项。
     */
    public void refreshItem(int position) {
        // Refreshes one row in place, for changes that do not alter the number of items.
        if (isActivityGone()) return;
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * 释放资源。
     * 释放安全检测器，注销广播接收器，取消按钮倒计时。
     */
    public void release() {
        // Tasks posted earlier may still run after this; each checks isActivityGone before
        // touching the views.
        if (wifiChecker != null) {
            wifiChecker.release();
        }
        if (activity != null && wifiStateReceiver != null) {
            // The receiver exists only after initViews, so without createView this step is
            // skipped.
            activity.unregisterReceiver(wifiStateReceiver);
        }
        cancelTimeout();
    }

    /**
     * 延迟 300ms 后开始 WiFi 检测。
     */
    public void scheduleCheck() {
        ThreadUtils.postDelayed(new DelayedTask() {
            @Override
            public void run() {
                // Checked when the task runs, 300 ms after it was posted, because the activity may
                // have closed meanwhile.
                if (isActivityGone()) return;
                startCheck();
            }
        }, 300);
    }

    /** 获取根布局视图（供外部 Activity 添加到容器） */
    public View getRootView() {
        return rootLayout;
    }

    /**
     * 检测完成成功回调。
     * 展示安全/风险状态界面。
     *
     * <p>riskItemCount > 0 时展示风险状态（state=2），否则展示安全状态；
     * 安全状态下上一次为修复流程（state==2）时使用第三组数据，否则使用第四组数据。
     *
     * @param riskItemCount 风险项数量
     */
    public void showCheckSuccess(int riskItemCount) {
        LogUtils.d(TAG, "---loadWifiDetectSuccess---");
        // Returns before changing anything when setSafeDataList has not stored a list.
        if (isActivityGone() || safeDataList == null) return;

        // Marks a finished result, which allows rechecks from the receiver and from
        // triggerRecheck.
        wifiLoaded = true;
        if (startLayout != null && checkLayout != null) {
            startLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.VISIBLE);
        }
        if (checkAnimView != null) {
            checkAnimView.cancelAnimation();
            checkAnimView.setVisibility(View.INVISIBLE);
        }

        // The result rendering and the state change sit under this null check, so without
        // checkTopLayout only the layouts, the adapter refresh and the tips event happen.
        if (checkTopLayout != null) {
            WiFiSafeBean.SafeDataBean resultData = null;
            if (riskItemCount > 0) {
                // Index 1 holds the risk texts; with fewer groups the default title and button
                // text are used.
                if (safeDataList.size() > 1) {
                    resultData = safeDataList.get(1);
                }
                state = 2;
                String msg = "当前WiFi状态存在安全风险";
                if (resultData != null && !TextUtils.isEmpty(resultData.getTitle())) {
                    msg = resultData.getTitle();
                }
                if (checkTitleTv != null) {
                    checkTitleTv.setText(msg);
                }
                if (progressTv != null) {
                    progressTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    progressTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.wifi_safe_icon_unsafe, 0, 0, 0);
                    progressTv.setText("有风险");
                }
                checkTopLayout.setBackgroundColor(Color.parseColor("#FF5723"));
                if (checkResultView != null) {
                    // Reset to 3 for every risk result before the button label is built.
                    countdownSeconds = 3;
                    checkResultView.setVisibility(View.VISIBLE);
                    checkResultView.setTextColor(Color.WHITE);
                    String btnText = resultData == null || TextUtils.isEmpty(resultData.getBtn_text()) ? "立即优化" : resultData.getBtn_text();
                    // Non-VIP users get a disabled button that counts down and then clicks itself;
                    // VIP users see the plain label with no countdown.
                    if (!AppConfig.instance.isVip()) {
                        checkResultView.setEnabled(false);
                        checkResultView.setText(btnText + "(" + countdownSeconds + ")");
                        startButtonCountdown(checkResultView, btnText);
                    } else {
                        checkResultView.setText(btnText);
                    }
                }
            } else {
                // state still holds the previous run's value here: 2 means this safe result
                // follows a repair and uses group 2, otherwise group 3 is used, and with only
                // three groups a plain safe result keeps the default texts.
                if (state == 2) {
                    if (safeDataList.size() > 2) {
                        resultData = safeDataList.get(2);
                    }
                } else if (safeDataList.size() > 3) {
                    resultData = safeDataList.get(3);
                }
                // The state set here decides the next click: leave to the main pages, or run the
                // check again.
                if ((activity instanceof MainActivity) || (activity instanceof HomeActivity)) {
                    state = 1;
                } else {
                    state = 0;
                }
                String msg = "网络安全";
                if (resultData != null && !TextUtils.isEmpty(resultData.getTitle())) {
                    msg = resultData.getTitle();
                }
                if (checkTitleTv != null) {
                    checkTitleTv.setText(msg);
                }
                if (progressTv != null) {
                    progressTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    progressTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.wifi_safe_icon_safe, 0, 0, 0);
                    progressTv.setText("网络安全");
                }
                checkTopLayout.setBackgroundResource(R.drawable.bg_shape_478aff);
                if (checkResultView != null) {
                    checkResultView.setVisibility(View.VISIBLE);
                    checkResultView.setBackgroundResource(R.drawable.bg_shape_main_color_radius_30);
                    checkResultView.setTextColor(activity.getColor(R.color.white));
                    // State 0 labels the button for going online now, and state 1 for optimising
                    // again.
                    checkResultView.setText(state == 0 ? "立即上网" : "重新优化");
                }
                // 安全状态下延迟插入 Banner 广告
                ThreadUtils.postDelayed(new DelayedTask() {
                    @Override
                    public void run() {
                        if (isActivityGone()) return;
                        insertBannerAd();
                        if (notifyMain) {
                            EventBus.getDefault().post(new GuideEnableEvent(true));
                        }
                    }
                }, 500);
            }
        }
        // Runs for both outcomes, so the list rebinds and returns to the top after the result.
        refreshAdapter();
        postTipsFinishEvent();
    }

    /** 请求失败回调，仅记录日志 */
    @Override
    public void onFail(int errCode, String errMsg) {
        LogUtils.i(TAG, "errCode = " + errCode + " errMsg = " + errMsg);
    }

    @Override
    public void onBannerAdLoaded(List<BannerAdInfo> list) {
        if (isActivityGone()) return;
        // Banner is only inserted after security check completes in showCheckSuccess
        bannerAd = list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void onNetworkStateChanged(int state) {
        if (noWifiLayout == null || wifiLayout == null) return;
        // The parameter shadows the state field, and only the layouts change. STATE_WIFI shows the
        // WiFi layout, STATE_NO_WIFI the no-WiFi layout, and other values leave both as they are.
        if (state == WifiSafeChecker.STATE_WIFI) {
            noWifiLayout.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.VISIBLE);
        } else if (state == WifiSafeChecker.STATE_NO_WIFI) {
            noWifiLayout.setVisibility(View.VISIBLE);
            wifiLayout.setVisibility(View.GONE);
        }
    }

    public void postTipsFinishEvent() {
        // Posted at the end of every showCheckSuccess that gets past its first guard.
        EventBus.getDefault().post(new EventTipsFinish());
    }

    /**
     * A set needsRecheck flag is cleared only after a result for a network that is not repaired;
     * otherwise a set flag, or WiFi being off, ends the call. Example: with the flag false and
     * WiFi on, the flag becomes true and loadData runs, and a second call before any result
     * returns at once.
     */
    public void triggerRecheck() {
        if (needsRecheck && !wifiSafeStore.isRepaired(WifiUtils.getSsid(activity)) && wifiLoaded) {
            needsRecheck = false;
        }
        if (needsRecheck || !WifiUtils.isWifiConnected(activity)) {
            return;
        }
        needsRecheck = true;
        if (presenter != null) {
            presenter.loadData();
        }
    }

    public void setSafeDataList(List<WiFiSafeBean.SafeDataBean> list) {
        // Stored before the branch so startCheck and showCheckSuccess read the new groups; a null
        // list only clears the stored one and shows nothing.
        safeDataList = list;
        if (list == null) {
            return;
        }
        // 功能开关开启或会员时显示开始检测界面，否则直接开始检测
        if (FeatureSwitch.isEnabled() || AppConfig.instance.isVip()) {
            showDangerState();
        } else {
            startCheck();
        }
    }
}
