package com.garrilix.common.bean.walk;

/** A network the user had repaired by the Wi-Fi check: its SSID, when, and the state (1 repaired). */
public class WiFiRepairBean {
    private final String ssid;
    private final long time;
    private final int status;

    public WiFiRepairBean(String ssid, long time, int status) {
        this.ssid = ssid;
        this.time = time;
        this.status = status;
    }

    public String getSsid() {
        return ssid;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
