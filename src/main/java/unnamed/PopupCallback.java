package unnamed;

/**
 * Receives a popup's result. No caller names a member yet.
 */
public interface PopupCallback {
}
