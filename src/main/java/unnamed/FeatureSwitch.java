/*
 * Reads one stored on/off switch; the single instance holds no state, and isEnabled is static.
 */
package unnamed;

/**
 * 远程功能开关（ConfigPrefs 的 KEY_FEATURE_SWITCH，默认关闭）：打开时 Wi-Fi 检测先显示开始检测界面。
 */
public class FeatureSwitch {
    public static final String KEY = "KEY_FEATURE_SWITCH";
    private static final FeatureSwitch INSTANCE = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }

    public static boolean isEnabled() {
        // False until something stores the key.
        return ConfigPrefs.getBoolean(KEY, false);
    }
}
