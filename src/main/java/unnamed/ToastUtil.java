/*
 * Shows toasts through one private show, which builds and shows each toast on the main thread via
 * ThreadUtils.runOnUiThread and keeps the latest in current for getCurrentView; the public entry
 * points differ only in duration.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.garrilix.common.app.AppConfig;

/**
 * Toast 工具（在主线程显示）。
 */
public class ToastUtil {
    private static Toast current;

    public static void show(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showToast(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showError(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    /** 最近一个 Toast 的 View；文字 Toast 在 Android 11 以上没有 View，返回 null */
    public static View getCurrentView() {
        return current == null ? null : current.getView();
    }

    private static void show(final CharSequence msg, final int duration) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call makes a new Toast; the previous one is not cancelled, only no longer
                // held.
                current = Toast.makeText(AppConfig.app, msg, duration);
                current.show();
            }
        });
    }
}
