package unnamed;

/**
 * Called when the CPU scan view has finished its scan.
 */
public interface ScanStopListener {
    void onStop();
}
