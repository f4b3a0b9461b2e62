/*
 * Registers a receiver for Wi-Fi state and connectivity broadcasts in the constructor, keeps the
 * last known connected state, and reports only real changes to the DetectLifecycle callback;
 * release unregisters it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Watches the Wi-Fi: when it is switched on or off or the connection changes, tells the check page
 * STATE_WIFI (connected) or STATE_NO_WIFI, once per change. release() stops watching.
 */
public class WifiSafeChecker {
    public static final int STATE_WIFI = 1;
    public static final int STATE_NO_WIFI = 3;

    private final Context context;
    private final DetectLifecycle callback;
    private boolean connected;
    private BroadcastReceiver receiver;

    public WifiSafeChecker(Context context, DetectLifecycle callback) {
        // The receiver is registered on the application context, so it stays live after the page
        // is gone until release is called.
        this.context = context.getApplicationContext();
        this.callback = callback;
        // Seeding with the current state drops any broadcast that finds nothing changed, such as
        // one arriving right after registering or a second action for the same change.
        this.connected = WifiUtils.isWifiConnected(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean now = WifiUtils.isWifiConnected(c);
                if (now == connected) return;
                connected = now;
                if (WifiSafeChecker.this.callback != null) {
                    WifiSafeChecker.this.callback.onNetworkStateChanged(now ? STATE_WIFI : STATE_NO_WIFI);
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(receiver, filter);
    }

    public void release() {
        if (receiver != null) {
            // Nulling the receiver lets a second release pass without unregistering twice.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
