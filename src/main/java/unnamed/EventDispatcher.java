/*
 * Keeps one lazily created shared dispatcher and passes each event object to every listener in its
 * list, in list order, on the calling thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
    private static EventDispatcher instance;

    private List<Listener> listeners;

    public EventDispatcher() {
        this.listeners = new ArrayList<>();
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }

        return instance;
    }

    public void notifyListeners(Object event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
