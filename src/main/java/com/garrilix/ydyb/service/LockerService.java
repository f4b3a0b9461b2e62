/*
 * Runs a sticky background service that listens for power and screen broadcasts. When a charger is
 * plugged in, it opens the charging animation screen. The receiver is registered in onCreate and
 * unregistered in onDestroy. Its handled flag lets one charging session launch the screen at most
 * once, until some other broadcast clears the flag.
 */
package com.garrilix.ydyb.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.garrilix.ydyb.activity.ToolStartChargeAnimActivity;

import unnamed.ConfigPrefs;
import unnamed.DelayedTask;
import unnamed.ThreadUtils;

public class LockerService extends Service {

    private PowerReceiver receiver;

    /**
     * Any failure of startService is caught and printed here, so callers never get an exception
     * from this helper.
     */
    public static void startService(Context context) {
        try {

            Intent intent = new Intent(context, LockerService.class);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 监听充电的变化

       registerPowerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPowerReceiver();
    }

    private void unregisterPowerReceiver() {
        try {
            // A missing receiver makes this a no-op. The field is cleared after unregistering so a
            // later registerPowerReceiver can run again.
            if (receiver == null) {
                return;
            }

            unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerPowerReceiver() {
        try {
            // Skips when a receiver already exists, so the same service never registers two
            // receivers.
            if (receiver != null) {
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // Screen and unlock actions reach onReceive only to reset the handled flag. Only
            // power-connected can start the activity.
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);

            receiver = new PowerReceiver();
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PowerReceiver extends BroadcastReceiver {

        /**
         * Set once a power-connected broadcast has scheduled the activity. It stays set through
         * repeated power-connected broadcasts and is cleared by any other action.
         */
        private boolean handled;

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            Log.e("LockerScreen", "action = " + action);
            // Read on every broadcast, defaulting to 1 when unset, so a changed value takes effect
            // at the next plug-in.
            int mainMode = ConfigPrefs.INSTANCE.getInt("KEY_TO_MAIN_ACTIVITY", 1);
            if (!handled && Intent.ACTION_POWER_CONNECTED.equals(action) && mainMode == 1) {

                handled = true;
                // The activity is started 500 ms later through ThreadUtils rather than inside
                // onReceive.
                ThreadUtils.postDelayed(new DelayedTask() {
                    @Override
                    public void run() {
                        ToolStartChargeAnimActivity.startActivity(context);
                    }
                }, 500L);
            } else if (!Intent.ACTION_POWER_CONNECTED.equals(action)) {
                handled = false;
            }
        }
    }
}
