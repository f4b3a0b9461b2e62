/*
 * Single-method callback that receives a request mode and a message.
 */
package unnamed;

public interface ResultCallback {
    void onResult(int requestMode, String message);
}
