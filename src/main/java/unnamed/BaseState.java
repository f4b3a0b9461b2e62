package unnamed;

/**
 * A resettable state: a state code, a data buffer and a position in that buffer.
 */
public abstract class BaseState {
    protected int state;
    protected byte[] data;
    protected int position;

    public abstract void reset() throws Exception;
}
