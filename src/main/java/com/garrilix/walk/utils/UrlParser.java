package com.garrilix.walk.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads the app's own links, which the server puts in menu rows and task banners:
 * {@code ydyb://task?task=<name>&adType=<type>&url=<encoded link>}. The task names an in-app action
 * (getTask and getAction are one value); adType names the ad or task kind.
 */
public class UrlParser {

    public static final String SCHEME = "ydyb";

    public static boolean isDeepLink(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(SCHEME + "://");
    }

    public static boolean isTaskUrl(String url) {
        return !TextUtils.isEmpty(getTask(url));
    }

    public static String getTask(String url) {
        return param(url, "task");
    }

    public static boolean hasAction(String url) {
        return isTaskUrl(url);
    }

    public static String getAction(String url) {
        return getTask(url);
    }

    /** The adType of an app link; "" for any other link. */
    public static String getAdType(String url) {
        return param(url, "adType");
    }

    private static String param(String url, String name) {
        if (!isDeepLink(url)) {
            return "";
        }
        try {
            String value = Uri.parse(url).getQueryParameter(name);
            return value == null ? "" : value;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
