package unnamed;

/**
 * DateUtil.format(year, month, day, pattern) 的格式。
 */
public enum DatePattern {
    YEAR_MONTH("yyyy-MM"),
    DATE("yyyy-MM-dd");

    public final String pattern;

    DatePattern(String pattern) {
        this.pattern = pattern;
    }
}
