package com.alipay.sdk.m.u;

import android.util.Log;

/**
 * Stand-in for the payment SDK's internal logger (com.alipay.sdk, served by no registry), under
 * the obfuscated names its callers use: logs a caught exception.
 */
public final class u1ed5 {
    public static void ᖝ(Throwable throwable) {
        Log.e("PaySdk", "caught", throwable);
    }
}
