package unnamed;

import android.app.Activity;

import com.garrilix.ad.msdk.presenter.AdParams;

/**
 * Keeps what a reward ad of a task is shown for (the event type and the task) and builds its ad
 * parameters; a failed ad is counted as an event.
 */
public class RewardTracker {
    private final Activity activity;
    private int eventType;
    private String taskId;
    private String rewardGold;

    public RewardTracker(Activity activity) {
        this.activity = activity;
    }

    public void setup(int eventType, String taskId, String rewardGold) {
        this.eventType = eventType;
        this.taskId = taskId;
        this.rewardGold = rewardGold;
    }

    public AdParams buildLoadParams(int code, int eventType) {
        return new AdParams(code, eventType);
    }

    public void reportError(int code, int eventType, String msg) {
        LogUtils.e("RewardTracker", "ad " + code + " failed for " + eventType + " task " + taskId + " (" + rewardGold + "): " + msg);
        EventTracker.getInstance().onEvent(activity, "reward_ad_fail_" + code);
    }
}
