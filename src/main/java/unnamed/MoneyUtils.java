package unnamed;

import java.math.BigDecimal;

/** Money amounts in yuan as shown to the user: at most two decimals, no trailing zeros ("0.3", "12"). */
public class MoneyUtils {

    public static String formatMoney(double money) {
        BigDecimal value = BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return value.signum() == 0 ? "0" : value.toPlainString();
    }

    /** A server amount as text; "0" when it is not a number. */
    public static String formatMoney(String money) {
        try {
            return formatMoney(Double.parseDouble(money));
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
    }
}
