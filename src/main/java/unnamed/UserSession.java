/*
 * Reads the logged-in user's id from ConfigPrefs; isLoggedIn is true exactly when that id is
 * non-empty, and getUserId turns a stored null into an empty string.
 */
package unnamed;

/**
 * 登录用户：用户 id 保存在 ConfigPrefs 的 KEY_USER_ID 下，设置了 id 即为已登录。
 */
public class UserSession {
    public static final String KEY_USER_ID = "KEY_USER_ID";
    private static final UserSession INSTANCE = new UserSession();

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public static boolean isLoggedIn() {
        return !getInstance().getUserId().isEmpty();
    }

    /** 未登录时返回 "" */
    public String getUserId() {
        String uid = ConfigPrefs.getString(KEY_USER_ID, "");
        return uid == null ? "" : uid;
    }
}
