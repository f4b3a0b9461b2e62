package com.garrilix.common.bean.walk;

/** A device found on the Wi-Fi network (passed as JSON to the device list). */
public class DeviceInfo {
    public String mIp;
    public String mDeviceName;

    public DeviceInfo(String ip, String deviceName) {
        this.mIp = ip;
        this.mDeviceName = deviceName;
    }
}
