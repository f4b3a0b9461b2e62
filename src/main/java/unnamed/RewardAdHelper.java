package unnamed;

import android.app.Activity;

import com.garrilix.ad.msdk.presenter.AdParams;

/**
 * Prepares a reward video of the home page: the position (an EventType value) and task it is
 * played for, the AdParams the ad presenter shows, and the count of rewards given.
 */
public class RewardAdHelper {
    private final Activity activity;
    private int position;
    private String taskId = "";

    public RewardAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void init(int position, String taskId, String extra) {
        this.position = position;
        this.taskId = taskId == null ? "" : taskId;
    }

    public AdParams buildAdParams(int code, int position) {
        return new AdParams(code, position);
    }

    /** Counts a reward given by the ad of the code at the position (event "ad_reward_<code>_<position>"). */
    public void reportReward(int code, int position, String extra) {
        EventTracker.getInstance().track(activity, "ad_reward_" + code + "_" + position);
    }
}
