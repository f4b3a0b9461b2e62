package unnamed;

/**
 * Result of loading the configuration and the splash ad. An error message may be a command: "exit"
 * quits the app, "reLoad" loads again.
 */
public interface ConfigLoadCallback {
    void onSuccess(int code, String msg);

    void onFail(int code, String errMsg);
}
