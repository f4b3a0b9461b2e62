package unnamed;

/**
 * Listens to the popup item that PopupBuilder.setListener names. No caller names a member yet.
 */
public interface ItemListener {
}
