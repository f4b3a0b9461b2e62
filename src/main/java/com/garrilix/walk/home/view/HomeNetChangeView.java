/*
 * Builds and drives a home screen list: it inflates a pull-to-refresh RecyclerView layout,
 * registers a battery broadcast receiver and an EventBus subscriber, and asks the presenter for
 * data 150 ms after creation. Loaded rows arrive through onHomeDataLoaded, which keeps the
 * HomeMainUserInfo header at index 0 of the shared items list, sets up the floating widget and the
 * animation layout that opens CashRedEnvelopeActivity, and starts countdown timers that tick every
 * 1100 ms for video, task and header rows. Those timers, EventBus events and clicks all mutate
 * items in place and rebind single rows, while user actions are forwarded to HomeViewListener.
 * onCreateView must run before anything touches the views, and onDestroy undoes its registrations
 * and cancels all four timers.
 */
package com.garrilix.walk.home.view;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.msdk.adapter.util.WeakHandler;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.GoldBean;
import com.garrilix.common.bean.walk.ATMTaskInfo;
import com.garrilix.common.bean.walk.BatteryChangeEvent;
import com.garrilix.common.bean.walk.FlowExchangeBean;
import com.garrilix.common.bean.walk.GoldUpdateEvent;
import com.garrilix.common.bean.walk.HomeImageTask;
import com.garrilix.common.bean.walk.HomeLotteryTask;
import com.garrilix.common.bean.walk.HomeMainUserDataBean;
import com.garrilix.common.bean.walk.HomeMainUserInfo;
import com.garrilix.common.bean.walk.HomeMeDivider;
import com.garrilix.common.bean.walk.HomeSignTask;
import com.garrilix.common.bean.walk.HomeSingleImageTask;
import com.garrilix.common.bean.walk.HomeTask;
import com.garrilix.common.bean.walk.HomeTaskCategoryTitle;
import com.garrilix.common.bean.walk.HomeToolImageTask;
import com.garrilix.common.bean.walk.HomeUpdateFloatViewEvent;
import com.garrilix.common.bean.walk.MainHeaderTaskBean;
import com.garrilix.common.bean.walk.SignRewardBean;
import com.garrilix.common.bean.walk.TabConfigEvent;
import com.garrilix.common.bean.walk.VideoTaskInfo;
import com.garrilix.common.event.BooleanEvent;
import com.garrilix.common.event.SignInEvent;
import com.garrilix.common.event.EventType;
import com.garrilix.common.receiver.BatteryChangingReceiver;
import com.garrilix.walk.R;
import com.garrilix.walk.dialog.TargetWithdrawDialog;
import com.garrilix.walk.dialog.WithdrawSuccessDialog;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.walk.plays.activity.CashRedEnvelopeActivity;
import com.garrilix.walk.utils.ActivityUtils;
import com.garrilix.walk.utils.GoldFormatter;
import com.garrilix.walk.widget.FloatingWidget;
import com.garrilix.walk.widget.PullRefreshLayout;
import com.garrilix.walk.widget.XLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.VideoTaskItemBinder;
import unnamed.HomeDividerItemBinder;
import unnamed.HomeItemListener;
import unnamed.HomeTaskItemBinder;
import unnamed.HomePresenter;
import unnamed.ThreadUtils;
import unnamed.GoldCallback;
import unnamed.HomeLotteryTaskItemBinder;
import unnamed.NetworkHelper;
import unnamed.AtmTaskItemBinder;
import unnamed.LogUtils;
import unnamed.HomeCategoryTitleItemBinder;
import unnamed.ConfigPrefs;
import unnamed.HomeSingleImageItemBinder;
import unnamed.HomeViewListener;
import unnamed.HomeActionListener;
import unnamed.DelayedTask;
import unnamed.HomeUserInfoItemBinder;
import unnamed.HomeImageTaskItemBinder;
import unnamed.HomeToolImageItemBinder;
import unnamed.SplashAdLoader;

/**
 * 新首页, 网络变化
 */
public class HomeNetChangeView implements WeakHandler.IHandler, PullRefreshLayout.OnRefreshListener, GoldCallback, HomeItemListener, HomeActionListener {

    /**
     * Log tag for every LogUtils call in the class except the battery and sign-reward logs, which
     * pass their own tags.
     */
    private String logTag = "BatteryChangeNewView";
    private final Activity activity;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar loadingBar;
    private PullRefreshLayout refreshLayout;
    private XLinearLayoutManager layoutManager;

    /**
     * initViews registers one binder per row class on it, and its rows are set only from the items
     * list.
     */
    private MultiTypeAdapter adapter;

    /**
     * Header row captured from the latest accepted load; updateTaskList returns early while it is
     * null.
     */
    private HomeMainUserInfo userInfo;

    /**
     * Non-null only while registered, so register and unregister can each be called more than once
     * without registering or unregistering twice.
     */
    private BatteryChangingReceiver batteryReceiver;

    private HomePresenter presenter;
    private HomeViewListener listener;

    /**
     * Four independent java.util.Timer instances, one per countdown kind; each is created by its
     * start method and cancelled and nulled by its stop method.
     */
    private Timer countdownTimer;
    private Timer videoTimer;
    private Timer stepTimer;
    private Timer taskTimer;

    private LinearLayout animationLayout;

    /**
     * Start guards: once a flag is true, the matching start method returns without creating a
     * second Timer.
     */
    private boolean countdownStarted = false;
    private boolean videoCountdownStarted = false;
    private boolean stepCountdownStarted = false;
    private boolean taskCountdownStarted = false;

    private FloatingWidget floatingWidget;
    /**
     * WeakHandler takes this class as its IHandler; onDestroy clears its pending callbacks and
     * messages.
     */
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Set when a load fails and cleared on a successful load or by retryIfNeeded, so one failure
     * leads to at most one retry request.
     */
    private boolean retryPending = false;

    /**
     * Only stores collaborators; views and registrations are made later in onCreateView.
     */
    public HomeNetChangeView(Activity activity, HomePresenter presenter, HomeViewListener listener) {
        this.activity = activity;
        this.presenter = presenter;
        this.listener = listener;
    }

    private RelativeLayout rootLayout;

    public View getRootView() {
        return rootLayout;
    }

    public HomeMainUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Order matters: the layout must be inflated before initViews looks up its children. Nothing
     * is registered when activity is null.
     */
    public void onCreateView(Bundle savedInstanceState) {
        if (activity == null) {
            return;
        }

        EventBus.getDefault().register(this);

        rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.home_net_change_view_new, null);
        initViews();
        registerBatteryReceiver();

        // The first data request runs 150 ms later, after NetworkHelper.prepare(), through the
        // same requestData(2) path that retries use.
        ThreadUtils.runOnUiThreadDelayed(new DelayedTask() {
            @Override
            public void run() {
                NetworkHelper.prepare();
                requestHomeData();

            }
        }, 150);
    }


    @Override
    public void handleMsg(Message msg) {
        if (activity != null && handler == null) {
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    @Override
    public void onHeaderRefresh() {
    }


    /**
     * 刷新充电状态
     *
     * @param event 充电状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryChangeEvent(BatteryChangeEvent event) {

        // The header's battery status is updated only when items already holds a loaded list,
        // because setBatteryStatus reads index 0; refreshBattery is called for any non-null event
        // either way.
        if (event != null) {
            if (items != null && !items.isEmpty()) {
                setBatteryStatus(event.getStatus());
                if (adapter != null) {
                    adapter.notifyItemChanged(0);
                }
            }
            LogUtils.d("\u8c03\u7528\u5145\u75355555", "");
            presenter.refreshBattery();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoldUpdateEvent(GoldUpdateEvent event) {

        // Reads the balance from ConfigPrefs key KEY_USER_GOLD (default "0") rather than from the
        // event, formats it with GoldFormatter and rebinds only row 0; nothing changes when row 0
        // is not a HomeMainUserInfo or has no data.
        if (event != null) {
            if (items != null && !items.isEmpty()) {
                Object obj = items.get(0);
                if (obj instanceof HomeMainUserInfo) {
                    HomeMainUserDataBean data = ((HomeMainUserInfo) obj).getData();
                    if (data != null) {
                        String gold = ConfigPrefs.INSTANCE.getString("KEY_USER_GOLD", "0");
                        data.setGold(GoldFormatter.formatGold(gold));
                        if (adapter != null) {
                            adapter.notifyItemChanged(0);
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh entry: posts a TabConfigEvent, then requests data with argument 1,
        // unlike the 2 used by the first load and retries; onHomeDataLoaded and onLoadFailed both
        // stop the spinner.
        if (presenter == null) {
            return;
        }

        EventBus.getDefault().post(new TabConfigEvent());
        presenter.requestData(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignIn(SignInEvent signInEvent) {
        // Only a successful sign-in triggers anything; the follow-up is posted 200 ms later
        // through rootLayout, so rootLayout must already be inflated.
        if (signInEvent != null) {
            if (signInEvent.isSuccess()) {
                rootLayout.postDelayed(() -> refreshAfterSignIn(), 200);
            }
        }
    }

    private void refreshAfterSignIn() {
        // Skips while HomeActivity.refreshFlag is non-zero; onLoadFailed resets it to 0. Passing
        // null is fine because onSignClick ignores its parameter.
        if (HomeActivity.refreshFlag != 0) {
            return;
        }
        onSignClick(null);
    }

    private void setBatteryStatus(int status) {
        // Precondition: items is non-empty, or get(0) throws; each caller either checks this or
        // has just filled the list.
        Object obj = items.get(0);
        if (obj instanceof HomeMainUserInfo) {
            ((HomeMainUserInfo) obj).setBatteryStatus(status);
        }
    }

    /**
     * Marks a retry as pending, clears the loading and refresh indicators and resets
     * HomeActivity.refreshFlag; rows already shown stay, and the empty view appears only when the
     * adapter holds no rows.
     */
    public void onLoadFailed(String message) {
        LogUtils.d(logTag, message);
        retryPending = true;
        hideLoading();
        HomeActivity.refreshFlag = 0;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (adapter != null) {
            if (adapter.getItems() == null || adapter.getItems().isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }

    }

    public void retryIfNeeded() {
        // The flag is cleared before requesting, so repeated calls issue only one request per
        // failure.
        if (retryPending) {
            retryPending = false;
            requestHomeData();
        }
    }

    private void initViews() {
        if (activity instanceof Activity) {

        }

        // Each row class is bound to one item binder; a row of a class not registered here cannot
        // be shown by the MultiTypeAdapter. Tool image rows get releaseListener as their callback,
        // which asks the listener to load data.
        adapter = new MultiTypeAdapter();
        adapter.register(HomeMainUserInfo.class, new HomeUserInfoItemBinder(this));
        adapter.register(HomeLotteryTask.class, new HomeLotteryTaskItemBinder());
        adapter.register(HomeSingleImageTask.class, new HomeSingleImageItemBinder());
        adapter.register(HomeImageTask.class, new HomeImageTaskItemBinder());
        adapter.register(HomeToolImageTask.class, new HomeToolImageItemBinder(this::releaseListener));
        adapter.register(HomeMeDivider.class, new HomeDividerItemBinder());
        adapter.register(HomeTaskCategoryTitle.class, new HomeCategoryTitleItemBinder());
        adapter.register(VideoTaskInfo.class, new VideoTaskItemBinder());
        adapter.register(ATMTaskInfo.class, new AtmTaskItemBinder());
        adapter.register(HomeTask.DataBean.ListBean.class, new HomeTaskItemBinder(EventType.USER_INFO,  0));

        recyclerView = rootLayout.findViewById(R.id.recycler_view);
        emptyView = rootLayout.findViewById(R.id.empty_view);
        loadingBar = rootLayout.findViewById(R.id.loading_bar);
        refreshLayout = rootLayout.findViewById(R.id.pull_refresh_layout);
        animationLayout = rootLayout.findViewById(R.id.animationLay);
        layoutManager = new XLinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 关闭默认动画
        recyclerView.setItemAnimator(null);
        // With the animator removed, the notifyItemChanged calls the countdown timers make every
        // 1100 ms rebind rows in place without the default change animation.
        recyclerView.setAdapter(adapter);

        // Tapping the empty view retries only when NetworkHelper.isAvailable() returns true;
        // otherwise the tap does nothing.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkHelper.isAvailable()) {
                    retryLoad();
                }
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // The floating widget is looked up and wired only while the field is still null.
        if (floatingWidget == null) {
            floatingWidget = rootLayout.findViewById(R.id.floatingWidget);
            floatingWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFloatingClick();
                    }
                }
            });
        }

        // onHomeDataLoaded hides this layout once the user data reports isBaiYuanFinish, so the
        // click only reaches users for whom it is still visible.
        animationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity == null) return;
                Intent intent = new Intent(activity, CashRedEnvelopeActivity.class);
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Hides both loading and empty views before requesting, so neither shows until
     * onHomeDataLoaded or onLoadFailed sets them again.
     */
    public void retryLoad() {
        hideLoading();
        hideEmptyView();
        if (presenter == null) {
            return;
        }
        presenter.requestData(2);
    }

    private void hideLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true for a null, finishing or destroyed activity; onHomeDataLoaded uses it to avoid
     * starting the floating widget on a dying activity.
     */
    private boolean isActivityGone() {
        if (activity == null) {
            return true;
        }
        if (activity instanceof Activity) {
            return activity.isFinishing() || activity.isDestroyed();
        }
        return activity.isFinishing();
    }

    /**
     * 主动请求接口
     */
    private void requestHomeData() {
        // Same request as retryLoad but without touching the indicators; used by the delayed first
        // load and retryIfNeeded.
        if (presenter == null) {
            return;
        }
        presenter.requestData(2);
    }

    /**
     * Single list instance handed to the adapter through setItems; loads clear and refill it and
     * the timers mutate its beans, so it must stay the same object. After an accepted load, index
     * 0 is the HomeMainUserInfo header.
     */
    private List<Object> items = new ArrayList<>();

    public void onHomeDataLoaded(List<Object> itemList) {
        // Any response clears the pending retry and stops both spinners before the list is
        // inspected.
        retryPending = false;
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (adapter != null) {
            // A null or empty response keeps the current rows, and the empty view shows only if
            // nothing is displayed. Returning here also skips the one-time reward setup at the
            // end.
            if (itemList == null || itemList.isEmpty()) {
                if (adapter.getItems().isEmpty()) {
                    showEmptyView();
                }
                return;
            } else {
                // The list is accepted only when its first element is a HomeMainUserInfo with
                // non-null data; a header without data returns early, while a list with another
                // first element shows the empty view but still reaches the one-time setup.
                if (itemList.get(0) != null && itemList.get(0) instanceof HomeMainUserInfo) {
                    userInfo = (HomeMainUserInfo) itemList.get(0);
                    HomeMainUserDataBean userDataBean = userInfo.getData();
                    if (userDataBean == null) {
                        showEmptyView();
                        return;
                    }

                    // Copies the isBind_zfb flag into the shared SplashAdLoader.config before any
                    // row is shown.
                    SplashAdLoader.config.setBind_zfb(userDataBean.isBind_zfb());

                    if (floatingWidget != null && !isActivityGone()) {

                        String floatUrl = userDataBean.getPfhbIcon();
                        LogUtils.i(logTag, "floatUrl = " + floatUrl);
                        // An empty pfhbIcon stops the floating widget; otherwise the icon is
                        // loaded through the application context, so the request is not tied to
                        // the activity's lifecycle, with home_icon_piao shown on error.
                        if (TextUtils.isEmpty(floatUrl)) {
                            floatingWidget.stopFloat();
                            LogUtils.i(logTag, "floatingWidget stop ");
                        } else {
                            floatingWidget.showFloat();
                            Glide.with(AppConfig.app.getApplicationContext())
                                    .load(floatUrl)
                                    .error(R.mipmap.home_icon_piao)
                                    .into(floatingWidget);
                            floatingWidget.attachActivity(activity);
                            floatingWidget.setCloseVisibility(View.GONE);
                            floatingWidget.startFloat();
                            LogUtils.i(logTag, "floatingWidget start ");
                        }


                    }


                    // Only the first VideoTaskInfo after the header is checked, and the scan ends
                    // there. Example: rows [header, divider, video with remain_time 5] start
                    // startCountdown, while remain_time 1 or null data starts nothing.
                    for (int i = 1; i < itemList.size(); i++) {
                        Object obj = itemList.get(i);
                        if (obj instanceof VideoTaskInfo) {
                            VideoTaskInfo videoTaskInfo = (VideoTaskInfo) obj;
                            if (videoTaskInfo.getData() != null &&
                                    videoTaskInfo.getData().getRemain_time() > 1) {
                                startCountdown();
                            }
                            break;
                        }
                    }

                    // Starts the task timer at the first task row whose countdown exceeds 1; e.g.
                    // countdowns 0 then 30 start it at the second row. One trigger is enough
                    // because the timer ticks every task row.
                    for (int i = 1; i < itemList.size(); i++) {
                        Object o = itemList.get(i);
                        if (o instanceof HomeTask.DataBean.ListBean) {
                            if (((HomeTask.DataBean.ListBean) o).getCountdown() > 1) {
                                startTaskTime();
                                break;
                            }
                        }
                    }

                    // The animation layout stays visible until the user data reports
                    // isBaiYuanFinish.
                    if (animationLayout != null && userDataBean != null) {
                        if (userDataBean.isBaiYuanFinish()) {
                            animationLayout.setVisibility(View.GONE);
                        } else {
                            animationLayout.setVisibility(View.VISIBLE);
                        }
                    }


                    hideEmptyView();
                    // Refilled in place rather than reassigned, so the adapter and running timers
                    // keep seeing the same list.
                    items.clear();
                    items.addAll(itemList);
                    if (ActivityUtils.isActivityForeground(activity)) {
                        // Must follow addAll, because setBatteryStatus reads index 0. It is 1
                        // when the activity is in the foreground, otherwise 3.
                        setBatteryStatus(1);
                    } else {
                        setBatteryStatus(3);
                    }
                    // A full notifyDataSetChanged is used because row count and order can differ
                    // between loads.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();


                    // The step timer starts when the header's yundongRedTime exceeds 1; it also
                    // counts down the header's task bean times.
                    if (userInfo != null && userInfo.getData() != null && userInfo.getData().getYundongRedTime() > 1) {
                        startStepTime();
                    }

                    for (int i = 1; i < itemList.size(); i++) {
                        Object obj = itemList.get(i);
                        if (obj instanceof VideoTaskInfo) {
                            VideoTaskInfo videoTaskInfo = (VideoTaskInfo) obj;
                            if (videoTaskInfo.getData() != null &&
                                    videoTaskInfo.getData().getRemain_time() > 1) {
                            }
                            break;
                        }
                    }

                } else {
                    showEmptyView();
                }
            }
            // Posted whenever the method has not returned early, including when the empty view was
            // shown for a list without a header.
            EventBus.getDefault().post(new HomeUpdateFloatViewEvent());

        }
        // Runs once per presenter, on the first response that reaches here: without isRta_is_tx,
        // rewardState becomes 1 and requestReward is called; with it, BooleanEvent(true) is posted
        // at once. A rewardState of 1 waits to be consumed by showTargetWithdrawIfNeeded or
        // onRewardPending.
        if (!presenter.initialized) {
            presenter.initialized = true;
            if (!SplashAdLoader.config.isRta_is_tx()) {
                presenter.rewardState = 1;
                presenter.requestReward();
            } else {
                EventBus.getDefault().post(new BooleanEvent(true));
            }
        }
    }


    public void showTargetWithdrawIfNeeded() {
        // Acts only while rewardState is 1 and then sets it to -1, so a second call does nothing.
        // Targeted users get TargetWithdrawDialog, whose success callback leads to
        // showWithdrawSuccess and whose other callback posts BooleanEvent(true); others get
        // BooleanEvent(true) directly.
        if (SplashAdLoader.config.isIs_rta_target()) {
            if (presenter.rewardState == 1) {
                // The lambdas return null because these callbacks are Kotlin function types
                // returning Unit.
                TargetWithdrawDialog.show(activity,  (money) -> {
                    showWithdrawSuccess(money);
                    return null;
                }, () -> {
                    EventBus.getDefault().post(new BooleanEvent(true));
                    return null;
                });
                presenter.rewardState = -1;
            }
        } else {
            if (presenter.rewardState == 1) {
                EventBus.getDefault().post(new BooleanEvent(true));
                presenter.rewardState = -1;
            }
        }
    }

    private Unit showWithdrawSuccess(String money) {
        // The success dialog's callback posts BooleanEvent(true), the same event every other
        // reward path ends with; the method returns null to satisfy the Kotlin Unit type.
        WithdrawSuccessDialog.show(activity, money, 4, 0, result -> {
            EventBus.getDefault().post(new BooleanEvent(true));
            return null;
        });
        return null;
    }

    public void onRewardPending() {
        // Same consume-once rule as showTargetWithdrawIfNeeded without a dialog: the event is
        // posted only while rewardState is 1, which then becomes -1.
        if (presenter.rewardState == 1) {
            EventBus.getDefault().post(new BooleanEvent(true));
            presenter.rewardState = -1;
        }
    }

    /**
     * onDestroy
     */
    public void onDestroy() {
        // Pairs with onCreateView: removes handler messages, unregisters the EventBus subscriber
        // and battery receiver, and cancels all four timers.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        unregisterBatteryReceiver();
        stopCountdown();
        stopVideoCountdown();
        stopStepCountdown();
        stopTaskCountdown();
    }

    // 注册广播
    private void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
        // battery state right away; power connect and disconnect actions are listened for as well.
        if (batteryReceiver == null && activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            batteryReceiver = new BatteryChangingReceiver();
            activity.registerReceiver(batteryReceiver, filter);
        }
    }

    // 注销广播
    private void unregisterBatteryReceiver() {
        // The field is nulled after unregistering because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is no longer registered.
        if (batteryReceiver != null && activity != null) {
            activity.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    @Override
    public void onFail(String errMsg) {
        // Gold request failures are only logged.
        LogUtils.i(logTag, "errMsg = " + errMsg);
    }

    @Override
    public void onSuccess(GoldBean goldBean, String msg) {
        if (listener != null) {
            listener.onGoldReceived(goldBean.getGold());
        }
        LogUtils.i(logTag, "msg = " + msg + " gold = " + goldBean.getGold());
    }

    /**
     * Wraps msg in a FlowExchangeBean with type 4 and hands it to the listener; nothing happens
     * without a listener.
     */
    public void submitFlowExchange(String msg) {
        if (listener != null) {
            FlowExchangeBean exchangeBean = new FlowExchangeBean();
            exchangeBean.setType(4);
            exchangeBean.setMsg(msg);
            listener.submitFlow(exchangeBean);
        }
    }

    public void startStepTime() {
        // Ticks start immediately and repeat every 1100 ms on the Timer's own background thread;
        // each tick is handed to ThreadUtils.runOnUiThread before it touches items or the adapter.
        if (this.stepCountdownStarted) {
            return;
        }
        LogUtils.d(logTag, "countdown== startStepTime");
        this.stepCountdownStarted = true;
        stepTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(new DelayedTask() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            return;
                        }
                        if (items == null || items.isEmpty()) {
                            return;
                        }
                        boolean changed = false;
                        // Only HomeMainUserInfo rows are changed: each header task bean's times
                        // and the yundongRedTime drop by 1 while above 1, so they stop at 1, e.g.
                        // 3, 2, 1, then unchanged. The row is rebound only after a value moved.
                        for (int i = 0; i < items.size(); i++) {
                            Object o = items.get(i);
                            if (o == null) {
                                continue;
                            }
                            if (o instanceof HomeMainUserInfo) {
                                HomeMainUserInfo info = (HomeMainUserInfo) o;
                                List<MainHeaderTaskBean> beans = info.getTaskBeanList();
                                if (beans!=null) {
                                    for (int j=0;j<beans.size();j++) {
                                        MainHeaderTaskBean taskBean = beans.get(j);
                                        if (taskBean!=null) {
                                            int time = taskBean.getTimes();
                                            if (time>1) {
                                                time--;
                                                taskBean.setTimes(time);
                                                changed = true;
                                            }
                                        }
                                    }
                                }
                                if (info.getData() != null && info.getData().getYundongRedTime() > 1) {
                                    int time = info.getData().getYundongRedTime();
                                    if (time > 1) {
                                        info.getData().setYundongRedTime(--time);
                                        changed = true;
                                    }
                                }

                                if (changed) {
                                    adapter.notifyItemChanged(i);
                                }


                            }

                        }

                    }
                });
            }
        };
        // The timer keeps running after every counter reaches 1, until stopStepCountdown; later
        // ticks find nothing to change.
        stepTimer.schedule(task, 0, 1100);
    }
    public void refreshHeaderItem(){
        // Assumes the header sits at row 0, as after an accepted load.
        if (adapter!=null) {
            adapter.notifyItemChanged(0);
        }
    }

    public void releaseListener() {
        // Passed to HomeToolImageItemBinder in initViews; asks the listener to load data again.
        if (this.listener != null) {
            this.listener.loadData();
        }
    }


    public void startVideoTime() {
        // Separate flag and Timer from startCountdown but the same tick: every VideoTaskInfo's
        // remain_time drops by 1 while above 0 and each new value is logged, e.g. 2, 1, 0, after
        // which the row is no longer rebound. While startCountdown also runs, both timers
        // decrement the same fields.
        LogUtils.d(logTag, "countdown== isStartVideoTime = " + this.videoCountdownStarted);
        if (this.videoCountdownStarted) {
            return;
        }
        this.videoCountdownStarted = true;
        videoTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(new DelayedTask() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            return;
                        }
                        if (items == null || items.isEmpty()) {
                            return;
                        }
                        for (int i = 0; i < items.size(); i++) {
                            Object o = items.get(i);
                            if (o == null) {
                                continue;
                            }
                            if (o instanceof VideoTaskInfo && ((VideoTaskInfo) o).getData() != null) {
                                VideoTaskInfo taskInfo = (VideoTaskInfo) o;
                                int second = taskInfo.getData().getRemain_time();
                                if (second > 0) {
                                    taskInfo.getData().setRemain_time(--second);
                                    adapter.notifyItemChanged(i);
                                }
                                LogUtils.d(logTag, "countdown = " + second);

                            }

                        }

                    }
                });
            }
        };
        videoTimer.schedule(task, 0, 1100);
    }

    /**
     * -----------------
     * 首页点击事件
     * -----------------
     */

    @Override
    public void onTaskClick(MainHeaderTaskBean bean) {
        // Header task clicks go to the listener unchanged.
        if (this.listener != null) {
            this.listener.onTaskClick(bean);
        }
    }

    /**
     * The sign task argument is ignored, which is why refreshAfterSignIn can pass null.
     */
    @Override
    public void onSignClick(HomeSignTask signTask) {
        if (this.listener != null) {
            this.listener.onSignClick();
        }
    }

    /**
     * Forwards the status string to the listener unchanged.
     */
    @Override
    public void onAdStatusChanged(String status) {
        if (listener != null) {
            listener.onAdStatusChanged(status);
        }
    }


    public void onSignRewardReceived(SignRewardBean bean) {
        // bean is read only when a listener is set; the dialog shows the reward's gold amount.
        LogUtils.d("NewUserToAds ", "---\u7b7e\u5230\u83b7\u5f97\u5956\u52b1\uff0c\u91d1\u5e01\u5f39\u7a97---");
        if (listener != null) {
            listener.showGoldDialog(bean.getGold(), true);
        }
    }


    // 开启倒计时
    public void startCountdown() {
        // 如果倒计时已经开始了，不再重复开启
        if (this.countdownStarted) {
            return;
        }

        // Started by onHomeDataLoaded when a video row has remain_time above 1; each 1100 ms tick
        // lowers every video row's remain_time while above 0 and rebinds it, e.g. 3, 2, 1, 0, then
        // leaves it unchanged.
        LogUtils.d(logTag, "countdown== startTime");
        // 设置倒计时开始的标志位为true,表示倒计时已经开始
        this.countdownStarted = true;
        countdownTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // 切到主线程更新列表
                ThreadUtils.runOnUiThread(new DelayedTask() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            return;
                        }
                        if (items == null || items.isEmpty()) {
                            return;
                        }
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                Object o = items.get(i);
                                if (o == null) {
                                    continue;
                                }
                                if (o instanceof VideoTaskInfo && ((VideoTaskInfo) o).getData() != null) {
                                    VideoTaskInfo taskInfo = (VideoTaskInfo) o;
                                    int second = taskInfo.getData().getRemain_time();
                                    if (second > 0) {
                                        taskInfo.getData().setRemain_time(--second);
                                        adapter.notifyItemChanged(i);
                                    }
                                }

                            }
                        }
                    }
                });
            }
        };
        countdownTimer.schedule(task, 0, 1100);
    }

    // 启动任务列表
    public void startTaskTime() {
        // Started from onHomeDataLoaded; each tick lowers every HomeTask.DataBean.ListBean
        // countdown by 1 while above 0 and rebinds that row, so a countdown of 30 reaches 0 after
        // 30 ticks, about 33 seconds.
        if (this.taskCountdownStarted) {
            return;
        }

        LogUtils.d(logTag, "startTaskTime == startTime");
        // 设置倒计时开始的标志位为true,表示倒计时已经开始
        this.taskCountdownStarted = true;
        taskTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // 切到主线程更新列表
                ThreadUtils.runOnUiThread(new DelayedTask() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            return;
                        }
                        if (items == null || items.isEmpty()) {
                            return;
                        }
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                Object o = items.get(i);
                                if (o == null) {
                                    continue;
                                }
                                if (o instanceof HomeTask.DataBean.ListBean) {
                                    HomeTask.DataBean.ListBean taskInfo = (HomeTask.DataBean.ListBean) o;
                                    int second = taskInfo.getCountdown();
                                    if (second > 0) {
                                        taskInfo.setCountdown(--second);
                                        adapter.notifyItemChanged(i);
                                    }
                                }

                            }
                        }
                    }
                });
            }
        };
        // Timer的schedule方法接受三个参数：要执行的任务，任务开始前的延迟时间，以及任务的执行间隔
        taskTimer.schedule(task, 0, 1100);
    }

    // 停止倒计时
    public void stopCountdown() {
        // Nulling the field makes a repeated call, such as the one from onDestroy, a no-op.
        if (countdownTimer != null) {
            countdownTimer.cancel(); // 取消倒计时任务
            countdownTimer.purge();  // 清除倒计时任务中的所有剩余任务
            countdownTimer = null;   // 清空倒计时计时器对象
        }
    }

    public void stopStepCountdown() {
        if (stepTimer != null) {
            stepTimer.cancel(); // 取消倒计时任务
            stepTimer.purge();  // 清除倒计时任务中的所有剩余任务
            stepTimer = null;   // 清空倒计时计时器对象
        }
    }

    public void stopTaskCountdown() {
        if (taskTimer != null) {
            taskTimer.cancel(); // 取消倒计时任务
            taskTimer.purge();  // 清除倒计时任务中的所有剩余任务
            taskTimer = null;   // 清空倒计时计时器对象
        }
    }

    public void stopVideoCountdown() {
        if (videoTimer != null) {
            videoTimer.cancel(); // 取消倒计时任务
            videoTimer.purge();  // 清除倒计时任务中的所有剩余任务
            videoTimer = null;   // 清空倒计时计时器对象
        }
    }

    public void updateTaskList(List<MainHeaderTaskBean> beanList) {
        // Needs a prior accepted load, since userInfo comes from onHomeDataLoaded; the new list
        // replaces the header's task beans and row 0 is rebound before the scan.
        if (beanList == null) {
            return;
        }
        if (this.userInfo == null) {
            return;
        }

        this.userInfo.setTaskBeanList(beanList);
        adapter.notifyItemChanged(0);
        // The step timer starts at the first bean whose times exceeds 1, e.g. times 0 then 5 start
        // it at the second bean; startStepTime ignores the call if it already runs.
        for (int i = 0; i < beanList.size(); i++) {
            MainHeaderTaskBean bean = beanList.get(i);
            if (bean != null) {
                if (bean.getTimes() > 1) {
                    startStepTime();
                    break;
                }
            }
        }

    }

}
