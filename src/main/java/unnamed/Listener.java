package unnamed;

/**
 * Receives each event that EventDispatcher.notifyListeners sends.
 */
public interface Listener {
    void onEvent(Object event);
}
