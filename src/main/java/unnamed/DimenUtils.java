/*
 * Converts dp to whole pixels: dp times display density, plus 0.5, truncated.
 */
package unnamed;

import android.content.Context;

public final class DimenUtils {

    public static int dpToPx(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }
}
