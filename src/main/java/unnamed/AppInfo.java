package unnamed;

import com.garrilix.common.app.AppConfig;

/**
 * The app's own facts that its pages show and its requests carry: the channel and the installed
 * version.
 */
public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getChannelId() {
        return AppConfig.CHANNEL;
    }

    /** The installed version name, e.g. "1.0.0". */
    public String getVersion() {
        return DeviceUtils.getVersionName(AppConfig.app);
    }

    public int getVersionCode() {
        return DeviceUtils.getVersionCode();
    }
}
