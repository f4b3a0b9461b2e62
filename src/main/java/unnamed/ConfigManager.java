package unnamed;

import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.AppConfigBean;

/**
 * Holds the state of the remote configuration; reset() drops what was loaded so it is loaded again.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        SplashAdLoader.appConfig = SplashAdLoader.config = new AppConfigBean();
        AppConfig.INSTANCE.setLoaded(false);
    }
}
