package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garrilix.common.app.AppConfig;
import com.garrilix.walk.utils.AccessPoint;

import java.util.List;

/**
 * The Wi-Fi connection: name, signal, security, speed and addresses. Methods without a Context use the
 * application's. Addresses come from WifiInfo and DhcpInfo, whose ints hold the first octet lowest.
 */
public class WifiUtils {

    private static WifiManager wifiManager(Context context) {
        Context c = context != null ? context : AppConfig.app;
        return (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getWifiInfo(Context context) {
        return wifiManager(context).getConnectionInfo();
    }

    /** The SSID as WifiInfo gives it (in quotes), or null when there is none. */
    public static String getSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? null : info.getSSID();
    }

    /** The network's name without quotes. */
    public static String getWifiName() {
        return AccessPoint.formatSsid(getSsid(null));
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /** Signal strength in percent (0-100). */
    public static int getSignal(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 101);
    }

    /** Security of the network in use, from the scan: AccessPoint.SECURITY_NONE, _WEP (1), _PSK (2), _EAP (3). */
    public static int getSecurityType() {
        String name = getWifiName();
        List<ScanResult> results = wifiManager(null).getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (name.equals(result.SSID)) return AccessPoint.getSecurity(result);
            }
        }
        return AccessPoint.SECURITY_NONE;
    }

    /** The phone's address on the Wi-Fi (Android hides the real MAC, so the diagnosis page's address row shows this). */
    public static String getPhoneIp(Context context) {
        WifiInfo info = getWifiInfo(context);
        return toIp(info == null ? 0 : info.getIpAddress());
    }

    /** Link speed in Mbps. */
    public static int getLinkSpeed() {
        WifiInfo info = getWifiInfo(null);
        return info == null ? 0 : info.getLinkSpeed();
    }

    public static String getRouterIp(Context context) {
        DhcpInfo dhcp = wifiManager(context).getDhcpInfo();
        return toIp(dhcp == null ? 0 : dhcp.gateway);
    }

    public static String getPhoneIp() {
        return getPhoneIp(null);
    }

    /** The network mask of the Wi-Fi, or 0 when unknown. */
    public static int getNetmask(Context context) {
        DhcpInfo dhcp = wifiManager(context).getDhcpInfo();
        return dhcp == null ? 0 : dhcp.netmask;
    }

    /** An address int as WifiInfo and DhcpInfo hold it (first octet lowest) in dotted form. */
    public static String toIp(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
