package unnamed;

/**
 * Where the app's server is. The base URL is one setting (KEY_SERVER_URL), so a run or a test can point
 * the app at the server it started; the default is a server on this machine.
 */
public class ServerConfig {
    public static final String KEY_SERVER_URL = "KEY_SERVER_URL";
    private static final String DEFAULT_URL = "http://127.0.0.1:8360/";
    private static final ServerConfig INSTANCE = new ServerConfig();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public String getBaseUrl() {
        return ConfigPrefs.INSTANCE.getString(KEY_SERVER_URL, DEFAULT_URL);
    }

    public void setBaseUrl(String url) {
        ConfigPrefs.INSTANCE.putString(KEY_SERVER_URL, url);
    }

    /** The full URL of a path on the server, e.g. "api/tabs". */
    public String url(String path) {
        return getBaseUrl() + path;
    }

    public String getTabUrl() {
        return url("api/tabs");
    }
}
