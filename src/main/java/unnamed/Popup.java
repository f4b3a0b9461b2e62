package unnamed;

/**
 * A popup made from the settings a PopupBuilder collected.
 */
public class Popup {
    final PopupParams params;

    public Popup(PopupParams params) {
        this.params = params;
    }
}
