package unnamed;

/**
 * Called once when a scan view's animation has run through its list.
 */
public interface AnimationStopListener {
    void onStop();
}
