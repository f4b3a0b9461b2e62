/*
 * Each getter reads one extra from the sticky battery broadcast, fetched again on every call, so
 * getBatteryLevel reads it twice. The context is the caller's, else the one saved by init, else
 * AppConfig.app. With no context, or no sticky broadcast, each getter returns its default.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.garrilix.common.app.AppConfig;

/**
 * 电池信息：读取系统粘性广播 ACTION_BATTERY_CHANGED。
 */
public class BatteryUtils {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, so the static field never holds an activity.
        if (context != null) appContext = context.getApplicationContext();
    }

    private static int extra(Context context, String name, int def) {
        Context ctx = context != null ? context : appContext != null ? appContext : AppConfig.app;
        if (ctx == null) return def;
        // With a null receiver nothing is registered. The call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent intent = ctx.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent == null ? def : intent.getIntExtra(name, def);
    }

    /** 原始电量值（EXTRA_LEVEL） */
    public static int getLevel(Context context) {
        return extra(context, BatteryManager.EXTRA_LEVEL, 0);
    }

    /** 电量满值（EXTRA_SCALE，一般为 100） */
    public static int getMaxLevel(Context context) {
        return extra(context, BatteryManager.EXTRA_SCALE, 100);
    }

    /** 电量百分比 */
    public static int getBatteryLevel(Context context) {
        int scale = getMaxLevel(context);
        // Example: level 45 of scale 50 gives 45*100/50 = 90. Integer division rounds down. A
        // scale of 0 or less gives 0 instead of dividing by zero.
        return scale <= 0 ? 0 : getLevel(context) * 100 / scale;
    }

    /** 温度，单位 0.1℃ */
    public static int getTemperature(Context context) {
        return extra(context, BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    public static int getBatteryTemperature(Context context) {
        return getTemperature(context);
    }

    /** 电压，单位 mV */
    public static int getVoltage(Context context) {
        return extra(context, BatteryManager.EXTRA_VOLTAGE, 0);
    }

    public static int getBatteryVoltage(Context context) {
        return getVoltage(context);
    }

    /** 正在充电或已充满（接着电源） */
    public static boolean isCharging(Context context) {
        int status = extra(context, BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Both statuses count, so a battery that is full but still plugged in reads as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
