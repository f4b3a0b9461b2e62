/*
 * Hosts the charging-reward home page: HomePresenter supplies the content view, home data and gold
 * results, and this fragment turns those results and incoming EventBus events into dialogs, ads
 * and screen changes. Gold dialogs pass through a FIFO queue that holds them back while instance
 * state is saved and shows the next one on onResume or when the current one is dismissed. Charge
 * gold is requested when the view is created, and onSuccess asks again every 1.5 s for as long as
 * the results still carry a reward. A popup chain begins at showSignInPopup and continues through
 * showNextPopup in a fixed order: the one-time charge reward hint, an interstitial ad, then the
 * withdraw guide. The sign-in, withdraw-success, calendar-reminder and verification callbacks each
 * route back into showNextPopup when their step ends.
 */
package com.garrilix.walk.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter;
import com.garrilix.ad.msdk.presenter.InterstitialAdPresenter;
import com.garrilix.ad.msdk.presenter.PreloadAdPresenter;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.GoldBean;
import com.garrilix.common.bean.SignInDataHomeBean;
import com.garrilix.common.bean.tx.WechatBean;
import com.garrilix.common.bean.walk.BindWXEvent;
import com.garrilix.common.bean.walk.EventBattery;
import com.garrilix.common.bean.walk.EventTaskClick;
import com.garrilix.common.bean.walk.FlowExchangeBean;
import com.garrilix.common.bean.walk.HelpEvent;
import com.garrilix.common.bean.walk.HomeMainUserDataBean;
import com.garrilix.common.bean.walk.HomeRewardVideoTaskEvent;
import com.garrilix.common.bean.walk.MainHeaderTaskBean;
import com.garrilix.common.bean.walk.RefreshHomeEvent;
import com.garrilix.common.bean.walk.RewardVideoBean;
import com.garrilix.common.bean.walk.ShowCountDownDialogEvent;
import com.garrilix.common.bean.walk.UserVerityEvent;
import com.garrilix.common.bean.walk.WithdrawResult;
import com.garrilix.common.event.BatteryRequestEvent;
import com.garrilix.common.event.ContinueEvent;
import com.garrilix.common.event.ContinueStateEvent;
import com.garrilix.common.event.EventType;
import com.garrilix.walk.auth.TxSignInHelper;
import com.garrilix.walk.auth.activity.MessageAuthActivity;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.dialog.BaseDialogFragment;
import com.garrilix.walk.dialog.ChargeRewardHintDialog;
import com.garrilix.walk.dialog.CountDownDialogFragment;
import com.garrilix.walk.dialog.DialogAskPermission;
import com.garrilix.walk.dialog.GoldDialogFragment;
import com.garrilix.walk.dialog.HelpDialogFragment;
import com.garrilix.walk.dialog.HomeRtaWithdrawDialog;
import com.garrilix.walk.dialog.NewerSignInDialog;
import com.garrilix.walk.dialog.RedBatteryDialogFragment;
import com.garrilix.walk.dialog.RedPackAnswerDialogFragment;
import com.garrilix.walk.dialog.ShowGoldDialogFragment;
import com.garrilix.walk.dialog.TxGuideDialogFragment;
import com.garrilix.walk.dialog.TxNotifyReDialog;
import com.garrilix.walk.dialog.WithdrawSuccessDialog;
import com.garrilix.walk.home.activity.AtmWithDrawActivity;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.walk.home.activity.InnerSplashActivity;
import com.garrilix.walk.home.model.FloatingHbModel;
import com.garrilix.walk.home.model.HomeRewardVideoModel;
import com.garrilix.walk.utils.ActivityUtils;
import com.garrilix.walk.utils.PermissionUtils;
import com.garrilix.walk.utils.calendarutil.SignRemindCalendarUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppStartupChecker;
import unnamed.AppStatsReporter;
import unnamed.ConfigPrefs;
import unnamed.CountDownListener;
import unnamed.DataCallback;
import unnamed.DelayedTask;
import unnamed.DialogResultCallback;
import unnamed.EventTracker;
import unnamed.GoldCallback;
import unnamed.HomePresenter;
import unnamed.HomeView;
import unnamed.InterstitialAdListener;
import unnamed.LogUtils;
import unnamed.MoneyUtils;
import unnamed.OnDialogDismissListener;
import unnamed.PopupGuard;
import unnamed.ResultCallback;
import unnamed.RewardAdHelper;
import unnamed.SplashAdLoader;
import unnamed.ThreadUtils;
import unnamed.ToastUtil;
import unnamed.TxGuideListener;
import unnamed.UserSession;
import unnamed.WechatBindCallback;
import unnamed.WechatBindPresenter;

/**
 * 充电换电
 */
public class BatteryChangeFragment extends BaseFragment implements
        CountDownListener<Long>,
        HomeView,
        GoldCallback,
        WechatBindCallback {
    /**
     * Used as the log tag and also as the child fragment manager tag for queued gold dialogs and
     * the red pack answer dialog.
     */
    private String TAG = "BatteryChangeFragment";

    /**
     * The inflated layout; onCreateView returns the fragment_root view found inside it.
     */
    private View rootView;
    /**
     * Captured in onCreateView and null before that, which is why nearly every dialog path first
     * checks it for null, finishing or destroyed.
     */
    private Activity hostActivity;

    /**
     * Created lazily by startSignIn, so onUserVerityEvent and the phone-state callbacks reach it
     * only after a sign-in has started from this fragment.
     */
    private TxSignInHelper txSignInHelper;

    /**
     * Created lazily by the withdraw-success flow; onCalendarPermissions retries the reminder only
     * when it already exists.
     */
    private SignRemindCalendarUtil signRemindUtil;

    // 是否处于activity保存状态 1.在onResume中赋值false 2.在onSaveInstanceState赋值为true
    private boolean isOnSaveStatus;

    // 是否展示过插屏广告：后续再显示提现引导时，直接显示提现引导
    private boolean chapingShown;

    /**
     * Set by showSignInPopup only when today has not been signed yet, and handed to
     * NewerSignInDialog.
     */
    private SignInDataHomeBean signInData;

    /**
     * Built on the first sign-in popup and reused afterwards; later popups do not pass it the
     * current signInData again.
     */
    private NewerSignInDialog newerSignInDialog;
    /**
     * Created once; showCountDown shows it again only when it is not already on screen.
     */
    private CountDownDialogFragment countDownDialog;
    /**
     * Registered in onCreateView, before the fragment starts; results go to onCalendarPermissions.
     * Both the sign-in dialog and the reminder flows launch it.
     */
    private ActivityResultLauncher<String[]> calendarPermissionLauncher;
    /**
     * Returns from the usage-access settings screen; the result code is ignored and the permission
     * is checked again before pending callables run.
     */
    private ActivityResultLauncher<Intent> usageAccessLauncher;
    /**
     * Opens the withdraw page from the withdraw-success flow; any result continues the popup
     * chain.
     */
    private ActivityResultLauncher<Intent> withdrawLauncher;
    /**
     * Asks for READ_PHONE_STATE during sign-in; the answer leads to submitting the sign-in.
     */
    private ActivityResultLauncher<String> phoneStateLauncher;
    /**
     * Opens phone number verification during sign-in; the result goes to onVerifyResult.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Shared interstitial presenter from getInstance. showNextPopup and showInsertAd each install
     * a new listener, replacing the previous one, and onDestroy clears it.
     */
    private InterstitialAdPresenter adHelper;
    /**
     * Reused across calls so only one red pack answer dialog instance exists per fragment.
     */
    private RedPackAnswerDialogFragment redPackDialog;

    /**
     * Created in onCreateView; lifecycle callbacks check it for null because they can run before
     * the view exists.
     */
    private HomePresenter homePresenter;
    /**
     * Container for the presenter's content view and the view returned to the fragment system.
     */
    private FrameLayout fragmentRoot;
    /**
     * Created on the first red battery request and reused; shown again only when not showing.
     */
    private RedBatteryDialogFragment redBatteryDialog;

    // 引导弹窗
    private TxGuideDialogFragment txGuideDialog;

    // 红包送等帮助弹窗
    private HelpDialogFragment helpDialog;

    /**
     * Starts the WeChat bind from the withdraw guide and reports back through onBindWechatSuccess
     * and onBindWechatFail.
     */
    private WechatBindPresenter wechatBindHelper;

    // 浮动红包 模型
    private FloatingHbModel floatingHbModel;

    /**
     * The queued dialog currently on screen; while it is non-null, showDialogFifo only enqueues.
     * It is cleared by that dialog's dismiss listener, and by showGoldEventDialog before it
     * enqueues.
     */
    private BaseDialogFragment currentDialog = null;
    /**
     * Pending gold dialogs in arrival order; drained one at a time by showDialogFifo.
     */
    private Queue<BaseDialogFragment> dialogQueue = new LinkedList<>();

    /**
     * Work waiting for usage access; checkUsagePermission clears it before adding, so it holds at
     * most the latest request.
     */
    private List<Callable<Void>> pendingCallables = new ArrayList<>();

    /**
     * Copied from each charge-position gold event and passed to GoldDialogFragment. Once eventType
     * holds "index_videoInstall", later events no longer overwrite either field.
     */
    private String eventId;
    // 事件类型
    private String eventType;
    // 广告id
    private String pendingAdId;

    // 签到弹窗是否正在显示
    private boolean isSignPopupShowing = false;

    // 页面是否可见可操作
    private boolean isResumed = false;
    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static BatteryChangeFragment newInstance(){
        return new BatteryChangeFragment();
    }



    /**
     * Runs each time the page becomes visible. The presenter is notified first, then PopupGuard
     * can stop the rest. When it refuses, the method returns before isResumed is set or the
     * immersion bar is applied.
     */
    @Override
    public void onVisible() {
        LogUtils.d(TAG ,"onVisible");
        if (homePresenter != null) {
            homePresenter.onVisible();
        }
        LogUtils.e(TAG , "onVisible");
        if (!PopupGuard.canRefreshOnVisible()) {
            return;
        }
        // Posted before the delayed refresh so other subscribers hear about the visible battery
        // page at once.
        EventBus.getDefault().post(new BatteryRequestEvent(1, 0));
        // The delayed task checks isPageInvalid again because the page may have gone away during
        // the 800 ms wait.
        ThreadUtils.postDelayed(new DelayedTask() {
            @Override
            public void run() {
                if (isPageInvalid()) {
                    return;
                }
                requestHomeData();
                PreloadAdPresenter.getInstance(hostActivity).preload();
            }
        }, 800);
        initImmersionBar();
        isResumed = true;
    }

    /**
     * Mirrors onVisible; clearing isResumed keeps the charge-limit toast in onSuccess from
     * appearing while the page is hidden.
     */
    @Override
    public void onInvisible() {
        LogUtils.d(TAG ,"onInvisible");
        if (homePresenter != null ) {
            homePresenter.onInvisible();
        }
        isResumed = false;
    }

    /**
     * Order matters here: hostActivity is needed by every launcher callback and by the presenter,
     * and all launchers are registered here so they exist before the fragment is started. The
     * charge gold request at the end starts the polling loop that onSuccess keeps running.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        hostActivity = getActivity();
        // Opened from openUsageSettings; whatever the settings screen returns, only a confirmed
        // usage-stats permission runs the waiting work.
        usageAccessLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (PermissionUtils.hasUsageStatsPermission(hostActivity)) {
                            runPendingCallables();
                        }
                    }
                });
        rootView = inflater.inflate(com.garrilix.walk.R.layout.home_main_fragment, container, false);
        // Clears the inflated layout's background.
        rootView.setBackgroundResource(0);
        fragmentRoot = rootView.findViewById(com.garrilix.walk.R.id.fragment_root);
        homePresenter = new HomePresenter(hostActivity, this, this);
        wechatBindHelper = new WechatBindPresenter(hostActivity, this);
        homePresenter.setListener(this);
        // The saved bundle reaches the presenter before getContentView is called.
        homePresenter.restoreState(savedInstanceState);
        View dataView = homePresenter.getContentView();
        // When the presenter has no content view, fragmentRoot stays empty but is still returned.
        if (dataView != null) {
            fragmentRoot.addView(dataView);
        }

        // Fetched once per view creation; the same shared instance is used by both interstitial
        // paths below.
        adHelper = InterstitialAdPresenter.getInstance(hostActivity);
        // 读取手机状态权限回调
        phoneStateLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean isGranted) {
                        onPermissionResult(isGranted);
                    }
                });

        // 设置日历权限回调
        calendarPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> onCalendarPermissions(permissions)
        );

        withdrawLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onWithdrawResult(result)
        );


        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onVerifyResult(result)
        );

        LogUtils.d("调用充电333" , "");
        // onSuccess repeats this same request every 1.5 s for as long as the TYPE_CHARGE_GOLD
        // result still carries a reward.
        homePresenter.requestChargeGold();

        return fragmentRoot;
    }

    /**
     * Restored state means the fragment is live again, so queued dialogs may commit transactions.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        isOnSaveStatus = false;
    }

    /**
     * isOnSaveStatus must be cleared before showDialogFifo(null); otherwise dialogs queued while
     * state was saved would stay in the queue.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (homePresenter != null) {
            homePresenter.onResume();
        }
        // 重置当前Activity状态，恢复弹窗调用
        isOnSaveStatus = false;
        // 尝试FIFO显示弹窗
        showDialogFifo(null);
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (homePresenter != null) {
            homePresenter.onPause();
        }
        isResumed = false;
    }

    /**
     * From here until onViewStateRestored or onResume, showDialogFifo only enqueues and
     * isInvalidState reports true.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        isOnSaveStatus = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Registration lives from onCreate to onDestroy, so events can arrive while no view or
     * hostActivity exists; the subscribers guard for that.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        pageName = "充电界面";

    }

    /**
     * The shared interstitial presenter outlives this fragment, so its listener is cleared to stop
     * ad callbacks from reaching a destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (homePresenter != null) {
            homePresenter.onDestroy();
        }
        if (adHelper != null) {
            adHelper.setAdListener(null);
        }
    }

    /**
     * Request code 10033 is the one onBindWechatSuccess uses for the withdraw page; its return
     * ends the guide step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10033) {
            onGuideFinished();
        }
    }

    /**
     * Video requests go to the presenter by position, red or battery; any other position with
     * isShowVideo set does nothing. Requests that are not video show the red battery dialog.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryEvent(EventBattery event) {
        if (event == null) {
            return;
        }
        if (event.isShowVideo()) {
            if (EventBattery.POSITION_RED == event.getPosition()) {
                if (homePresenter != null) {
                    homePresenter.playRedVideo(event.getTaskId());
                }
            } else if (EventBattery.POSITION_BATTERY == event.getPosition()) {
                if (homePresenter != null) {
                    homePresenter.playBatteryVideo();
                }
            }
        } else {
            showRedBattery(event.getTaskId(), event.getPosition());
        }

    }

    /**
     * Only bind codes tagged with the charge position are handled; showTxGuide starts the bind
     * with that same string, so codes from binds started elsewhere are ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindWXEvent(BindWXEvent event) {
        if (!isPageInvalid() && wechatBindHelper != null && event != null && !TextUtils.isEmpty(event.getCode())
                && TextUtils.equals(event.getPosition(), "" + EventType.POSITION_CHARGE)) {
            wechatBindHelper.bindWechat(event.getCode());
        }
    }

    /**
     * Power reward continuations ask the presenter for the reward, and red pack continuations
     * fetch a floating red pack; any other position is ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(ContinueEvent event) {
        if (event == null) {
            return;
        }
        if (event.getPosition() == EventType.POSITION_POWER_REWARD) {
            LogUtils.d("调用充电222" , "");
            homePresenter.requestPowerReward();
        } else if (event.getPosition() == EventType.POSITION_RED_PACK) {
            // 请求浮动红包
            requestFloatingHb();
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(ContinueStateEvent event) {
    }

    /**
     * Two click types are handled. "yjsd" opens phone boost behind the usage-access check, and
     * "power_reward_btn" runs the charge reward flow.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTaskClick(EventTaskClick click) {
        if (!isPageAvailable() || click == null) {
            return;
        }
        String type = click.getType();
        // Without usage access, the callable waits until the user has granted it from the
        // ask-permission dialog.
        if ("yjsd".equals(type)) {
            try {
                // checkUsagePermission can throw whatever the callable throws; it is caught here
                // and only printed.
                checkUsagePermission(() -> openPhoneBoost());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("power_reward_btn".equals(type)) {
            if (!PopupGuard.canClickPowerReward()) {
                return;
            }
            // When charge reward is open, config picks between a rewarded video first and a direct
            // reward request. When it is closed, the hint is shown with no follow-up action.
            if (HomePresenter.isChargeRewardOpen) {
                if (SplashAdLoader.appConfig.isCd_reward_ad()) {
                    showVideoAd(EventType.POSITION_POWER_REWARD);
                } else {
                    LogUtils.d("调用充电111", "");
                    homePresenter.requestPowerReward();
                }
            } else {
                showChargeRewardHint(null);
            }
        }
    }

    /**
     * 刷新首页界面数据
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHomeEvent(RefreshHomeEvent event) {
        if (event == null) {
            return;
        }
        // Only refresh events for the main home position are honoured, and only while
        // isFragmentVisible is true; others are logged and dropped.
        LogUtils.i(TAG, "RefreshHomeEvent isVisible = " + isFragmentVisible);
        if (event.isRefresh()) {
            if (event.getPosition() == RefreshHomeEvent.POSITION_HOME_MAIN) {
                if (isFragmentVisible) {
                    requestHomeData();
                    LogUtils.i(TAG, "RefreshHomeEvent");
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeRewardVideoTaskEvent(HomeRewardVideoTaskEvent event) {
        if (event == null) {
            return;
        }
        if (event.getPosition() == HomeRewardVideoTaskEvent.POSITION_FLOW_REWARD_TASK) { //首页奖励弹窗
            if (TextUtils.isEmpty(event.getTask())) {
                LogUtils.i(TAG, "Task rule id is null ");
                return;
            }
            // A new model is built for each event. Its success callback refreshes home data so the
            // claimed state shows up.
            HomeRewardVideoModel rewardVideoModel = new HomeRewardVideoModel(new DataCallback<RewardVideoBean>() {
                @Override
                public void onLoadDataSuccess(RewardVideoBean data, int requestType) {
                    LogUtils.i(TAG, "HomeRewardVideoModel onLoadDataSuccess ");
                    requestHomeData();
                }

                @Override
                public void onLoadDataFail(String errMsg, int requestType) {
                    LogUtils.i(TAG, "HomeRewardVideoModel onLoadDataFail ");
                }
            });

            // Type 1 claims the task reward for the current user; type 2 only refreshes. Any other
            // type builds the model but sends nothing.
            if (hostActivity != null && event.getType() == 1) {
                rewardVideoModel.requestTaskReward(UserSession.getInstance().getUserId(), event.getTask());
            }

            if (event.getType() == 2) { //跳转之后的回调，领取状态需要刷新
                requestHomeData();
            }
            LogUtils.i(TAG, "onHomeRewardVideoTaskEvent ");
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCountDownDialogEvent(ShowCountDownDialogEvent event) {
        // While state is saved the event is dropped, not queued, because showing a dialog fragment
        // then would commit a transaction.
        if (event != null && event.isShow() && !isOnSaveStatus) {
            showCountDown(event.getResidueTime(), event.getType());
            LogUtils.i(TAG, "onShowCountDownDialogEvent");
        }
    }

    /**
     * The phone verification started in onSignResult uses the same POSITION_SIGN_VERIFY, so a
     * matching event completes that sign-in.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserVerityEvent(UserVerityEvent event) {
        if (isPageInvalid()) {
            return;
        }
        if (event != null && event.getPosition() == EventType.POSITION_SIGN_VERIFY) {
            if (txSignInHelper != null) {
                txSignInHelper.onVerifySuccess();
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onHelpEvent(HelpEvent event) {
        // isInvalidState also covers saved state, so help requests are dropped until the fragment
        // is live again.
        if (isInvalidState()) {
            return;
        }
        if (event.getType() == 2) { //红包送说明
            showHelpDialog();
        }
    }

    /**
     * Handles gold events for the two charge positions when isShowDialog is set. An "ad" event
     * plays the ad whose id came through onAdIdReceived, if one is pending, and shows the gold
     * dialog otherwise. onSuccess clears that id after showing a gold dialog.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoldEventEvent(EventType event) {
        if (event == null) {
            return;
        }
        if (event.isShowDialog()) {
            if (event.getPosition() == EventType.POSITION_CHARGE
                    || event.getPosition() == EventType.POSITION_CHARGE_TASK) {
                if (!"index_videoInstall".equals(eventType)) {
                    eventType = event.getType();
                    eventId = event.getEventId();
                }

                if ("ad".equals(event.getType())) {
                    if (!TextUtils.isEmpty(pendingAdId)) {
                        if (homePresenter != null) {
                            homePresenter.playAd(pendingAdId);
                        }
                    } else {
                        showGoldEventDialog(event.getType(), event.getTaskId(), event.getRatio());
                    }
                } else {
                    showGoldEventDialog(event.getType(), event.getTaskId(), event.getRatio());
                }
            }
        }
        LogUtils.i(TAG, "onGoldEventEvent Position = " + event.getPosition());
    }

    /**
     * Also called with null from the withdraw guide when WeChat is already bound; the argument is
     * not read. The withdraw page opens with from_guide set, and its return arrives in
     * onActivityResult under 10033.
     */
    @Override
    public void onBindWechatSuccess(WechatBean wechatBean) {
        if (isActivityGone()) {
            return;
        }
        if (hostActivity != null) {
            Intent intent = new Intent(hostActivity, AtmWithDrawActivity.class);
            intent.putExtra("from_guide", true);
            startActivityForResult(intent, 10033);
        }
    }

    /**
     * The message from the presenter is not shown; the user always sees the same fixed toast.
     */
    @Override
    public void onBindWechatFail(String message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtil.showError("绑定失败，请稍后再试！");
    }

    @Override
    public void onOrderCountDown(int second, String orderId) {

    }

    /**
     * hasCoupon is true only when jlsp_num is exactly 1. For example, a value of 2 or a null tip
     * both give false. A withdraw amount from the dialog continues in onWithdrawTip.
     */
    @Override
    public void onMainHeaderTask(@Nullable MainHeaderTaskBean tip) {
        boolean hasCoupon = tip != null && 1 == tip.getJlsp_num();
        HomeRtaWithdrawDialog.showDialog(hostActivity, hasCoupon, money -> onWithdrawTip(money), () -> null);
    }

    @Override
    public void onFail(String errMsg) {
        LogUtils.e(TAG, "errMsg = " + errMsg);
    }

    @Override
    public void onRedPackAnswer() {
        showRedPackAnswer();
    }

    /**
     * Start of the popup chain. Missing user data stops it with nothing shown. A disabled switch,
     * missing sign data, or today already signed skips straight to showNextPopup. Otherwise the
     * sign-in dialog opens if PopupGuard allows; if the guard refuses, nothing opens and the chain
     * does not continue from here.
     */
    @Override
    public void showSignInPopup() {
        if (hostActivity == null
                || hostActivity.isFinishing()
                || hostActivity.isDestroyed()
                || !isAdded()) {
            return;
        }
        HomeMainUserDataBean userData = getHomeUserData();
        if (userData == null) {
            return;
        }
        if (!userData.isSign_pop_switch() || userData.getSign_data() == null) {
            LogUtils.d("NewUserToAds ", "---已显示签到弹窗---");
            showNextPopup();
            return;
        }
        // 今天是否已签到
        boolean signedToday = false;
        List<SignInDataHomeBean.DailyGold> dailyGold = userData.getSign_data().getDaily_gold();
        if (dailyGold != null && !dailyGold.isEmpty()) {
            for (SignInDataHomeBean.DailyGold gold : dailyGold) {
                // Today counts as signed when the entry marked as today has a non-zero is_signed.
                // For example, a seven-day list whose today entry has is_signed 1 skips the popup.
                if (gold.is_today() && gold.is_signed() != 0) {
                    signedToday = true;
                    break;
                }
            }
        }
        if (signedToday) {
            LogUtils.d("NewUserToAds ", "---已签到---");
            showNextPopup();
            return;
        }
        signInData = userData.getSign_data();
        if (PopupGuard.canShowSignInDialog()) {
            // HomeActivity.dialogType records which kind of popup is up: 3 for sign-in here, 4 for
            // queued gold dialogs, and 0 once a queued dialog closes.
            HomeActivity.dialogType = 3;
            if (newerSignInDialog == null) {
                newerSignInDialog = new NewerSignInDialog(hostActivity, signInData, calendarPermissionLauncher,
                        gold -> onNewerSignGold(gold), () -> onNewerSignDismiss());
            }
            // asCustom applies the builder settings to newerSignInDialog itself, so the returned
            // view is not kept and the dialog is shown directly.
            new XPopup.Builder(hostActivity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .isDestroyOnDismiss(true)
                    .autoOpenSoftInput(false)
                    .moveUpToKeyboard(false)
                    .enableDrag(false)
                    .popupWidth(AppStatsReporter.getScreenWidth(hostActivity))
                    .asCustom(newerSignInDialog);
            newerSignInDialog.show();
            // Set only after showing; onCalendarPermissions reads it to tell whether a permission
            // request came from inside the sign-in dialog.
            isSignPopupShowing = true;
        }
    }

    /**
     * Public entry to the presenter's data request; requestHomeData always passes 2. It does
     * nothing before the view is created.
     */
    public void requestData(int type) {
        if (homePresenter == null) {
            return;
        }
        homePresenter.requestData(type);
    }
    /**
     * Kept until the next gold result; onGoldEventEvent plays this ad instead of showing a gold
     * dialog while it is non-empty.
     */
    @Override
    public void onAdIdReceived(String adId) {
        pendingAdId = adId;
    }

    /**
     * Receives ticks from countDownDialog, which gets this fragment as its listener in
     * showCountDown. Type 2 with time remaining is logged as an auto request and ignored.
     */
    @Override
    public void onCountDown(Long time, int type) {
        if (type == 2 && time > 0L) {
            LogUtils.i(TAG, "requestType REQUEST_AUTO");
            return;
        }
        if (!HomeActivity.isCountDownRunning) {
        }
    }

    /**
     * Only the request type TYPE_CHARGE_GOLD takes the charge polling branch. Every result then shows a
     * gold dialog.
     */
    @Override
    public void onSuccess(GoldBean data, String requestType) { //获取金币成功 后台回调
        if (isActivityGone()) {
            return;
        }
        // Worked case: remainingRewardCount 0, the phone charging, the previous chargeState "2",
        // and the page resumed give isPreCoinOpen true, so the limit toast can appear. A count of
        // -1, or a previous state already "1", gives false, so the toast fires only on the poll
        // where charging is first seen.
        if (HomePresenter.TYPE_CHARGE_GOLD.equals(requestType)) {
            //记录当前手机状态
            boolean isCharging = ActivityUtils.isCharging(hostActivity);
            boolean isPreCoinOpen = HomePresenter.remainingRewardCount <= 0 && HomePresenter.remainingRewardCount != -1
                    && isCharging && !"1".equals(homePresenter.chargeState);
            isPreCoinOpen = isPreCoinOpen && isResumed; //页面及可见

            //记录当前请求金币接口时手机状态
            if (isCharging) {
                homePresenter.chargeState = "1"; //已在充电
            } else {
                homePresenter.chargeState = "2"; //未在充电
            }

            // A result without a reward ends the polling: no new request is posted and no gold
            // dialog is shown.
            if (!data.isReward()) {
                if (isPreCoinOpen && !isInvalidState()) {
                    View toastView = ToastUtil.getCurrentView();
                    if (toastView == null || !toastView.isShown()) { //toast没有展示
                        ToastUtil.showLong("今日充电赚钱已达上限,请明日继续");
                    }
                }
                //刷新开关状态
                homePresenter.refreshSwitchState();
                return;
            }
            //1.5s后再次调用
            ThreadUtils.postDelayed(new DelayedTask() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }
                    LogUtils.d("调用充电444", "");
                    homePresenter.requestChargeGold();
                }
            }, 1500);
        }

        //刷新开关状态
        homePresenter.refreshSwitchState();
        showGoldDialog(data.getGold());
        pendingAdId = "";
        LogUtils.e(TAG, "msg = " + requestType + " gold = " + data.getGold());
    }

    /**
     * Queued with POSITION_HOME_OTHER, so closing this dialog does not advance the popup chain;
     * only sign-position gold dialogs do.
     */
    private void showGoldDialog(int gold) {
        if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed() || !isAdded() || isDetached() || !PopupGuard.canShowGoldDialog()) {
            return;
        }
        ShowGoldDialogFragment showGoldDialog = ShowGoldDialogFragment.newInstance();
        showGoldDialog.setGoldData(gold + "",
                RefreshHomeEvent.POSITION_HOME_OTHER,
                false,
                "充电赚弹窗");
        showDialogFifo(showGoldDialog);
    }

    /**
     * With isShowStatus true the dialog carries POSITION_HOME_SIGN, and its dismissal calls
     * showNextPopup. With false it behaves like a plain gold dialog.
     */
    @Override
    public void showSignGoldDialog(String gold, boolean isShowStatus) {
        if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed() || !isAdded() || isDetached() || !PopupGuard.canShowSignGoldDialog()) {
            return;
        }
        ShowGoldDialogFragment showGoldDialog = ShowGoldDialogFragment.newInstance();
        showGoldDialog.setGoldData(gold,
                isShowStatus ? RefreshHomeEvent.POSITION_HOME_SIGN : RefreshHomeEvent.POSITION_HOME_OTHER,
                false,
                "运动界面弹窗");
        showDialogFifo(showGoldDialog);
    }

    @Override
    public void openInnerSplash() {
        // KEY_TYPE 5 tells InnerSplashActivity which entry this is.
        Intent intent = new Intent(hostActivity, InnerSplashActivity.class);
        intent.putExtra(InnerSplashActivity.KEY_TYPE, 5);
        startActivity(intent);
    }

    @Override
    public void initImmersionBar() {
        // Called on every onVisible to set white status and navigation bars again, since another
        // page may have changed them.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .init();
    }

    /**
     * Charge gold pushed by the presenter goes through the same guarded, queued path as onSuccess.
     */
    @Override
    public void onChargeGold(int gold) {
        showGoldDialog(gold);
    }

    @Override
    public void onFlowExchangeSuccess(FlowExchangeBean data) { //流量兑换成功回调
        if (hostActivity != null && !hostActivity.isFinishing() && !hostActivity.isDestroyed() && !isAdded()) {
        }
    }

    //===========================================================================================
    public void showNextPopup() {
        // 页面已销毁
        if (isActivityGone() || adHelper == null) {
            // Each call picks the first step that still applies, and every step's completion calls
            // back in, so the chain moves forward one step at a time.
            return;
        }

        // 首次先显示充电奖励提示弹窗，关闭后再继续
        if (ConfigPrefs.INSTANCE.getBoolean("KEY_CHARGE_REWARD_HINT", true)) {
            // The hint flag defaults to true and showChargeRewardHint sets it to false before
            // showing, so the runnable's recursive call moves on to the ad step. If the hint's
            // guard refuses, the flag stays true and nothing runs the runnable.
            showChargeRewardHint(new Runnable() {
                @Override
                public void run() {
                    showNextPopup();
                }
            });
            return;
        }

        // 插屏广告已展示过且插屏开关关闭，直接显示提现引导
        if (!ConfigPrefs.INSTANCE.getBoolean("KEY_STEP_CHAPING_FIRST", true) && !SplashAdLoader.appConfig.isApp_cp_switch()) {
            // 显示提现引导
            showTxGuide();
            // The persistent first-ad flag turns false after an interstitial has been shown once;
            // after that, a disabled cp switch skips the ad for good.
            return;
        }
        // 展示过插屏广告，直接显示提现引导
        if (chapingShown) {
            // 显示提现引导
            showTxGuide();
            // chapingShown lasts only for this fragment instance, so a later pass through the
            // chain in the same session goes straight to the guide.
            return;
        }
        // 显示插屏广告
        LogUtils.d("NewUserToAds ", "---显示插屏广告---");
        // The listener is installed after showAd and replaces any listener left by showInsertAd.
        adHelper.showAd(hostActivity, 1001);
        adHelper.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClose() {
                // Close and failure both continue to the withdraw guide, so the chain moves on
                // whether or not the ad appeared.
                EventTracker.getInstance().track(AppConfig.app.getApplicationContext(), "count_show_cp");
                // 显示提现引导
                showTxGuide();
            }

            @Override
            public void onAdShow() {
                // 记录首次展示tag
                chapingShown = true;
                // The persistent flag lets the cp switch check above skip the ad on later
                // launches.
                ConfigPrefs.INSTANCE.putBoolean("KEY_STEP_CHAPING_FIRST", false);
            }

            @Override
            public void onAdFail() {
                // 显示提现引导
                showTxGuide();
            }
        });
    }

    // 按先进先出的顺序依次显示金币弹窗
    private void showDialogFifo(BaseDialogFragment dialog) {
        // A null argument only tries to show the next queued dialog; onResume and the dismiss
        // listener call it that way. For example, three gold results arriving while one dialog is
        // up leave three in the queue, and each dismissal shows the next.
        if (dialog != null) {
            dialogQueue.offer(dialog);
            LogUtils.d(TAG, "加入队列 size = " + dialogQueue.size());
        }
        LogUtils.d(TAG, "addDialogToFifoShow currentDialog = " + currentDialog + " isOnSaveStatus = " + isOnSaveStatus);
        // While state is saved (or the page is stopped), showing would commit a fragment
        // transaction. The dialog waits in the queue until onResume.
        if (currentDialog != null || isOnSaveStatus || isStateSaved()) {
            return;
        }
        // An empty queue yields null, which leaves the slot free again.
        currentDialog = dialogQueue.poll();
        LogUtils.d(TAG, "读取队列 size = " + dialogQueue.size());
        if (currentDialog == null) {
            return;
        }
        // Captured because currentDialog can be reset and reassigned by showGoldEventDialog before
        // this dialog is dismissed.
        final BaseDialogFragment shown = currentDialog;
        currentDialog.setDismissListener(new OnDialogDismissListener() {
            @Override
            public void onDismiss() {
                // A sign-position gold dialog advances the popup chain when it closes, whether or
                // not it still owns the slot.
                if (shown instanceof ShowGoldDialogFragment
                        && ((ShowGoldDialogFragment) shown).getPosition() == RefreshHomeEvent.POSITION_HOME_SIGN) {
                    showNextPopup();
                }
                // A dialog that a newer one replaced in the slot leaves the newer one's slot alone.
                if (currentDialog != null && currentDialog != shown) {
                    return;
                }
                // Only the slot owner resets dialogType and frees the slot before trying the next
                // queued dialog.
                HomeActivity.dialogType = 0;
                currentDialog = null;
                showDialogFifo(null);
                LogUtils.d(TAG, "关闭弹窗监听");
                Log.d("GoldDialogFragment", "关闭弹窗监听");
            }
        });
        // Only these two dialog types are shown here, and they are the only types that
        // showGoldDialog, showSignGoldDialog and showGoldEventDialog put in the queue.
        if (currentDialog instanceof GoldDialogFragment) {
            LogUtils.d(TAG, "显示GoldDialogFragment弹窗");
            HomeActivity.dialogType = 4;
            currentDialog.show(getChildFragmentManager(), TAG);
        } else if (currentDialog instanceof ShowGoldDialogFragment) {
            LogUtils.d(TAG, "显示ShowGoldDialogFragment弹窗");
            HomeActivity.dialogType = 4;
            currentDialog.show(getChildFragmentManager(), TAG);
        }
    }

    // 请求浮动红包
    private void requestFloatingHb() {
        // The model and its callback are created once; each red pack continuation only fires a new
        // request. Success is shown as an ordinary queued gold dialog.
        if (floatingHbModel == null) {
            floatingHbModel = new FloatingHbModel(new GoldCallback() {
                @Override
                public void onSuccess(GoldBean data, String requestType) {
                    if (isPageInvalid()) {
                        return;
                    }
                    showGoldDialog(data.getGold());
                }

                @Override
                public void onFail(String errMsg) {
                    if (isPageInvalid()) {
                        return;
                    }
                    LogUtils.e(TAG, "FloatingHbModel errMsg = " + errMsg);
                }
            });
        }
        floatingHbModel.request();
    }

    // 判断当前Activity是否已被销毁或不可用（包括onSaveInstanceState状态）
    private boolean isInvalidState() {
        // Differs from isActivityGone by also treating saved instance state as invalid.
        return isOnSaveStatus
                || hostActivity == null
                || hostActivity.isFinishing()
                || hostActivity.isDestroyed()
                || !isAdded()
                || isDetached();
    }

    // 判断是否显示提现引导弹窗
    private void showTxGuide() {
        // Skips to onGuideFinished when the day check says the guide was already shown today or
        // the user data lacks first_tx_switch. Otherwise the guide opens only if PopupGuard
        // allows; when it refuses, nothing further runs from here.
        if (hostActivity == null
                || hostActivity.isFinishing()
                || hostActivity.isDestroyed()
                || !isAdded()) {
            return;
        }
        // 今天已显示过提现引导弹窗
        if (AppStartupChecker.isShownToday(47)) {
            LogUtils.d("NewUserToAds ", "---今天已显示提现引导弹窗---");
            onGuideFinished();
            return;
        }

        HomeMainUserDataBean userData = getHomeUserData();
        if (userData == null || !userData.isFirst_tx_switch()) {
            LogUtils.d("NewUserToAds ", "---提现引导弹窗，已引导---");
            // 后续其他弹窗
            onGuideFinished();
            return;
        }
        // 是否允许显示提现引导弹窗
        if (PopupGuard.canShowTxGuide()) {
            if (txGuideDialog == null) {
                txGuideDialog = TxGuideDialogFragment.newInstance();
            }
            // 弹窗未在展示时才显示
            if (!txGuideDialog.isShowing()) {
                // 显示提现引导弹框
                LogUtils.d("NewUserToAds ", "---提现引导弹窗---");
                // Today's date is stored under KEY_STEP_TX_DIALOG just before the guide is shown.
                ConfigPrefs.INSTANCE.put("KEY_STEP_TX_DIALOG", AppStartupChecker.getToday());
                txGuideDialog.show(getChildFragmentManager(), "TxGuideDialog");
                EventTracker.getInstance().track(AppConfig.app.getApplicationContext(), "count_show_tx_yd");
            }
            // The listener is set on every allowed call, including when the guide was already
            // showing.
            txGuideDialog.setGuideListener(new TxGuideListener() {
                @Override
                public void onClose() {
                    // 后续其他弹窗
                    onGuideFinished();
                }

                @Override
                public void onBindClick() {
                    // 已绑定微信则直接进入提现页，否则发起微信绑定
                    if (SplashAdLoader.appConfig.getUserData() != null
                            && (SplashAdLoader.appConfig.getUserData().isBind_wx())) {
                        // An already bound user skips binding and goes straight to the withdraw
                        // page.
                        onBindWechatSuccess(null);
                        return;
                    }
                    if (wechatBindHelper != null) {
                        // The bind code returns as a BindWXEvent tagged with this position string,
                        // which onBindWXEvent requires.
                        wechatBindHelper.startBind("" + EventType.POSITION_CHARGE);
                    }
                }
            });
        }
    }

    /**
     * Runs every stored callable in order; one that throws is printed and does not stop the rest.
     * The list itself is left unchanged.
     */
    public void runPendingCallables() {
        for (Callable<Void> callable : pendingCallables) {
            try {
                callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 处理引导结束逻辑
    private void onGuideFinished() {

    }

    // 显示提现成功弹窗
    private void showWithdrawSuccess(String num, int calendarStatus, int type) {
        // Centred scale-in popup that can only be closed from inside; its width is the screen
        // width less 40 dp. The dialog's choice is routed to onWithdrawSuccessResult along with
        // the calendarStatus given here.
        PopupAnimation animation = PopupAnimation.ScaleAlphaFromCenter;
        BasePopupView popupView = new XPopup.Builder(hostActivity)
                .popupAnimation(animation)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(false)
                .moveUpToKeyboard(false)
                .enableDrag(false)
                .popupWidth(AppStatsReporter.getScreenWidth(hostActivity) - AppStatsReporter.dp2px(hostActivity, 40))
                .shadowBgColor(Color.parseColor("#bb000000"))
                .asCustom(new WithdrawSuccessDialog(hostActivity, num, calendarStatus, type,
                        params -> onWithdrawSuccessResult(calendarStatus, params)));
        popupView.show();
    }

    /**
     * calendarStatus is the one from showWithdrawSuccess. For new-user sign-in, 2 means day 7, 1
     * means a reminder already exists, 0 means neither. remind true starts adding the calendar
     * reminder.
     */
    private kotlin.Unit onWithdrawSuccessResult(int calendarStatus, Boolean remind) {

        // Choosing the reminder starts the calendar check; onCalendarChoice decides whether
        // permission is needed and then continues the chain.
        if (remind) {
            if (signRemindUtil == null) {
                signRemindUtil = new SignRemindCalendarUtil();
            }
            signRemindUtil.setCallBack(choice -> onCalendarChoice(choice));
            signRemindUtil.checkCalendarPermissions(hostActivity, true);
        } else {
            // The notify dialog appears at most once per install, because its flag is set before
            // showing, and only when no calendar reminder exists. Otherwise statuses 2 and 3 go to
            // the withdraw page and the rest go to showNextPopup. For example, a day-7 sign-in
            // (status 2) after the notify was already seen opens the withdraw page directly.
            if (!ConfigPrefs.INSTANCE.getBoolean("KEY_IS_SHOW_TX_NOTIFY", false)
                    && !SignRemindCalendarUtil.Companion.hasReminder(hostActivity)) {
                ConfigPrefs.INSTANCE.putBoolean("KEY_IS_SHOW_TX_NOTIFY", true);
                PopupAnimation animation = PopupAnimation.ScaleAlphaFromCenter;
                BasePopupView popupView = new XPopup.Builder(hostActivity)
                        .popupAnimation(animation)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .isDestroyOnDismiss(true)
                        .autoOpenSoftInput(false)
                        .moveUpToKeyboard(false)
                        .enableDrag(false)
                        .popupWidth(AppStatsReporter.getScreenWidth(hostActivity) - AppStatsReporter.dp2px(hostActivity, 40))
                        .asCustom(new TxNotifyReDialog(hostActivity, new DialogResultCallback<Integer, kotlin.Unit>() {

                            // Same handling as onCalendarChoice: 0 requests both calendar
                            // permissions, anything else confirms the reminder and continues the
                            // chain.
                            private kotlin.Unit onReminderChoice(Integer choice) {
                                if (choice == 0) {
                                    calendarPermissionLauncher.launch(new String[]{
                                            android.Manifest.permission.WRITE_CALENDAR,
                                            android.Manifest.permission.READ_CALENDAR});
                                } else {
                                    ToastUtil.show("已成功添加至日历");
                                    showNextPopup();
                                }
                                return null;
                            }

                            @Override
                            public kotlin.Unit invoke(Integer integer) {
                                if (integer == 0) { //确定
                                    // Statuses 2 and 3 go to the withdraw page, whose result
                                    // continues the chain through onWithdrawResult. Other statuses
                                    // continue the chain directly.
                                    if (calendarStatus == 2 || calendarStatus == 3) {
                                        Intent intent = new Intent(hostActivity, AtmWithDrawActivity.class);
                                        intent.putExtra("from_guide", true);
                                        withdrawLauncher.launch(intent);
                                    } else {
                                        showNextPopup();
                                    }
                                } else {
                                    // The other button sets up the reminder and reuses the
                                    // calendar helper, with this dialog's own choice handler.
                                    if (signRemindUtil == null) {
                                        signRemindUtil = new SignRemindCalendarUtil();
                                    }
                                    signRemindUtil.setCallBack(choice -> onReminderChoice(choice));
                                    signRemindUtil.checkCalendarPermissions(hostActivity, true);
                                }
                                return null;
                            }
                        }));
                popupView.show();
            } else {
                // Same withdraw-or-continue choice as the notify dialog's confirm button, made
                // without showing it.
                if (calendarStatus == 2 || calendarStatus == 3) {
                    Intent intent = new Intent(hostActivity, AtmWithDrawActivity.class);
                    intent.putExtra("from_guide", true);
                    withdrawLauncher.launch(intent);
                } else {
                    showNextPopup();
                }
            }
        }
        return null;
    }

    // 日历提醒设置结果：0 需申请日历权限，其它为已添加
    private kotlin.Unit onCalendarChoice(Integer choice) {
        // Requests both calendar permissions together; onCalendarPermissions then either retries
        // the reminder or continues the chain.
        if (choice == 0) {
            calendarPermissionLauncher.launch(new String[]{
                    android.Manifest.permission.WRITE_CALENDAR,
                    android.Manifest.permission.READ_CALENDAR});
        } else {
            ToastUtil.show("已成功添加至日历");
            showNextPopup();
        }
        return null;
    }

    // 提现页返回后继续后续弹窗
    private void onWithdrawResult(ActivityResult result) {
        // The result code is ignored; any return from the withdraw page continues the chain.
        showNextPopup();
    }

    // 提现引导确定回调
    private kotlin.Unit onWithdrawTipConfirm(Boolean remind) {
        // The remind flag is not used; the interstitial runs first and home data is refreshed
        // after it closes or fails. If the page is gone or adHelper is null, neither happens.
        showInsertAd(() -> {
            requestHomeData();
        });
        return null;
    }

    private boolean isActivityGone() {
        // Same checks as isInvalidState except saved state, so callers using this one still act
        // while instance state is saved.
        return hostActivity == null
                || hostActivity.isFinishing()
                || hostActivity.isDestroyed()
                || !isAdded() || isDetached();
    }

    //===========================================================================================

    private void requestHomeData() {
        // Type 2 is the request type this fragment uses for every home data refresh.
        requestData(2);
    }

    // 显示插屏广告，关闭或加载失败后执行回调
    private void showInsertAd(Runnable onFinish) {
        // onFinish runs after the ad closes or fails to load. On show, today's date and the
        // cleared first-ad flag are stored, which the showNextPopup ad step reads later.
        if (isActivityGone()) {
            return;
        }
        if (adHelper != null) {
            adHelper.showAd(hostActivity, 1001);
            adHelper.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdClose() {
                    EventTracker.getInstance().track(AppConfig.app, "count_show_cp");
                    onFinish.run();
                }

                @Override
                public void onAdShow() {
                    // 记录首次展示tag
                    ConfigPrefs.INSTANCE.put("KEY_STEP_CHAPING", AppStartupChecker.getToday());
                    ConfigPrefs.INSTANCE.putBoolean("KEY_STEP_CHAPING_FIRST", false);
                }

                @Override
                public void onAdFail() {
                    // 插屏广告加载失败
                    onFinish.run();
                }
            });
        }
    }

    // 设置日历权限结果回调
    private void onCalendarPermissions(Map<String, Boolean> result) {
        // Both calendar entries must be true, and an empty map counts as denied. For example,
        // WRITE true with READ false is treated as a failure: a toast, plus the next popup when
        // outside the sign-in dialog.
        boolean granted = !result.isEmpty()
                && result.get(android.Manifest.permission.WRITE_CALENDAR)
                && result.get(android.Manifest.permission.READ_CALENDAR);
        if (granted) {
            // isSignPopupShowing tells which flow asked: the sign-in dialog rechecks its own
            // reminder, while the withdraw flow retries through signRemindUtil when that helper
            // exists.
            if (isSignPopupShowing) {
                // 签到弹窗中授权，重新做设置提醒的判断
                if (newerSignInDialog != null) {
                    newerSignInDialog.recheckReminder();
                }
            } else {
                // 尝试添加提醒，添加完成后弹提醒
                if (signRemindUtil != null) {
                    signRemindUtil.checkCalendarPermissions(hostActivity, true);
                }
            }
        } else {
            ToastUtil.show("设置提醒失败！");

            // 当前弹窗流程处理
            if (!isSignPopupShowing) {
                showNextPopup();
            }
        }
    }

    // 显示金币事件弹窗
    private void showGoldEventDialog(String type, String id, String ratio) {
        // The slot is cleared before queueing, so the next queued dialog (this one if the queue
        // was empty) is shown at once, even while another is still on screen. The older dialog's
        // dismiss listener then sees it no longer owns the slot.
        if (hostActivity == null
                || hostActivity.isFinishing()
                || hostActivity.isDestroyed()
                || !isAdded()
                || !PopupGuard.canShowGoldEventDialog()) {
            return;
        }
        currentDialog = null;
        GoldDialogFragment dialog = GoldDialogFragment.newInstance();
        dialog.setEventData(type,
                eventId,
                EventType.POSITION_CHARGE,
                id,
                ratio,
                RefreshHomeEvent.POSITION_HOME_MAIN,
                "充电赚弹窗");

        showDialogFifo(dialog);
    }

    // 显示签到金币弹窗
    private kotlin.Unit onNewerSignGold(SignInDataHomeBean.DailyGold data) {
        // The sign-in dialog hands over the chosen day, so the showing flag is cleared before the
        // sign-in starts.
        isSignPopupShowing = false;
        startSignIn(data);
        return null;
    }

    // 签到弹窗关闭，继续后续弹窗
    private kotlin.Unit onNewerSignDismiss() {
        // Closing without signing moves straight on to the next popup.
        isSignPopupShowing = false;
        LogUtils.d("NewUserToAds ", "---签到弹窗关闭，显示插屏---");
        showNextPopup();
        return null;
    }

    // 发起签到
    private void startSignIn(SignInDataHomeBean.DailyGold data) {
        // A null day stops here with no further popup. The helper is reused, but its callback is
        // set again each time so results refer to this day.
        if (data == null) {
            return;
        }
        if (txSignInHelper == null) {
            txSignInHelper = new TxSignInHelper(hostActivity);
        }
        txSignInHelper.setSignCallback((type, obj) -> onSignResult(data, type, obj));
        txSignInHelper.sign(data);
    }

    // 处理新人签到结果
    private kotlin.Unit onSignResult(SignInDataHomeBean.DailyGold data, Integer type, Object obj) {
        // Result types: 1 with a WithdrawResult shows the withdraw-success dialog, 2 checks
        // phone-state permission, 3 opens phone verification, and anything else continues the
        // chain. For example, type 1 without a WithdrawResult falls through to the chain.
        if (type == 1 && obj instanceof WithdrawResult) {
            // calendarStatus is 2 on day 7; otherwise 1 if a reminder already exists and 0 if not.
            // For example, day 3 with a reminder gives 1.
            int calendarStatus = 0;
            if (data.getDay() != null && data.getDay() == 7) {
                calendarStatus = 2;
            } else {
                // 判断用户是否已设置日历提醒
                boolean isSetReminder = SignRemindCalendarUtil.Companion.hasReminder(hostActivity);
                if (isSetReminder) {
                    calendarStatus = 1;
                }
            }
            EventTracker.getInstance().track(AppConfig.app, "signpopup-withdraw-success");

            // 显示签到金币提现对话框
            String money = MoneyUtils.formatMoney(((WithdrawResult) obj).getMoney());
            // A txType of 2 becomes dialog type 0; every other txType becomes 1.
            showWithdrawSuccess(money, calendarStatus, ((WithdrawResult) obj).getTxType() == 2 ? 0 : 1);
        } else if (type == 2) {
            // 检测是否授权读取手机状态权限，进行后续逻辑判断
            checkPhoneStatePermission();
        } else if (type == 3) {
            // 跳转手机号认证
            if (!isPageInvalid()) {
                Intent intent = new Intent(hostActivity, MessageAuthActivity.class);
                // This position is the one onUserVerityEvent waits for to complete the sign-in.
                intent.putExtra("position", EventType.POSITION_SIGN_VERIFY);
                settingsLauncher.launch(intent);
            }
        } else {
            // 后续其他弹窗
            showNextPopup();
        }
        return null;
    }

    // 验证结果回调
    private void onVerifyResult(ActivityResult result) {
        // Only a failed verification continues the chain here; success is left to the verification
        // event path.
        if (result.getResultCode() != Activity.RESULT_OK) {
            ToastUtil.show("验证失败!");
            // 后续其他弹窗
            showNextPopup();
        }
    }

    // 检测是否授权读取手机状态权限，进行后续逻辑判断
    private void checkPhoneStatePermission() {
        // When the permission is already held the sign-in is submitted at once; otherwise the
        // launcher's answer leads to the same submit.
        if (ContextCompat.checkSelfPermission(hostActivity, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // 未授权，申请权限
            phoneStateLauncher.launch(android.Manifest.permission.READ_PHONE_STATE);
        } else {
            // 已授权，做签到提交验签
            if (txSignInHelper != null) {
                txSignInHelper.submitSign();
            }
        }
    }

    // 权限结果回调
    private void onPermissionResult(Boolean isGranted) {
        // 做签到提交验签
        if (txSignInHelper != null) {
            // isGranted is not checked, so the submit happens whether or not the user granted the
            // permission.
            txSignInHelper.submitSign();
        }
    }

    // 获取首页用户数据
    private HomeMainUserDataBean getHomeUserData() {
        // Returns null when the presenter, its model or the user data result is missing, and
        // callers treat null as "no popup".
        if (homePresenter == null
                || homePresenter.getHomeModel() == null
                || homePresenter.getHomeModel().getUserDataResult() == null) {
            return null;
        }
        return homePresenter.getHomeModel().getUserDataResult().getData();
    }


    //===========================================================================================

    // 处理提现引导确定回调
    private kotlin.Unit onWithdrawTip(String money) {
        // A non-empty amount opens the withdraw-success dialog with status 4 and type 0, whose
        // confirm goes to onWithdrawTipConfirm. An empty amount only refreshes the withdraw view.
        if (!TextUtils.isEmpty(money)) {
            WithdrawSuccessDialog.showDialog(hostActivity, money, 4, 0, remind -> onWithdrawTipConfirm(remind));
        } else {
            // 刷新提现视图
            requestHomeData();
        }
        return null;
    }

    // 显示视频广告
    private void showVideoAd(int position) {
        LogUtils.e(TAG, "--showVideoAd--调用激励视频");

        // The guard can refuse before the ad scene is changed or any presenter is touched.
        if (!PopupGuard.canShowVideoAd()) {
            return;
        }
        AppConfig.app.setAdScene(0);

        BestInterFullRewardAdPresenter adPresenter = BestInterFullRewardAdPresenter.Companion.getInstance(hostActivity);
        // A new helper is built for each ad, and the reward callback reports through it with the
        // same position and value used to build the ad params.
        RewardAdHelper rewardAdHelper = new RewardAdHelper(hostActivity);
        rewardAdHelper.init(position, "", "");
        adPresenter.showRewardAd(hostActivity, rewardAdHelper.buildAdParams(5000, position), new BestInterFullRewardAdPresenter.RewardAdListener() {
            @Override
            public void onAdShow(int adSource) {

            }

            @Override
            public void onReward(int adSource) {
                rewardAdHelper.reportReward(5000, position, "");
            }

            @Override
            public void onAdClose(int adSource) {

            }
        });
    }


    // 判断是否显示红包游戏答题弹窗
    private void showRedPackAnswer() {
        // The listener is set again on every allowed call, even when the dialog was already
        // showing; watching a video starts a rewarded ad for the red pack position.
        if (PopupGuard.canShowRedPackAnswer()) {
            if (redPackDialog == null) {
                redPackDialog = RedPackAnswerDialogFragment.newInstance();
            }
            if (!redPackDialog.isDialogShown()) {
                redPackDialog.show(getChildFragmentManager(), TAG);
            }
            redPackDialog.setAnswerListener(new RedPackAnswerDialogFragment.AnswerListener() {
                @Override
                public void onWatchVideo() {
                    showVideoAd(EventType.POSITION_RED_PACK);
                }

                @Override
                public void onClose() {

                }
            });
        }
    }

    // 显示红包电池弹窗
    private void showRedBattery(String taskId, int position) {
        // Shares the gold event dialog guard. A second request while the dialog is showing is
        // ignored, along with its task id and position.
        if (hostActivity == null
                || hostActivity.isFinishing()
                || hostActivity.isDestroyed()
                || !isAdded()
                || !PopupGuard.canShowGoldEventDialog()) {
            return;
        }
        if (redBatteryDialog == null) {
            redBatteryDialog = RedBatteryDialogFragment.newInstance();
            redBatteryDialog.showWithTask(getChildFragmentManager(), "RedBatteryDialogFragment", taskId, position);
        } else if (!redBatteryDialog.isShowing()) {
            redBatteryDialog.showWithTask(getChildFragmentManager(), "RedBatteryDialogFragment", taskId, position);
        }
    }

    // 显示倒计时弹窗
    private void showCountDown(long residueTime, String type) {
        // The listener is set on every allowed call, so ticks reach onCountDown even when the
        // dialog was already showing.
        if (hostActivity == null
                || hostActivity.isFinishing()
                || hostActivity.isDestroyed()
                || !isAdded()
                || !PopupGuard.canShowCountDownDialog()) {
            return;
        }
        if (countDownDialog == null) {
            countDownDialog = CountDownDialogFragment.newInstance();
            countDownDialog.showCountDown(getChildFragmentManager(), "CountDownFragment", residueTime, type);
        } else if (!countDownDialog.isDialogShown()) {
            countDownDialog.showCountDown(getChildFragmentManager(), "CountDownFragment", residueTime, type);
        }
        countDownDialog.setCountDownListener(this);
    }

    // 显示帮助说明弹窗
    private void showHelpDialog() {
        // One help dialog instance, shown again only when it is not already visible.
        if (hostActivity == null
                || hostActivity.isFinishing()
                || hostActivity.isDestroyed()
                || !isAdded()
                || !PopupGuard.canShowHelpDialog()) {
            return;
        }
        if (helpDialog == null) {
            helpDialog = HelpDialogFragment.newInstance();
            helpDialog.show(getChildFragmentManager(), "HelpDialog");
        } else if (!helpDialog.isDialogShown()) {
            helpDialog.show(getChildFragmentManager(), "HelpDialog");
        }
    }

    /**
     * Runs the callable at once when usage access is granted. Otherwise it keeps the callable for
     * runPendingCallables and shows the ask dialog, which leads to openUsageSettings.
     */
    public void checkUsagePermission(Callable<Void> callable) throws Exception {
        // Without usage access only the newest request is kept, and the ask dialog offers the
        // settings screen; with access the callable runs at once and its exceptions reach the
        // caller.
        if (!PermissionUtils.hasUsageStatsPermission(hostActivity)) {
            pendingCallables.clear();
            pendingCallables.add(callable);
            DialogAskPermission dialog = DialogAskPermission.newInstance(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                    () -> openUsageSettings());

            dialog.show(getChildFragmentManager(), DialogAskPermission.class.getName());
            return;
        }
        callable.call();
    }

    // 打开系统使用设置
    private void openUsageSettings() {
        // The settings screen is launched through the launcher so its return rechecks the
        // permission. The guide activity is then started by class name on top of it.
        usageAccessLauncher.launch(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        //打开设置引导页
        Intent intent = new Intent();
        intent.setClassName(hostActivity, "com.garrilix.ydyb.activity.SettingGuideActivity");
        startActivity(intent);
    }

    /**
     * Returns Void so it fits the Callable that checkUsagePermission accepts; it starts the boost
     * activity by class name from the host activity.
     */
    private Void openPhoneBoost() throws Exception {
        Intent intent = new Intent();
        intent.setClassName(hostActivity, "com.garrilix.ydyb.activity.PhoneBoostActivity");
        hostActivity.startActivity(intent);
        return null;
    }






    /**
     * A null runnable is replaced by a no-op so the hint dialog always gets one. The hint flag is
     * cleared before showing, so the hint appears once unless the count-down guard refuses, in
     * which case the flag stays set.
     */
    private void showChargeRewardHint(Runnable outsideDismiss) {
        if (hostActivity == null
                || hostActivity.isFinishing()
                || hostActivity.isDestroyed()
                || !isAdded()) {
            return;
        }
        if (outsideDismiss == null) {
            outsideDismiss =  new Runnable() {
                @Override
                public void run() {
                }
            };
        }

        if (PopupGuard.canShowCountDownDialog()) {
            ConfigPrefs.INSTANCE.putBoolean("KEY_CHARGE_REWARD_HINT", false);
            BasePopupView dialog = new XPopup.Builder(hostActivity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .isDestroyOnDismiss(true)
                    .autoOpenSoftInput(false)
                    .moveUpToKeyboard(false)
                    .enableDrag(false)
                    .popupWidth(AppStatsReporter.getScreenWidth(hostActivity))
                    .asCustom(new ChargeRewardHintDialog(hostActivity, outsideDismiss));
            dialog.show();
        }
    }
}
