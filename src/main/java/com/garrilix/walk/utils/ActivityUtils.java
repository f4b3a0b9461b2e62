package com.garrilix.walk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Activity state checks and the battery state, read from the system's sticky battery broadcast.
 */
public class ActivityUtils {

    /** A context something may still be shown from: not null, and not a finishing activity. */
    public static boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /** The activity is resumed, i.e. in front of the user. */
    public static boolean isActivityForeground(Activity activity) {
        if (!isAvailable(activity)) {
            return false;
        }
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        return activity.hasWindowFocus();
    }

    /** Battery level in percent of the scale, 0 when unknown. */
    public static int getBatteryLevel(Context context) {
        Intent battery = batteryIntent(context);
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale > 0 ? level * 100 / scale : level;
    }

    /** The level the battery counts up to (BatteryManager.EXTRA_SCALE), 100 when unknown. */
    public static int getBatteryScale(Context context) {
        Intent battery = batteryIntent(context);
        int scale = battery == null ? 100 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale > 0 ? scale : 100;
    }

    /** Charging or full on the charger. */
    public static boolean isCharging(Context context) {
        Intent battery = batteryIntent(context);
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private static Intent batteryIntent(Context context) {
        if (context == null) {
            return null;
        }
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
