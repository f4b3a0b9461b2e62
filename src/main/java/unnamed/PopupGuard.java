package unnamed;

import android.os.SystemClock;

import com.garrilix.common.app.AppConfig;
import com.garrilix.walk.home.activity.HomeActivity;

/**
 * The gates of the home page's popups and actions. Nothing pops up while the app is not in front
 * (it would appear over another app later); the sign-in and withdraw-guide dialogs wait while
 * another home dialog is on screen; the visible refresh waits while a refresh is under way; the
 * charge-reward button and the reward video ignore a second tap within a second.
 */
public class PopupGuard {
    private static final long TAP_INTERVAL_MS = 1000;
    private static long lastRewardTap = Long.MIN_VALUE / 2;
    private static long lastVideo = Long.MIN_VALUE / 2;

    private static boolean inFront() {
        return AppConfig.app != null && AppConfig.app.getCount() > 0;
    }

    public static boolean canRefreshOnVisible() {
        return HomeActivity.refreshFlag == 0;
    }

    public static boolean canClickPowerReward() {
        long now = SystemClock.elapsedRealtime();
        if (now >= lastRewardTap && now - lastRewardTap < TAP_INTERVAL_MS) {
            return false;
        }
        lastRewardTap = now;
        return inFront();
    }

    public static boolean canShowSignInDialog() {
        return inFront() && HomeActivity.dialogType == 0;
    }

    public static boolean canShowTxGuide() {
        return inFront() && HomeActivity.dialogType == 0;
    }

    public static boolean canShowGoldDialog() {
        return inFront();
    }

    public static boolean canShowSignGoldDialog() {
        return inFront();
    }

    public static boolean canShowVideoAd() {
        long now = SystemClock.elapsedRealtime();
        if (now >= lastVideo && now - lastVideo < TAP_INTERVAL_MS) {
            return false;
        }
        lastVideo = now;
        return inFront();
    }

    public static boolean canShowRedPackAnswer() {
        return inFront();
    }

    public static boolean canShowGoldEventDialog() {
        return inFront();
    }

    public static boolean canShowCountDownDialog() {
        return inFront();
    }

    public static boolean canShowHelpDialog() {
        return inFront();
    }
}
