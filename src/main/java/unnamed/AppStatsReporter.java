/*
 * Builds a one-line device summary joined with "|", stores it in ConfigPrefs and then fires a
 * "count_report" event through EventTracker. The summary holds the maker and model, the Android
 * release, the network type and the screen width in pixels. The other helpers read the build
 * fields, the system services or the resources afresh on each call. getPhoneName, dp2px and
 * hasUsagePermission only pass the call on.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garrilix.walk.utils.PermissionUtils;

/**
 * 设备与网络信息；启动统计没有服务器，report 把设备信息记在本地 ConfigPrefs 的 KEY_STATS_REPORT 下。
 */
public class AppStatsReporter {

    public static void report(Context context) {
        // Example: "Maker Model|13|WIFI|1080". Each call overwrites the value stored before.
        String info = getDeviceName() + "|" + Build.VERSION.RELEASE + "|" + getNetworkType(context)
                + "|" + getScreenWidth(context);
        ConfigPrefs.putString("KEY_STATS_REPORT", info);
        EventTracker.getInstance().onEvent(context, "count_report");
    }

    /** 手机名称，如 "Xiaomi MI 8" */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getPhoneName() {
        return getDeviceName();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /** "WIFI"、"2G"/"3G"/"4G"/"5G"、"移动网络" 或 "无网络" */
    public static String getNetworkType(Context context) {
        // A null context counts as no network instead of throwing.
        if (context == null) return "无网络";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when no default network exists. A network that is
        // present but not connected is also reported as none.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "无网络";
        // Wi-Fi is decided by type first, so the subtype switch below sees only the other types.
        // Any subtype not listed falls to the generic mobile label.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "移动网络";
        }
    }

    /** 是否有使用情况访问权限（流量统计需要） */
    public static boolean hasUsagePermission(Context context) {
        return PermissionUtils.hasUsageAccess(context);
    }
}
