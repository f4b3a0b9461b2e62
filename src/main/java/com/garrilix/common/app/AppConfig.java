/*
 * The Application subclass publishes itself through five static fields and AppContext.app at the
 * start of onCreate, counts app starts in ConfigPrefs, and tracks activities with lifecycle
 * callbacks. Creation and destruction keep AppManager's list, and start and stop keep the visible
 * count. The other members are in-memory flags that other code sets and reads during a session.
 * None of them is saved, so each new process starts with all of them false or zero.
 */
package com.garrilix.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import unnamed.ConfigPrefs;
import unnamed.UserSession;

/**
 * 应用 Application：全局 Context 与应用状态。
 * instance / INSTANCE / app / appContext / context 是同一个对象（各文件用了不同的名字）。
 */
public class AppConfig extends Application {
    /** 渠道号，请求配置、工具列表时上报 */
    public static final String CHANNEL = "ydyb";

    public static AppConfig instance;
    public static AppConfig INSTANCE;
    public static AppConfig app;
    public static AppConfig appContext;
    public static AppConfig context;

    private boolean loaded;      // 远程配置已加载（SplashAdLoader 设置）
    private boolean ready;       // 主界面已创建
    private boolean usageGuideShown; // 用户已看过使用情况访问权限引导
    private boolean vip;         // 付费/会员状态，默认关闭
    private boolean loginRequired; // 下一个 H5 页面需要登录
    private int adScene;         // 当前广告场景
    private int count;           // 已启动（可见）的 Activity 数

    public static AppConfig getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All five aliases point to this object before anything else runs, so getInstance and the
        // other static fields stay null until onCreate has started.
        instance = INSTANCE = app = appContext = context = this;
        AppContext.app = this;
        // Initialised before the next line, which reads and writes the start count through
        // ConfigPrefs; on a first start the count goes from the default 0 to 1.
        ConfigPrefs.init(this);
        // 启动次数，AppStartupChecker.isCountReached 使用
        ConfigPrefs.putInt("KEY_APP_START_COUNT", ConfigPrefs.getInt("KEY_APP_START_COUNT", 0) + 1);
        // The AppManager singleton lives as long as the process, so clearing it here starts the
        // activity list empty before the callbacks add to it.
        AppManager.getInstance().clear();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppManager.getInstance().add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts (1), B opens over it and starts (2), then A stops (1); once
                // every activity has stopped in the background, count is 0.
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps count at zero or above if a stop arrives for an activity whose
                // start was not counted.
                if (count > 0) count--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppManager.getInstance().remove(activity);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** 与 isReady 同一个判断：应用就绪后直接展示广告，不再弹激励提示 */
    public boolean skipRewardTips() {
        return ready;
    }

    public void setUsageGuideShown(boolean usageGuideShown) {
        this.usageGuideShown = usageGuideShown;
    }

    public boolean isVip() {
        return vip;
    }

    /** 只供测试调用：付费状态在应用内不会被打开 */
    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * isAdFree and isAdDisabled return the same vip flag as isVip.
     */
    public boolean isAdFree() {
        return vip;
    }

    public boolean isAdDisabled() {
        return vip;
    }

    /** 前台（已 start 未 stop）的 Activity 数 */
    public int getCount() {
        return count;
    }

    public String getChannel() {
        return CHANNEL;
    }

    public String getConfigValue() {
        return CHANNEL;
    }

    /** 用户 id（未登录时为 ""）。不能叫 getUserId：ContextWrapper 已有隐藏的 int getUserId() */
    public String readUid() {
        return UserSession.getInstance().getUserId();
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setOpenWebView(boolean openWebView) {
        // Writes the same flag as setLoginRequired, so isLoginRequired reports whichever of the
        // two setters ran last.
        this.loginRequired = openWebView;
    }

    public void setAdScene(int adScene) {
        this.adScene = adScene;
    }
}
