package unnamed;

/** The header of the home feed asks to be refreshed. */
public interface HomeActionListener {
    void onHeaderRefresh();
}
