package unnamed;

/** The withdraw guide's two ways out: closed, or "withdraw now" (bind the chat account first). */
public interface TxGuideListener {
    void onClose();

    void onBindClick();
}
