package unnamed;

/**
 * The answer to PermissionDialog: onGranted when the user agrees (the system prompt comes next),
 * onDenied when the user refuses.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
