/*
 * Checks the special permissions the app relies on: usage access, writing system settings,
 * storage, drawing over other apps, and exemption from battery optimization. Each method returns
 * false for a null context instead of throwing, and hasPermission needs both usage access and the
 * system-settings write grant.
 */
package com.garrilix.walk.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * 权限判断。
 */
public class PermissionUtils {

    /** 使用情况访问权限（AppOpsManager OPSTR_GET_USAGE_STATS） */
    public static boolean hasUsageAccess(Context context) {
        if (context == null) return false;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) return false;
        // checkOpNoThrow gives this uid's mode for the usage-stats op; errored or ignored modes
        // fall through to false below.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // MODE_DEFAULT means no per-app choice is recorded, so the answer falls back to whether
        // the PACKAGE_USAGE_STATS permission itself is granted.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        return hasUsageAccess(context);
    }

    /** 省电模式所需的全部权限：使用情况访问 + 修改系统设置（亮度、超时） */
    public static boolean hasPermission(Context context) {
        // With a null context the && stops at hasUsageAccess, so canWrite is never asked about
        // null.
        return hasUsageAccess(context) && Settings.System.canWrite(context);
    }

    public static boolean hasStoragePermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** 悬浮窗权限 */
    public static boolean hasOverlayPermission(Context context) {
        return context != null && Settings.canDrawOverlays(context);
    }

    /** 是否已加入电池优化白名单 */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (context == null) return false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
