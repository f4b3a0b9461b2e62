package com.garrilix.walk.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrilix.common.bean.AppConfigBean;
import com.garrilix.walk.dialog.BaseDialogFragment;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.walk.home.fragment.BatteryChangeFragment;
import com.garrilix.ydyb.TestApp;
import com.google.gson.Gson;
import com.walk.home.health.activity.HomeSplashActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.OutsideServices;
import unnamed.AppStatus;
import unnamed.ConfigPrefs;
import unnamed.HomePresenter;
import unnamed.PopupGuard;
import unnamed.SplashAdLoader;

/** The home charge tab's tests share: the remote config, the battery, opening the home screen and finding its rows. */
public final class HomeTestSupport {
    private static ActivityController<HomeActivity> controller;

    private HomeTestSupport() {
    }

    /** Clears what a previous test left in the app's statics; the config is the one the splash would have loaded. */
    public static void reset(String config) {
        SplashAdLoader.appConfig = SplashAdLoader.config = new Gson().fromJson(config, AppConfigBean.class);
        HomePresenter.isChargeRewardOpen = false;
        HomePresenter.remainingRewardCount = -1;
        AppStatus.isRewardMode = false;
        HomeActivity.dialogType = 0;
        HomeActivity.refreshFlag = 0;
        OutsideServices.reset();
        // The guard's last taps, from an earlier test's clock.
        for (String tap : new String[]{"lastRewardTap", "lastVideo"}) {
            try {
                java.lang.reflect.Field field = PopupGuard.class.getDeclaredField(tap);
                field.setAccessible(true);
                field.setLong(null, Long.MIN_VALUE / 2);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void battery(int level, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    /** Opens the earning-mode home screen from the splash and waits for its feed. */
    public static HomeActivity open() {
        HomeActivity activity = launch();
        await(() -> find(activity, "每日任务") != null);
        return activity;
    }

    /** The splash goes on to the home screen (not the tool mode's main screen) when KEY_TO_MAIN_ACTIVITY is not 1. */
    public static HomeActivity launch() {
        ConfigPrefs.putInt("KEY_TO_MAIN_ACTIVITY", 2);
        ActivityController<HomeSplashActivity> splash = Robolectric.buildActivity(HomeSplashActivity.class).setup();
        Intent next = TestApp.nextStarted();
        splash.pause().stop().destroy(); // it has finished

        controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        return controller.get();
    }

    public static void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** The home screen goes to the background for this long, then comes back. */
    public static void background(Duration time) {
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static BatteryChangeFragment page(Activity activity) {
        return (BatteryChangeFragment) ((HomeActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /** Lets time pass on the main thread (posted and delayed tasks run) while the server answers, until the condition holds (at most 10 s). */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void advance(int millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    public static <T extends View> T view(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** The shown TextView with this text, or null. */
    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The dialog of this class that the home page shows now, or null. */
    public static <T extends BaseDialogFragment> T dialog(Activity activity, Class<T> type) {
        for (Fragment fragment : page(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((BaseDialogFragment) fragment).isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button (id btnTv) of the feed row whose title is this. */
    public static TextView button(Activity activity, String title) {
        TextView titleView = find(activity, title);
        View row = titleView == null ? null : (View) titleView.getParent().getParent();
        return row == null ? null : row.findViewById(com.garrilix.walk.R.id.btnTv);
    }
}
