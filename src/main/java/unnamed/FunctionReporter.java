/*
 * Counts a function's use on the device by passing the app's context and a per-function event id
 * to EventTracker.onEvent.
 */
package unnamed;

import com.garrilix.common.app.AppConfig;
import com.garrilix.ydyb.constant.Config;

/**
 * 功能使用统计：每打开一次结果页记一次该功能（事件 count_function_<id>）。
 */
public class FunctionReporter {

    public static void reportFunction(Config.FUNCTION function) {
        EventTracker.getInstance().onEvent(AppConfig.getInstance(), "count_function_" + function.id);
    }
}
