/*
 * Parses dates, formats them and counts days in the device's default time zone, and a shared
 * instance reports today's year, month and day. Every formatter is built inside its own call, so
 * callers never share a SimpleDateFormat.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。
 */
public class DateUtil {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /** 图表日期标签的格式 */
    public static final String DAY_FORMAT = "MM-dd";
    private static final DateUtil INSTANCE = new DateUtil();

    /** 今天的年月日 */
    public static DateUtil getInstance() {
        return INSTANCE;
    }

    public int getYear() {
        // Each getter reads a new Calendar, so calls made across midnight can mix two days.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1-12 */
    public int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** 空字符串或格式不对时返回 null */
    public static Date parseDate(String date, String pattern) {
        if (date == null || date.isEmpty()) return null;
        try {
            // The default format is lenient, so an out-of-range month or day rolls over instead of
            // giving null.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 两个日期相隔的自然天数；没有起始日期时按同一天算（0） */
    public static int daysBetween(Date from, Date to) {
        if (from == null || to == null) return 0;
        long diff = startOfDay(to) - startOfDay(from);
        // Rounding absorbs days of 23 or 25 hours around clock changes: 23 hours is 0.96 days and
        // counts as 1. The result is negative when from is later than to.
        return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 秒数格式化为 mm:ss */
    public static String formatSeconds(int seconds) {
        if (seconds < 0) seconds = 0;
        // Minutes are not capped: 125 gives "02:05" and 3600 gives "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 图表日期标签，如 "06-18" */
    public static String format(Date date) {
        return new SimpleDateFormat(DAY_FORMAT, Locale.getDefault()).format(date);
    }

    /** month 为 1-12 */
    public static String format(int year, int month, int day, DatePattern pattern) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return new SimpleDateFormat(pattern.pattern, Locale.getDefault()).format(c.getTime());
    }
}
