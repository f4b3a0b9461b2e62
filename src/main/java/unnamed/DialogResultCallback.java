package unnamed;

/** A dialog's answer (A) to its caller. */
public interface DialogResultCallback<A, R> {
    R invoke(A result);
}
