/*
 * Ties a DetectView to a ResultModel and drives a timed scan animation. loadData sends the app
 * config value through the model, and onSuccess hands the data of the first WiFiSafeBean found to
 * the view. startDetect starts a one-second countdown that runs down each item's loadTime. As
 * items finish it updates the view, and it reports how many items have a false status. The host
 * activity is expected to forward onCreate, onResume and onPause, and onPause cancels any running
 * countdown.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.WiFiSafeBean;
import com.garrilix.ydyb.view.DetectView;

import java.util.List;

public class DetectToolPresenter implements DataCallback {
    private String tag = "DetectPresenter";
    private CountDownTimer countDownTimer;
    /**
     * Stops a second countdown from starting while one is active; only cancelTimer clears it.
     */
    private boolean timerRunning;
    /**
     * Set true at the start of each tick and cleared by any item still loading, so it is true only
     * after a tick where every loadTime was already zero.
     */
    private boolean allLoaded;
    private DetectView view;
    private ResultModel model;


    public DetectToolPresenter(Activity activity, DetectListener detectListener, boolean hideBack, boolean notifyOnFinish) {
        this.view = new DetectView(activity,
                this, detectListener, hideBack, notifyOnFinish);
        model = new ResultModel(this);
    }


    /**
     * Example with loadTimes [2, 0]: tick one lowers item 0 to 1 and updates item 1. Tick two
     * lowers item 0 to 0. Tick three finds both at zero, updates both and reports success, so
     * finished items are updated again on every tick.
     */
    private void startCountDown(final List<WiFiSafeBean.SafeListBean> safeList) {
        if (timerRunning) {
            return;
        }
        cancelTimer();
        timerRunning = true;
        // Runs for 100000 ms with a tick each 1000 ms, so the list gets about 100 ticks to finish
        // before onFinish.
        countDownTimer = new CountDownTimer(100000L, 1000L) {
            @Override
            public void onFinish() {
                // A null or empty list reports nothing here, and the timer is left to expire on
                // its own.
                if (safeList != null && !safeList.isEmpty()) {
                    int threatCount = 0;
                    for (WiFiSafeBean.SafeListBean bean:safeList){
                        if (!bean.isStatus()) {
                            threatCount++;
                        }
                    }
                    if (view != null) {
                        view.onDetectSuccess(threatCount);
                    }
                    cancelTimer();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.d(tag, "onTick==" + millisUntilFinished);
                // Once every item has finished, later ticks do nothing until cancelTimer stops the
                // timer.
                if (allLoaded) {
                    return;
                }
                if (safeList != null && !safeList.isEmpty()) {
                    allLoaded = true;
                    int threatCount = 0;
                    for (int i = 0; i < safeList.size(); i++) {
                        WiFiSafeBean.SafeListBean bean = safeList.get(i);
                        int loadTime = bean.getLoadTime();
                        if (loadTime > 0) {
                            allLoaded = false;
                            loadTime--;
                            bean.setLoadTime(loadTime);
                        } else {
                            bean.setLoadTime(0);
                            if (view != null) {
                                view.onSafeListUpdate(i, safeList);
                            }
                        }
                        if (!bean.isStatus()) {
                            threatCount++;
                        }
                    }
                    if (allLoaded) {
                        if (view != null) {
                            view.onDetectSuccess(threatCount);
                        }
                        cancelTimer();
                    }
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Clearing the flag before cancelling lets a later startCountDown build a fresh timer.
     */
    private void cancelTimer() {
        LogUtils.d(tag, "cancelTimerOut");
        timerRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void stopView() {
        if (view != null) {
            view.updateWifiState();
        }
    }

    public View getView() {
        return view.getRootView();
    }

    @Override
    public void onFail(String errMsg, int errCode) {
        if (view != null) {
            view.onFail(errCode, errMsg);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (view != null) {
            view.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onSuccess(Object data, int requestMode) {
        // A non-List argument throws ClassCastException here; a null or empty list is ignored.
        List list = (List) data;
        if (list != null && !list.isEmpty()) {
            // only the first WiFiSafeBean in the list is handled
            for (Object o : list) {
                if (o instanceof WiFiSafeBean) {
                    WiFiSafeBean wiFiSafeBean = (WiFiSafeBean) o;
                    // Only a bean whose position is 2 reaches the view; the loop still stops at
                    // the first WiFiSafeBean of any position.
                    if (wiFiSafeBean.getPosition() == 2) {
                        if (view != null) {
                            view.onSafeDataLoaded(wiFiSafeBean.getData());
                        }
                    }
                    break;
                }
            }
        }
    }

    public void startDetect(List<WiFiSafeBean.SafeListBean> safeList) {
        // Reset first so that a finished earlier run does not make the new ticks return at once.
        allLoaded = false;
        startCountDown(safeList);
    }

    public void onPause() {
        if (view != null) {
            view.release();
        }
        cancelTimer();
    }

    public void loadData() {
        if (model != null) {
            model.request(AppConfig.getInstance().getConfigValue());
        }
    }

    public void onResume() {
        if (view != null) {
            view.startDetectDelayed();
        }
    }
}
