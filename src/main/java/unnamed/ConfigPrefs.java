/*
 * Reads and writes one private preferences file named by NAME through a single static
 * SharedPreferences handle that every accessor shares. init opens the handle, or it is opened on
 * first use if init has not run. Every write goes through apply(), so the in-memory value changes
 * at once while the disk write happens later. There is no getDouble: doubles come back as strings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrilix.common.app.AppConfig;

/**
 * SharedPreferences 封装。方法都是静态的：Kotlin 写 ConfigPrefs.getInt(...)，
 * Java 写 ConfigPrefs.INSTANCE.getInt(...) 或 ConfigPrefs.instance.getInt(...)，都是同一份数据。
 */
public class ConfigPrefs {
    public static final String NAME = "config_prefs";
    public static final ConfigPrefs INSTANCE = new ConfigPrefs();
    public static final ConfigPrefs instance = INSTANCE;

    private static SharedPreferences sp;

    private ConfigPrefs() {
    }

    /** AppConfig.onCreate 调用 */
    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        // When init has not run yet, the file is opened from AppConfig.app, so calls made before
        // init still work.
        if (sp == null) init(AppConfig.app);
        return sp;
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    /** 按值的类型保存 */
    public static void put(String key, Object value) {
        // Float, String and any other type take the last branch, so put(k, 2.5f) saves the string
        // "2.5", and a later getInt on that key throws ClassCastException.
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else if (value instanceof Double) {
            putDouble(key, (Double) value);
        } else {
            putString(key, value == null ? null : String.valueOf(value));
        }
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void setInt(String key, int value) {
        putInt(key, value);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /** SharedPreferences 没有 double，按字符串保存 */
    public static void putDouble(String key, double value) {
        // Read it back with getString and Double.parseDouble.
        putString(key, String.valueOf(value));
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
