package unnamed;

public final class ResetState extends BaseState {

    @Override
    public void reset() throws Exception {
        // Sets state to 2 and replaces data with an empty array, with position back at the start.
        state = 2;
        data = new byte[0];
        position = 0;
    }
}
