/*
 * Sums received and sent bytes for the whole device on one network type over a time range, and
 * gives the local start of today and of this month to use as range starts. Both byte getters go
 * through query, which turns a missing manager or any failure into 0.
 */
package unnamed;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Calendar;

/**
 * 流量统计：从 NetworkStatsManager 读取一段时间内本机移动网络和 WLAN 的收发字节数（需要使用情况访问权限，
 * 读不到时为 0），以及今日、本月的起始时间。
 */
public class TrafficStatsHelper {
    private final NetworkStatsManager networkStatsManager;

    public TrafficStatsHelper(NetworkStatsManager networkStatsManager) {
        this.networkStatsManager = networkStatsManager;
    }

    public long getMobileBytes(Context context, long startTime, long endTime) {
        return query(ConnectivityManager.TYPE_MOBILE, startTime, endTime);
    }

    public long getWifiBytes(long startTime, long endTime) {
        return query(ConnectivityManager.TYPE_WIFI, startTime, endTime);
    }

    private long query(int networkType, long startTime, long endTime) {
        if (networkStatsManager == null) {
            return 0;
        }
        try {
            NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(networkType, null, startTime, endTime);
            // Received plus sent; for example 300 bytes in and 200 out give 500.
            return bucket.getRxBytes() + bucket.getTxBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getMonthStartTime() {
        Calendar calendar = Calendar.getInstance();
        // Starting from today's midnight means only the day still has to change: a time on day 15
        // at 14:30 becomes day 1 at 00:00 in the default time zone.
        calendar.setTimeInMillis(getTodayStartTime());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
