/*
 * Static wrappers over android.util.Log at three levels. Each alias forwards to d, i or e, and
 * those pass the message through String.valueOf, so a null message is logged as the text "null".
 */
package unnamed;

import android.util.Log;

/**
 * 日志工具，各文件用了不同的方法名：d/debug/logD/log、i/info、e/logE。
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logD(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg) {
        e(tag, msg);
    }
}
