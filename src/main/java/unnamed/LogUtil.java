package unnamed;

/**
 * LogUtils 的另一个名字（SignInModel、BindZfbModel、BatteryView 用 LogUtil.d）。
 */
public class LogUtil extends LogUtils {
}
