package unnamed;

/**
 * Told by WifiSafeChecker when the Wi-Fi connection changes: WifiSafeChecker.STATE_WIFI (1) or
 * STATE_NO_WIFI (3). The two check views name it differently, so the first hands on to the second.
 */
public interface DetectLifecycle {

    default void onNetworkStateChanged(int state) {
        onStateChanged(state);
    }

    default void onStateChanged(int state) {
    }
}
