package unnamed;

/**
 * The same facts as AppInfo under the names the "my" pages use, and the user they are for.
 */
public class AppInfoHelper extends AppInfo {
    private static final AppInfoHelper INSTANCE = new AppInfoHelper();

    public static AppInfoHelper getInstance() {
        return INSTANCE;
    }

    /** Version name and code, e.g. "1.0.0(100)". */
    public String getBuildVersion() {
        return getVersion() + "(" + getVersionCode() + ")";
    }

    /** The logged-in user's id, "" when nobody is logged in. */
    public String getUid() {
        return UserSession.getInstance().getUserId();
    }
}
