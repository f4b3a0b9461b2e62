/*
 * Answers startup and switch questions by reading ConfigPrefs on each call. Nothing is cached
 * here, so a value written to ConfigPrefs shows up at the next check.
 */
package unnamed;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 启动与功能开关判断。
 * 功能开关（34 不累计打卡打开天数、35 打卡不累计连续天数、44 结果页不弹插屏……）来自远程配置，
 * 保存在 ConfigPrefs 的 "KEY_SWITCH_" + id 下，默认关闭。
 */
public class AppStartupChecker {

    /** 6.0 以上需要运行时申请权限 */
    public static boolean needPermissionCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isFeatureEnabled(int id) {
        return ConfigPrefs.getBoolean("KEY_SWITCH_" + id, false);
    }

    /**
     * Gives the same answer as isFeatureEnabled and isFlagEnabled for the same id.
     */
    public static boolean isEnabled(int id) {
        return isFeatureEnabled(id);
    }

    public static boolean isFlagEnabled(int id) {
        return isFeatureEnabled(id);
    }

    /** 应用启动次数已达到 count 次（AppConfig.onCreate 计数） */
    public static boolean isCountReached(int count) {
        return ConfigPrefs.getInt("KEY_APP_START_COUNT", 0) >= count;
    }

    /**
     * Gives the same answer as isCountReached.
     */
    public static boolean isAllowed(int count) {
        return isCountReached(count);
    }

    /** 今天是否已显示过：47 提现引导弹窗（KEY_STEP_TX_DIALOG 记着显示的日期） */
    public static boolean isShownToday(int id) {
        // The stored date is compared as text, so it must have been written in
        // DateUtil.DATE_FORMAT. A missing key gives "" and therefore false.
        String key = id == 47 ? "KEY_STEP_TX_DIALOG" : "KEY_SHOWN_DAY_" + id;
        return getToday().equals(ConfigPrefs.getString(key, ""));
    }

    /** 今天，格式同 DateUtil.DATE_FORMAT */
    public static String getToday() {
        // Uses the default locale and time zone, so the day changes at local midnight.
        return new SimpleDateFormat(DateUtil.DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    /** 当前打卡次数 */
    public static int getSignInCount() {
        return ConfigPrefs.getInt("KEY_TOOL_CLOCK_IN_SUM", 0);
    }
}
