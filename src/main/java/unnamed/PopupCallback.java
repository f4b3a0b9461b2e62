package unnamed;

/**
 * Receives a popup's result.
 */
public interface PopupCallback {
}
