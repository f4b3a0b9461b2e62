package unnamed;

/** Each tick of a count-down: the time left and the count-down's type. */
public interface CountDownListener<T> {
    void onCountDown(T time, int type);
}
