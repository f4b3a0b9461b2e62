package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Sets how long the screen stays on without a touch, in milliseconds. Needs the "modify system
 * settings" grant; without it nothing changes.
 */
public class ScreenTimeout {

    public static void setScreenTimeout(Context context, int millis) {
        if (context == null || !Settings.System.canWrite(context)) return;
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, millis);
    }
}
