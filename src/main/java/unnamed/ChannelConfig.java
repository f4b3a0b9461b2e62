package unnamed;

import com.garrilix.common.app.AppConfig;

/** The app's distribution channel, sent with the Wi-Fi check's requests. */
public class ChannelConfig {
    private static final ChannelConfig INSTANCE = new ChannelConfig();

    public static ChannelConfig getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        return AppConfig.CHANNEL;
    }
}
