/*
 * Drives a WiFi safety check screen: a ResultModel loads data for the app channel and answers
 * through onSuccess or onError, which hand the safe list to the WifiDetectView or show a failure.
 * startDetect then runs a once-per-second countdown that lowers each item's load time and
 * refreshes items that reach zero. When all items are done it shows the number of unsafe items and
 * cancels the timer two seconds later. The allLoaded and timerRunning flags are shared by
 * startDetect, the timer callbacks and cancelTimer; onPause releases the view and stops the timer.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.WiFiSafeBean;
import com.garrilix.ydyb.view.WifiDetectView;

import java.util.List;

public class DetectPresenter implements DataCallback {
    private WifiDetectView view;
    private String tag = "DetectPresenter";

    /**
     * Set true on the tick where every item's load time is zero, after which further ticks return
     * at once; startDetect clears it.
     */
    private boolean allLoaded;
    /**
     * Stops a second countdown from starting while one is active; only cancelTimer clears it.
     */
    private boolean timerRunning;
    private CountDownTimer timer;
    private ResultModel model;

    public DetectPresenter(Activity activity, DetectListener detectListener, boolean hideBack, boolean notifyMain) {
        this.view = new WifiDetectView(activity, this, detectListener, hideBack, notifyMain);
        this.model = new ResultModel(this);
    }

    private void startCountDown(final List<WiFiSafeBean.SafeListBean> safeListBeans) {
        if (timerRunning) {
            return;
        }
        cancelTimer();
        timerRunning = true;

        // Runs at most 100 seconds with one tick per second.
        timer = new CountDownTimer(100000L, 1000L) {
            @Override
            public void onFinish() {
                // With a null or empty list onFinish does nothing, so timerRunning stays set until
                // cancelTimer runs, for example from onPause.
                if (safeListBeans != null && !safeListBeans.isEmpty()) {
                    int unSafeNum = 0;
                    for (WiFiSafeBean.SafeListBean safeListBean : safeListBeans) {
                        if (!safeListBean.isStatus()) {
                            unSafeNum++;
                        }
                    }
                    if (view != null) {
                        view.showCheckSuccess(unSafeNum);
                    }
                    cancelTimer();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (allLoaded) {
                    return;
                }
                if (safeListBeans != null && !safeListBeans.isEmpty()) {
                    allLoaded = true;
                    int unSafeNum = 0;
                    // Each tick lowers every pending item by one and refreshes items already at
                    // zero; with load times 2 and 0, item 1 refreshes on ticks one to three, item
                    // 0 first on tick three, and tick three sets allLoaded.
                    for (int i = 0; i < safeListBeans.size(); i++) {
                        WiFiSafeBean.SafeListBean safeListBean = safeListBeans.get(i);
                        int loadTime = safeListBean.getLoadTime();
                        if (loadTime > 0) {
                            allLoaded = false;
                            loadTime--;
                            safeListBean.setLoadTime(loadTime);
                        } else {
                            if (view != null) {
                                view.refreshItem(i);
                            }
                        }
                        // Unsafe items are counted on every tick, but the count is shown only on
                        // the tick where all have loaded.
                        if (!safeListBean.isStatus()) {
                            unSafeNum++;
                        }
                    }

                    if (allLoaded) {
                        if (view != null) {
                            view.showCheckSuccess(unSafeNum);
                        }
                        // The timer stays alive two more seconds after success; ticks in that
                        // window return early because allLoaded is set.
                        ThreadUtils.postDelayed(new DelayedTask() {
                            @Override
                            public void run() {
                                cancelTimer();
                            }
                        }, 2000L);
                    }
                }
            }
        };

        timer.start();
    }

    private void cancelTimer() {
        LogUtils.log(tag, "cancelTimerOut");
        // Clearing the flag lets startCountDown begin a new countdown after any cancel.
        timerRunning = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void releaseView() {
        if (view != null) {
            view.scheduleCheck();
        }
    }

    public View getView() {
        return view.getRootView();
    }

    @Override
    public void onSuccess(Object object, int requestMode) {
        // The result is read as a List; the first WiFiSafeBean found reaches the view only when
        // its position is 2.
        List<?> list = (List<?>) object;
        if (list != null && !list.isEmpty()) {
            for (Object o : list) {
                if (o instanceof WiFiSafeBean) {
                    WiFiSafeBean wiFiSafeBean = (WiFiSafeBean) o;
                    if (wiFiSafeBean.getPosition() == 2) {
                        if (view != null) {
                            view.setSafeDataList(wiFiSafeBean.getData());
                        }
                    }
                    // only the first WiFiSafeBean in the list is handled
                    break;
                }
            }
        }
    }

    public void loadData() {
        if (model != null) {
            String channel = AppConfig.getInstance().getChannel();
            model.load(channel);
        }
    }

    @Override
    public void onError(String msg, int requestMode) {
        if (view != null) {
            view.onFail(requestMode, msg);
        }
    }

    public void onPause() {
        if (view != null) {
            view.release();
        }
        cancelTimer();
    }

    public void onRestoreState(Bundle bundle) {
        if (view != null) {
            view.createView(bundle);
        }
    }

    public void onResume() {
        if (view != null) {
            view.triggerRecheck();
        }
    }

    public void startDetect(List<WiFiSafeBean.SafeListBean> safeList) {
        // If a countdown is already running, only this reset takes effect and the running timer
        // keeps working through its own list.
        allLoaded = false;
        startCountDown(safeList);
    }
}
