package unnamed;

/** The user confirmed the reward tips dialog (watch a video for the reward). */
public interface RewardCallback {

    void onConfirm();
}
