package com.garrilix.ydyb.constant;

import com.garrilix.ydyb.R;

/**
 * The phone-care functions the boost screen runs and the result screen reports, with their title
 * and the id that travels in intents.
 */
public class Config {

    public enum FUNCTION {
        PHONE_BOOST(1, R.string.function_phone_boost),
        POWER_SAVING(2, R.string.function_power_saving),
        CPU_COOLER(3, R.string.function_cpu_cooler),
        DEEP_CLEAN(4, R.string.function_deep_clean);

        public final int id;
        public final int title;

        FUNCTION(int id, int title) {
            this.id = id;
            this.title = title;
        }
    }

    /** The function with that id, or null (0, the missing extra, matches none). */
    public static FUNCTION fromId(int id) {
        for (FUNCTION function : FUNCTION.values()) {
            if (function.id == id) {
                return function;
            }
        }
        return null;
    }
}
