package com.alipay.sdk.m.u;

import android.util.Log;

/**
 * Stand-in for the payment SDK's internal logger (com.alipay.sdk, served by no registry):
 * logs a caught exception.
 */
public final class LogUtil {
    public static void printException(Throwable throwable) {
        Log.e("PaySdk", "caught", throwable);
    }
}
