package unnamed;

/**
 * Sent through EventDispatcher when the user leaves the result screen.
 */
public class ResultBackEvent {
}
