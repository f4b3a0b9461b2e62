package unnamed;

/**
 * Listens to the popup item that PopupBuilder.setListener names.
 */
public interface ItemListener {
}
