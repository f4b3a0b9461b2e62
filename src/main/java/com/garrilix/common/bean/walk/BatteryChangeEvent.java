package com.garrilix.common.bean.walk;

/**
 * Posted by BatteryChangingReceiver on each battery broadcast. status is the system's
 * BatteryManager.BATTERY_STATUS_* value (2 charging, 3 discharging, 4 not charging, 5 full).
 * batteryChanging is true for a battery-changed broadcast, which carries the whole battery state
 * and comes on every level or status change; it is false for the bare charger plugged-in or
 * unplugged notices, whose status is 2 or 3.
 */
public class BatteryChangeEvent {

    private final boolean batteryChanging;
    private final int status;

    public BatteryChangeEvent(boolean batteryChanging, int status) {
        this.batteryChanging = batteryChanging;
        this.status = status;
    }

    public boolean isBatteryChanging() {
        return batteryChanging;
    }

    public int getStatus() {
        return status;
    }
}
