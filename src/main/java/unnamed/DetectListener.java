package unnamed;

/**
 * The Wi-Fi check page tells its host that a check reached the point where the reward step follows.
 * The views call it onStatusChanged / onWifiStateChanged and the hosts implement startDetect /
 * onDetectFinished: one callback under four names, so each default hands on to the next and a host
 * overrides the one it uses. The argument asks the host to resume the check afterwards.
 */
public interface DetectListener {

    default void onStatusChanged(boolean resume) {
        onWifiStateChanged(resume);
    }

    default void onWifiStateChanged(boolean resume) {
        startDetect(resume);
    }

    default void startDetect(boolean resume) {
        onDetectFinished(resume);
    }

    default void onDetectFinished(boolean resume) {
    }
}
