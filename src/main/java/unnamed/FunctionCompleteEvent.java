package unnamed;

import com.garrilix.ydyb.constant.Config;

/**
 * Sent through EventDispatcher when the user leaves the result screen of a finished deep clean.
 */
public class FunctionCompleteEvent {
    private final Config.FUNCTION function;

    public FunctionCompleteEvent(Config.FUNCTION function) {
        this.function = function;
    }

    public Config.FUNCTION getFunction() {
        return function;
    }
}
