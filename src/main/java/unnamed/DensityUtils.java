/*
 * Converts dp to pixels, draws bounded random numbers from one shared Random, and reads manifest
 * meta-data, falling back to the app channel.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garrilix.common.app.AppConfig;

import java.util.Random;

/**
 * 尺寸换算与随机数。
 */
public class DensityUtils {
    private static final Random RANDOM = new Random();

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** [min, max) 内的随机数，min == max 时返回 min */
    public static int randomInRange(int min, int max) {
        // Also returns min when max is below it.
        return max <= min ? min : min + RANDOM.nextInt(max - min);
    }

    public static int getRandom(int min, int max) {
        return randomInRange(min, max);
    }

    /** 清单 meta-data 中 key 的值；没有配置时用渠道号（"sid" 即渠道） */
    public static String getValue(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Any meta-data type is turned into text, so an integer 100 comes back as "100".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return AppConfig.CHANNEL;
    }
}
