/*
 * Runs a three-second polling loop that measures network speed, drives a floating speed window and
 * accrues two gold balances, one for network use and one for charging. pollRunnable reposts itself
 * on the WeakHandler and sends GET_NET_EVENT, and handleMsg does all of the per-tick work. Bound
 * clients reach the instance through LocalBinder and turn flow accrual on with setFlowEnabled.
 * Each active tick posts progress to EventBus and writes the totals to ConfigPrefs, and onDestroy
 * saves them once more.
 */
package com.garrilix.ydyb.service;

import android.app.Service;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.bytedance.msdk.adapter.util.WeakHandler;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.FlowNetEvent;
import com.garrilix.common.bean.walk.PowerGoldEvent;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppStatsReporter;
import unnamed.BatteryUtils;
import unnamed.ConfigPrefs;
import unnamed.FloatWindowManager;
import unnamed.LogUtils;
import unnamed.TrafficStatsHelper;

/**
 * 轮询器定时器服务
 */
public class PollingService extends Service implements WeakHandler.IHandler {
    private String tag = "PollingService";
    private LocalBinder binder;

    private double powerGold; //充电奖励的金币

    private int lastPowerGoldCount; //充电奖励上次的金币

    private double powerGoldRate; //充电时每秒奖励的金币

    private long flowCount = 0L;  //流量消耗量

    /**
     * These baselines for the byte deltas in getDownSpeed and getUpSpeed are taken at
     * construction, so the first tick measures from service creation.
     */
    private long lastRxBytes = TrafficStats.getTotalRxBytes();

    private long lastTxBytes = TrafficStats.getTotalTxBytes();

    private boolean flowStarted;

    private double flowGold; //流量挂机的金币

    private double idleFlowGoldRate; //浮窗无网速时，流量挂机的金币

    private int lastFlowGoldCount; //流量上次的金币


    private boolean powerActive; //充电是否在工作

    private boolean powerCapReached; //充电到达上限，停止充电

    private boolean flowCapReached; //流量到达上限，停止流量挂机

    private double powerGoldCap; // 充电锁屏挂机金币封顶

    private double flowGoldCap; // 流量挂机金币封顶

    private static final int GET_NET_EVENT = 101;

    private static final int INTERVAL = 3;//轮询间隔时间,秒
    private static final int NOTIFY_TIME = 120;// 服务通知间隔
    private static final int NOTIFY_COUNT = 180;
    private static final int KB = 1024;

    private WeakHandler handler;

    private double flowGoldRate; //有网速时每KB奖励的金币

    private NetworkStatsManager networkStatsManager;

    private TrafficStatsHelper trafficHelper; //流量统计帮助类对象

    private long todayStart; //今日开始时间戳

    private long monthStart; //本月开始时间戳

    /**
     * Advances by INTERVAL each tick. Starting at -1 means the first tick sends no traffic
     * summary.
     */
    public int notifyCount = -1;

    /**
     * Reposts itself before sending the message, so the loop runs every INTERVAL seconds until
     * stopPolling removes both the runnable and any queued messages.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(pollRunnable, INTERVAL * 1000);
            Message msg = handler.obtainMessage();
            msg.what = GET_NET_EVENT;
            handler.sendMessage(msg);
        }
    };

    public class LocalBinder extends Binder {
        /**
         * Hands bound clients the running service object itself, so they can call setFlowEnabled
         * on it.
         */
        public PollingService getService() {
            return PollingService.this;
        }
    }

    public PollingService() {
        binder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 1. 开计时器
        handler = new WeakHandler(this);
        // Zero delay makes the first tick run at once. setFlowEnabled can later restart the loop
        // through startPolling.
        handler.postDelayed(pollRunnable, 0);

        if (networkStatsManager == null) {
            networkStatsManager = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);
        }
        trafficHelper = new TrafficStatsHelper(networkStatsManager);
    }

    @Override
    public void onDestroy() {
        LogUtils.d(tag, "onDestroy ");
        // The loop is stopped first so no tick changes the totals after they are saved below.
        stopPolling();
        reportFlowGold();
        reportPowerGold();
        super.onDestroy();
    }


    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case GET_NET_EVENT:
                int netSpeed = getDownSpeed();
                int netUpSpeed = getUpSpeed();
                reportFlow(netUpSpeed, netSpeed);
                LogUtils.d(tag, "netSpeed = " + netSpeed + " netUpSpeed = " + netUpSpeed + " notifyCount = " + notifyCount);

                // Tracing the count: -1 fails, then 2 through 119 pass, 122 through 179 fail, and
                // 182 passes and resets to 0. After that each cycle passes 3 through 117, fails
                // 120 through 180 and passes at 183. So the traffic summary goes out for about the
                // first two minutes of every three-minute cycle.
                if (notifyCount >= 0 && notifyCount < NOTIFY_TIME || notifyCount > NOTIFY_COUNT) {

                    if (AppStatsReporter.hasUsagePermission(this)) {
                        sendFlowEvent(0, getTodayTraffic(), getMonthTraffic());
                        LogUtils.d(tag, "ToolFlowNetEvent notifyCount = " + notifyCount);
                    }
                    if (notifyCount > NOTIFY_COUNT) {
                        notifyCount = 0;
                    }
                }
                notifyCount += INTERVAL;
                if (flowStarted) {
                    // Above 1 KB per second the tick counts as active traffic. At or below that,
                    // the idle per-second rate is paid for the whole interval instead.
                    if (netSpeed > KB) {
                        // The per-second rate times the interval: the bytes received in the tick.
                        flowCount += netSpeed * INTERVAL;
                        // The shift keeps only whole KB per second. For example, 5000 B/s gives 4,
                        // and at a rate of 0.5 that adds 2 gold. One tick never adds more than
                        // 300.
                        double addGold = (netSpeed >> 10) * flowGoldRate;
                        if (addGold >= 300.0) {
                            addGold = 300.0;
                        }
                        flowGold += addGold;

                        LogUtils.d(tag, "网速增加金币 = " + addGold);
                    } else {
                        flowGold += idleFlowGoldRate * INTERVAL;
                        LogUtils.d(tag, "无网速时，每" + INTERVAL + "秒时间增加金币 = " + idleFlowGoldRate * INTERVAL);
                    }

                    flowCapReached = false;
                    // Clamps the balance to the cap. A cap of 0 clamps to 0 without counting as
                    // reached, but accrual is then switched off a few lines below anyway.
                    if (flowGold >= flowGoldCap) {
                        flowGold = flowGoldCap;
                        if (flowGoldCap > 0)
                            flowCapReached = true;
                    }

                    // The last count is stored truncated, so fractions carry over. From a last
                    // count of 2, a balance of 3.7 reports 1.7 and stores 3, and a next balance of
                    // 4.2 reports 1.2. Below 1 the event is still posted with an increment of 0,
                    // so listeners see the balance every tick.
                    double addGold = flowGold - lastFlowGoldCount;
                    if (addGold >= 1) {
                        sendFlowEvent(flowGold, flowCount, addGold, flowGoldCap, flowCapReached);
                        lastFlowGoldCount = (int) flowGold;
                    } else {
                        sendFlowEvent(flowGold, flowCount, 0, flowGoldCap, flowCapReached);
                    }
                    if (flowCapReached) {
                        flowStarted = false;
                    }
                    if (flowGoldCap == 0) {
                        flowStarted = false;
                    }
                    // Saved on every active tick, so the balance survives the process being killed
                    // between ticks.
                    reportFlowGold();
                }
                if (powerActive) {
                    //如果正在充电中，则增加充电奖励的金币，满额时不再增加
                    boolean isBatteryCharging = BatteryUtils.isCharging(this);
                    if (isBatteryCharging) {
                        powerGold += powerGoldRate * INTERVAL;
                    }
                    powerCapReached = false;
                    if (powerGold >= powerGoldCap) {
                        powerGold = powerGoldCap;
                        if (powerGoldCap > 0)
                            powerCapReached = true;
                    }
                    double addGold = powerGold - lastPowerGoldCount;
                    if (addGold >= 1) {
                        sendPowerGoldEvent(powerGold, addGold, powerGoldCap, powerCapReached);
                        lastPowerGoldCount = (int) powerGold;
                    } else {
                        sendPowerGoldEvent(powerGold, 0, powerGoldCap, powerCapReached);
                    }
                    LogUtils.d(tag, "充电奖励金币powerGoldCount：" + powerGold + ",addGold=" + addGold);
                    if (powerCapReached) {
                        powerActive = false;
                    }
                    if (powerGoldCap == 0) {
                        powerActive = false;
                    }
                    if (!isBatteryCharging) {
                        powerActive = false;
                    }
                    reportPowerGold();
                }
                LogUtils.d(tag, "isStartFlow = " + flowStarted + " isStartPower = " + powerActive);
                break;
            default:
                break;
        }
    }

    private long getTodayTraffic() {
        if (trafficHelper == null) {
            return 0;
        }
        // Stores the day's start in a field, then sums mobile and Wi-Fi bytes from that start to
        // now. Returns 0 if onCreate has not yet built the helper.
        todayStart = TrafficStatsHelper.getTodayStartTime();
        long todayMobileCount = trafficHelper.getMobileBytes(this, todayStart, System.currentTimeMillis());
        long todayWifiCount = trafficHelper.getWifiBytes(todayStart, System.currentTimeMillis());
        LogUtils.i(tag, "todayMobileCount = " + todayMobileCount + " todayWifiCount = " + todayWifiCount);
        return todayMobileCount + todayWifiCount;

    }

    private long getMonthTraffic() {
        if (trafficHelper == null) {
            return 0;
        }
        // Works like getTodayTraffic, but the window starts at the beginning of the month.
        monthStart = TrafficStatsHelper.getMonthStartTime();
        long monthMobileCount = trafficHelper.getMobileBytes(this, monthStart, System.currentTimeMillis());

        long monthWifiCount = trafficHelper.getWifiBytes(monthStart, System.currentTimeMillis());
        LogUtils.i(tag, "monthMobileCount = " + monthMobileCount + " monthWifiCount = " + monthWifiCount);
        return monthMobileCount + monthWifiCount;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 启用或关闭流量挂机功能
     *
     * @param enable true为启用，false为关闭
     */
    public void setFlowEnabled(boolean enable) {
        // Disabling only clears the flag, and the loop keeps running for speed and power. Enabling
        // restarts the loop through startPolling.
        flowStarted = enable;
        if (flowStarted) {
            startPolling();
        }
    }

    private int getDownSpeed() {

        // Bytes received since the previous call, divided by the three-second interval. The int
        // cast applies to the delta before the division.
        long rxBytes = TrafficStats.getTotalRxBytes() - lastRxBytes;
        lastRxBytes = TrafficStats.getTotalRxBytes();
        return (int) rxBytes / INTERVAL;
    }

    private int getUpSpeed() {

        // Same measurement for transmitted bytes.
        long txBytes = TrafficStats.getTotalTxBytes() - lastTxBytes;
        lastTxBytes = TrafficStats.getTotalTxBytes();

        return (int) txBytes / INTERVAL;
    }

    private void reportFlowGold() {
        ConfigPrefs prefs = ConfigPrefs.INSTANCE;
        // These keys hold the balance and the byte count between runs. onDestroy and each active
        // tick write them.
        prefs.putDouble("KEY_FLOW_REWARD_GOLD", flowGold);
        prefs.putLong("KEY_FLOW_COUNT", flowCount);
    }

    private void reportPowerGold() {
        ConfigPrefs.INSTANCE.putDouble("KEY_POWER_REWARD_GOLD", powerGold);
    }

    private void reportFlow(long upSpeed, long downSpeed) {
        // On Android 6.0 and later without overlay permission, the window is neither shown nor
        // updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !com.garrilix.walk.utils.FloatPermissionUtils.hasPermission(this)) {
            return;
        }

        if (!FloatWindowManager.getInstance().isShowing()) {
            // Whenever the window is not showing, a traffic snapshot is taken just before it is
            // shown.
            FloatWindowManager.getInstance().snapshotTrafficStats();
            FloatWindowManager.getInstance().show(AppConfig.appContext);
        }

        FloatWindowManager.getInstance().updateSpeed(upSpeed, downSpeed);
    }

    private void startPolling() {
        // Clears any pending tick first, so enabling twice never leaves two loops running. The
        // restart delay is INTERVAL * 100, which is 300 ms, not a full interval.
        stopPolling();
        if (handler != null) {
            LogUtils.d(tag, "sendMag");
            handler.postDelayed(pollRunnable, INTERVAL * 100);
        }
    }

    private void stopPolling() {
        LogUtils.d(tag, "removeCallbacks");
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
            // The null token removes every callback and message on this handler, not just
            // pollRunnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void sendFlowEvent(double allGold, long netCount, double addGold, double cap, boolean isCapReached) {
        // Carries the balance, byte count, this tick's increment, the cap and the cap-reached
        // flag.
        EventBus.getDefault().post(new FlowNetEvent(allGold, netCount, addGold, cap, isCapReached));
    }

    private void sendFlowEvent(int flowType, long todayNetCount, long allNetCount) {
    }

    private void sendPowerGoldEvent(double allGold, double addGold, double cap, boolean isCapReached) {
        EventBus.getDefault().post(new PowerGoldEvent(allGold, addGold, cap, isCapReached));
    }
}
