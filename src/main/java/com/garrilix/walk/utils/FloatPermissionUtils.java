package com.garrilix.walk.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The floating window's permission: drawing over other apps.
 */
public class FloatPermissionUtils {

    public static boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
