package com.garrilix.walk.utils;

import java.math.BigDecimal;

/** Gold as shown to the user: as it is below 10000, else in 万 with at most two decimals ("1.25万"). */
public class GoldFormatter {

    public static String formatGold(String gold) {
        long value;
        try {
            value = Long.parseLong(gold.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
        if (value < 10000) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(10000), 2, BigDecimal.ROUND_DOWN)
                .stripTrailingZeros().toPlainString() + "万";
    }
}
