package com.garrilix.walk.utils;

import java.util.Locale;

/** Time spans for countdowns. */
public class TimeUtils {

    /** A span in milliseconds as "HH:mm:ss". */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
