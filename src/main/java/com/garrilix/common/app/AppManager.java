/*
 * Keeps one process-wide list of live activities. Only AppConfig's lifecycle callbacks change it,
 * through the package-private add, remove and clear, and exitApp and exit finish the activities it
 * holds.
 */
package com.garrilix.common.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理：AppConfig 通过生命周期回调登记每个 Activity，退出时全部 finish。
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    void add(Activity activity) {
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    void clear() {
        activities.clear();
    }

    /** 结束所有 Activity，退出应用 */
    public void exitApp() {
        // Loops over a copy so that changes to the list during the loop cannot break it;
        // activities already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** 从某个页面退出：它和其余所有 Activity 一起结束 */
    public void exit(Activity activity) {
        exitApp();
        // Also finishes a given activity that is missing from the list; null is allowed.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
