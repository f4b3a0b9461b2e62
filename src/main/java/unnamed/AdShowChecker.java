/*
 * Reads both flags from the AppConfig singleton on every call, so nothing is cached here.
 */
package unnamed;

import com.garrilix.common.app.AppConfig;

/**
 * 插屏广告展示前的检查：应用已就绪（主界面已打开）且广告未关闭。
 */
public class AdShowChecker {

    public static boolean checkReady() {
        AppConfig app = AppConfig.getInstance();
        return app.isReady() && !app.isAdDisabled();
    }
}
