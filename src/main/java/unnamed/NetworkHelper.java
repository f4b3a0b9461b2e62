package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrilix.common.app.AppConfig;

/** Whether the phone is online. prepare() takes the system's connectivity service before the first request. */
public class NetworkHelper {
    private static ConnectivityManager manager;

    public static void prepare() {
        if (manager == null && AppConfig.app != null) {
            manager = (ConnectivityManager) AppConfig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public static boolean isAvailable() {
        prepare();
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
