/*
 * Each switch changes one system control. Bluetooth goes through the default adapter, the ringer
 * through AudioManager, and the vibrate-when-ringing and touch-feedback values through
 * Settings.System. Those settings are written only when the app can write system settings. The
 * sound and vibration switches read each other's state, so that the ringer mode keeps agreeing
 * with the vibrate setting. Refused changes are logged and never thrown.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * Switches of the power-saving modes. Sound is the ringer: on is normal, off is vibrate-only.
 * Vibration is "vibrate when ringing"; with it off, a ringer without sound is silent. Touch is the
 * system's touch feedback. Where the system refuses a change (Bluetooth from API 33, silent mode without
 * Do Not Disturb access), it stays as it was.
 */
public class BoostController {

    public static void enableBluetooth() {
        setBluetooth(true);
    }

    public static void disableBluetooth() {
        setBluetooth(false);
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    private static void setBluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter means there is no Bluetooth hardware. An adapter already in the requested
        // state needs nothing done.
        if (adapter == null || adapter.isEnabled() == on) return;
        try {
            if (on) adapter.enable(); else adapter.disable();
        } catch (SecurityException e) {
            LogUtils.e("BoostController", "bluetooth: " + e.getMessage());
        }
    }

    public static void enableSound(Context context) {
        setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
    }

    public static void disableSound(Context context) {
        // The vibrate setting is read with a default of 1, so when it is unset, sound off means
        // vibrate rather than silent.
        setRingerMode(context, isVibrateWhenRinging(context) ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
    }

    public static void enableVibration(Context context) {
        // The setting is written first. If that write is not allowed, a silent ringer is still
        // moved to vibrate.
        setVibrateWhenRinging(context, true);
        if (audio(context).getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
        }
    }

    public static void disableVibration(Context context) {
        setVibrateWhenRinging(context, false);
        // Only a ringer in vibrate mode is changed. A normal ringer stays normal, so sound is
        // unaffected.
        if (audio(context).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
        }
    }

    public static void setTouchFeedback(Context context, boolean on) {
        putSetting(context, Settings.System.HAPTIC_FEEDBACK_ENABLED, on);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private static void setRingerMode(Context context, int mode) {
        try {
            audio(context).setRingerMode(mode);
        } catch (SecurityException e) {
            LogUtils.e("BoostController", "ringer: " + e.getMessage());
        }
    }

    private static boolean isVibrateWhenRinging(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1) == 1;
    }

    private static void setVibrateWhenRinging(Context context, boolean on) {
        putSetting(context, Settings.System.VIBRATE_WHEN_RINGING, on);
    }

    private static void putSetting(Context context, String name, boolean on) {
        // Without the write-settings grant the change is skipped without any error.
        if (!Settings.System.canWrite(context)) return;
        try {
            Settings.System.putInt(context.getContentResolver(), name, on ? 1 : 0);
        } catch (IllegalArgumentException | SecurityException e) {
            LogUtils.e("BoostController", name + ": " + e.getMessage());
        }
    }
}
