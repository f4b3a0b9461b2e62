package com.garrilix.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.garrilix.common.bean.walk.BatteryChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered at runtime by the pages that show the battery, for ACTION_BATTERY_CHANGED,
 * ACTION_POWER_CONNECTED and ACTION_POWER_DISCONNECTED. Each broadcast is posted on EventBus as a
 * BatteryChangeEvent with the BatteryManager status; plugging in counts as charging, unplugging as
 * discharging. Only a battery-changed broadcast is flagged as a battery change (see the event).
 */
public class BatteryChangingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        int status;
        switch (intent.getAction()) {
            case Intent.ACTION_POWER_CONNECTED:
                status = BatteryManager.BATTERY_STATUS_CHARGING;
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                status = BatteryManager.BATTERY_STATUS_DISCHARGING;
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                break;
            default:
                return;
        }
        boolean batteryChanged = Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction());
        EventBus.getDefault().post(new BatteryChangeEvent(batteryChanged, status));
    }
}
