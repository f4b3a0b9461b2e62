package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Sets the system screen brightness from a percentage (0–100), in manual mode. Writing system
 * settings needs the "modify system settings" grant; without it nothing changes.
 */
public class BrightnessHelper {

    public static void setBrightness(Context context, float percent) {
        if (context == null || !Settings.System.canWrite(context)) return;
        int value = Math.round(Math.max(0f, Math.min(100f, percent)) * 255 / 100f);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }
}
