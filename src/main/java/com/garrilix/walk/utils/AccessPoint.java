package com.garrilix.walk.utils;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import androidx.annotation.NonNull;

/**
 * A Wi-Fi network seen in a scan: its name, security and signal, the saved configuration if any, and
 * whether it is the network in use. The list sorts the network in use first, then saved ones, then by
 * signal, then by name.
 */
public class AccessPoint implements Comparable<AccessPoint> {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private final String ssid;
    private final int security;
    private final int rssi;
    private WifiConfiguration config;
    private NetworkInfo networkInfo;

    public AccessPoint(Context context, ScanResult result) {
        this.ssid = result.SSID;
        this.security = getSecurity(result);
        this.rssi = result.level;
    }

    /** The SSID without the double quotes that WifiInfo and WifiConfiguration put around it. */
    public static String formatSsid(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid == null ? "" : ssid;
    }

    /** The security of a scanned network from its capabilities: one of the SECURITY_ values. */
    public static int getSecurity(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /** The SSID in quotes, the form WifiConfiguration.SSID holds. */
    public String getSsid() {
        return "\"" + ssid + "\"";
    }

    public int getSecurity() {
        return security;
    }

    public void setConfig(WifiConfiguration config) {
        this.config = config;
    }

    /** Takes the state of the network in use when it is this one. */
    public void update(WifiConfiguration config, WifiInfo info, NetworkInfo networkInfo) {
        if (info != null && getSsid().equals(info.getSSID())) {
            if (config != null) {
                this.config = config;
            }
            this.networkInfo = networkInfo;
        }
    }

    public boolean isActive() {
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public int compareTo(@NonNull AccessPoint other) {
        if (isActive() != other.isActive()) {
            return isActive() ? -1 : 1;
        }
        if ((config != null) != (other.config != null)) {
            return config != null ? -1 : 1;
        }
        if (rssi != other.rssi) {
            return other.rssi - rssi;
        }
        return ssid.compareToIgnoreCase(other.ssid);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccessPoint)) {
            return false;
        }
        AccessPoint other = (AccessPoint) o;
        return ssid.equals(other.ssid) && security == other.security;
    }

    @Override
    public int hashCode() {
        return ssid.hashCode() * 31 + security;
    }
}
