package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.GoldBean;
import com.garrilix.common.bean.walk.ATMTaskInfo;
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
import com.garrilix.common.bean.walk.MainHeaderTaskBean;
import com.garrilix.common.bean.walk.VideoTaskInfo;
import com.garrilix.common.event.EventType;
import com.garrilix.walk.home.activity.DispatchActivity;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.walk.home.view.HomeNetChangeView;
import com.garrilix.walk.utils.ActivityUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The home page's requests to the server and its task feed (HomeNetChangeView, whose owner it is):
 * the charge gold while charging (with the daily limit), the charge reward, the feed with the
 * user's data, the first-load reward, and the reward videos of tasks. Gold answers go to the
 * GoldCallback with their request type; the rest to the HomeView.
 */
public class HomePresenter implements HomeViewListener {
    /** The request type of a charge-gold answer. */
    public static final String TYPE_CHARGE_GOLD = "100893235";
    public static final String TYPE_POWER_REWARD = "power_reward";
    public static final String TYPE_TASK_VIDEO = "task_video";
    /** The reward video code of the home page. */
    private static final int AD_CODE = 5000;
    /** Back from the background after this long, the page shows the inner splash. */
    private static final long SPLASH_AFTER_MS = 30_000;
    private static final Gson GSON = new Gson();
    private static final Map<String, Class<?>> KINDS = new HashMap<>();

    static {
        KINDS.put("title", HomeTaskCategoryTitle.class);
        KINDS.put("divider", HomeMeDivider.class);
        KINDS.put("lottery", HomeLotteryTask.class);
        KINDS.put("image", HomeImageTask.class);
        KINDS.put("single_image", HomeSingleImageTask.class);
        KINDS.put("tool_image", HomeToolImageTask.class);
        KINDS.put("video", VideoTaskInfo.class);
        KINDS.put("atm", ATMTaskInfo.class);
    }

    /** A charge reward is waiting to be claimed. */
    public static boolean isChargeRewardOpen;
    /** Charge-gold rewards left today; -1 until the server has told. */
    public static int remainingRewardCount = -1;

    /** The charging state at the last charge-gold answer, "1" charging or "2" not; the page records it. */
    public String chargeState;
    /** The feed's first-load reward has been asked for. */
    public boolean initialized;
    /** The first-load reward: 1 waiting for its dialogs, -1 done. */
    public int rewardState;

    private final Activity activity;
    private final HomeView view;
    private GoldCallback goldCallback;
    private final HomeNetChangeView contentView;
    private final HomeModel homeModel = new HomeModel();
    private final List<ApiClient.Call> calls = new ArrayList<>();
    private boolean chargeRequesting;
    private boolean popupChainStarted;
    private long pausedAt;
    private boolean backgrounded;

    public HomePresenter(Activity activity, HomeView view, GoldCallback goldCallback) {
        this.activity = activity;
        this.view = view;
        this.goldCallback = goldCallback;
        this.contentView = new HomeNetChangeView(activity, this, this);
    }

    /** Where the gold answers go. */
    public void setListener(GoldCallback listener) {
        this.goldCallback = listener;
    }

    /** Builds the feed's views (with the state the page saved). */
    public void restoreState(Bundle savedInstanceState) {
        contentView.onCreateView(savedInstanceState);
    }

    public View getContentView() {
        return contentView.getRootView();
    }

    public HomeModel getHomeModel() {
        return homeModel;
    }

    public void onVisible() {
        contentView.retryIfNeeded();
        contentView.refreshHeaderItem();
    }

    public void onInvisible() {
    }

    public void onResume() {
        contentView.onResume();
        if (backgrounded && SystemClock.elapsedRealtime() - pausedAt >= SPLASH_AFTER_MS) {
            view.openInnerSplash();
        }
        backgrounded = false;
    }

    public void onPause() {
        contentView.onPause();
        pausedAt = SystemClock.elapsedRealtime();
        // A second later no screen of the app is started: the app went to the background.
        ThreadUtils.postDelayed(() -> backgrounded = AppConfig.app != null && AppConfig.app.getCount() == 0, 1000);
    }

    public void onDestroy() {
        for (ApiClient.Call call : calls) {
            call.cancel();
        }
        HomeActivity.refreshFlag = 0;
        contentView.onDestroy();
    }

    /** Asks for the gold of charging now; the answer also tells the rewards left today and whether a charge reward waits. */
    public void requestChargeGold() {
        if (chargeRequesting) {
            return;
        }
        chargeRequesting = true;
        Map<String, String> params = ApiClient.params();
        params.put("charging", ActivityUtils.isCharging(activity) ? "1" : "0");
        post("api/home/charge_gold", params, ChargeState.class, new ApiClient.Callback<ChargeState>() {
            @Override
            public void onSuccess(ChargeState data) {
                chargeRequesting = false;
                applyState(data);
                updateGold(data);
                if (goldCallback != null) {
                    goldCallback.onSuccess(data, TYPE_CHARGE_GOLD);
                }
            }

            @Override
            public void onError(int code, String msg) {
                chargeRequesting = false;
                if (goldCallback != null) {
                    goldCallback.onFail(msg);
                }
            }
        });
    }

    /** Asks again for the rewards left today and whether a charge reward waits, and redraws the card. */
    public void refreshSwitchState() {
        calls.add(ApiClient.get(ServerConfig.getInstance().url("api/home/charge_state"), ApiClient.params(), ChargeState.class,
                new ApiClient.Callback<ChargeState>() {
                    @Override
                    public void onSuccess(ChargeState data) {
                        applyState(data);
                        contentView.refreshHeaderItem();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        view.onFail(msg);
                    }
                }));
    }

    /** Claims the waiting charge reward. */
    public void requestPowerReward() {
        post("api/home/power_reward", ApiClient.params(), GoldAnswer.class, new ApiClient.Callback<GoldAnswer>() {
            @Override
            public void onSuccess(GoldAnswer data) {
                updateGold(data);
                if (goldCallback != null) {
                    goldCallback.onSuccess(data, TYPE_POWER_REWARD);
                }
                requestData(2);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
                if (goldCallback != null) {
                    goldCallback.onFail(msg);
                }
            }
        });
    }

    /** Loads the feed: 1 after a pull, 2 otherwise. The first load starts the page's popup chain. */
    public void requestData(int type) {
        HomeActivity.refreshFlag = 1;
        Map<String, String> params = ApiClient.params();
        params.put("type", String.valueOf(type));
        calls.add(ApiClient.get(ServerConfig.getInstance().url("api/home/data"), params, HomeData.class,
                new ApiClient.Callback<HomeData>() {
                    @Override
                    public void onSuccess(HomeData data) {
                        HomeActivity.refreshFlag = 0;
                        homeModel.userDataResult = new UserDataResult(data.user);
                        applyState(data.charge);
                        ConfigPrefs.putString("KEY_USER_GOLD", data.user.getGold());
                        contentView.onHomeDataLoaded(toItems(data));
                        if (!popupChainStarted) {
                            popupChainStarted = true;
                            view.showSignInPopup();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        contentView.onLoadFailed(msg);
                        view.onFail(msg);
                    }
                }));
    }

    /** The battery changed: when charging started or stopped since the last charge-gold answer, asks again. */
    public void refreshBattery() {
        if (chargeState != null && ActivityUtils.isCharging(activity) != "1".equals(chargeState)) {
            requestChargeGold();
        }
    }

    /** Claims the new user's first-load reward, then the feed shows its withdraw dialogs (or lets the popups go on). */
    public void requestReward() {
        post("api/home/new_reward", ApiClient.params(), JsonObject.class, new ApiClient.Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                contentView.showTargetWithdrawIfNeeded();
            }

            @Override
            public void onError(int code, String msg) {
                contentView.onRewardPending();
            }
        });
    }

    public void playRedVideo(String taskId) {
        playRewardVideo(taskId);
    }

    public void playBatteryVideo() {
        playRewardVideo("battery_video");
    }

    /** Runs the ad the server named for a gold event. */
    public void playAd(String adId) {
        DispatchActivity.start(activity, adId, "", EventType.AD_TASK);
    }

    /** Plays the reward video of a task, and claims the task's gold once the video rewarded. */
    private void playRewardVideo(String task) {
        RewardAdHelper helper = new RewardAdHelper(activity);
        helper.init(EventType.POSITION_CHARGE_TASK, task, "");
        BestInterFullRewardAdPresenter.Companion.getInstance(activity).showRewardAd(activity,
                helper.buildAdParams(AD_CODE, EventType.POSITION_CHARGE_TASK), new BestInterFullRewardAdPresenter.RewardAdListener() {
                    @Override
                    public void onAdShow(int adSource) {
                    }

                    @Override
                    public void onReward(int adSource) {
                        helper.reportReward(AD_CODE, EventType.POSITION_CHARGE_TASK, task);
                        claimTask(task);
                    }

                    @Override
                    public void onAdClose(int adSource) {
                    }
                });
    }

    private void claimTask(String task) {
        Map<String, String> params = ApiClient.params();
        params.put("task", task);
        post("api/home/task_reward", params, GoldAnswer.class, new ApiClient.Callback<GoldAnswer>() {
            @Override
            public void onSuccess(GoldAnswer data) {
                updateGold(data);
                if (goldCallback != null) {
                    goldCallback.onSuccess(data, TYPE_TASK_VIDEO);
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    private <T> void post(String path, Map<String, String> params, Class<T> type, ApiClient.Callback<T> callback) {
        calls.add(ApiClient.post(ServerConfig.getInstance().url(path), params, type, callback));
    }

    /** Keeps the user's gold after a reward (KEY_USER_GOLD), and tells the feed's header. */
    private static void updateGold(GoldAnswer answer) {
        if (answer.total >= 0) {
            ConfigPrefs.putString("KEY_USER_GOLD", String.valueOf(answer.total));
            EventBus.getDefault().post(new GoldUpdateEvent());
        }
    }

    private static void applyState(ChargeState state) {
        if (state == null) {
            return;
        }
        remainingRewardCount = state.remaining;
        isChargeRewardOpen = state.reward_open;
        AppStatus.isRewardMode = state.reward_open;
    }

    /** The feed's rows: the header, then the server's items by kind (a task section gives its tasks). */
    private static List<Object> toItems(HomeData data) {
        List<Object> items = new ArrayList<>();
        items.add(new HomeMainUserInfo(data.user, data.header_tasks, data.sign));
        if (data.items == null) {
            return items;
        }
        for (JsonObject item : data.items) {
            String kind = item.has("kind") ? item.get("kind").getAsString() : "";
            if ("tasks".equals(kind)) {
                HomeTask tasks = GSON.fromJson(item, HomeTask.class);
                if (tasks.getData() != null && tasks.getData().getList() != null) {
                    items.addAll(tasks.getData().getList());
                }
            } else if (KINDS.containsKey(kind)) {
                items.add(GSON.fromJson(item, KINDS.get(kind)));
            }
        }
        return items;
    }

    // ---------------------------------------------------------------- the feed's taps

    @Override
    public void onFloatingClick() {
        view.onRedPackAnswer();
    }

    @Override
    public void loadData() {
        requestData(2);
    }

    @Override
    public void onGoldReceived(int gold) {
        view.onChargeGold(gold);
    }

    @Override
    public void submitFlow(FlowExchangeBean bean) {
        view.onFlowExchangeSuccess(bean);
    }

    @Override
    public void onTaskClick(MainHeaderTaskBean bean) {
        view.onMainHeaderTask(bean);
    }

    @Override
    public void onSignClick() {
        view.showSignInPopup();
    }

    @Override
    public void onAdStatusChanged(String status) {
        view.onAdIdReceived(status);
    }

    @Override
    public void showGoldDialog(String gold, boolean isShowStatus) {
        view.showSignGoldDialog(gold, isShowStatus);
    }

    // ---------------------------------------------------------------- the server's answers

    /** A gold answer with the user's gold after it. */
    static class GoldAnswer extends GoldBean {
        int total = -1;
    }

    /** A charge-gold or charge-state answer. */
    static class ChargeState extends GoldAnswer {
        int remaining = -1;
        boolean reward_open;
    }

    static class HomeData {
        HomeMainUserDataBean user;
        List<MainHeaderTaskBean> header_tasks;
        HomeSignTask sign;
        ChargeState charge;
        List<JsonObject> items;
    }

    /** The last loaded home data. */
    public static class HomeModel {
        private UserDataResult userDataResult;

        public UserDataResult getUserDataResult() {
            return userDataResult;
        }
    }

    public static class UserDataResult {
        private final HomeMainUserDataBean data;

        UserDataResult(HomeMainUserDataBean data) {
            this.data = data;
        }

        public HomeMainUserDataBean getData() {
            return data;
        }
    }
}
