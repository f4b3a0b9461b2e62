/*
 * Asks the ConnectivityManager for the active network on every call, with nothing cached.
 * AppConfig.app must already be set.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrilix.common.app.AppConfig;

/** Whether the phone has a connected network. */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppConfig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
