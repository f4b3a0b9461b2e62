package com.garrilix.common.bean.walk;

/**
 * A task of the home feed was done: type 1 claims its reward at the server, type 2 only refreshes
 * the feed (the user came back from the task).
 */
public class HomeRewardVideoTaskEvent {
    public static final int POSITION_FLOW_REWARD_TASK = 1;

    private final int position;
    private final String task;
    private final int type;

    public HomeRewardVideoTaskEvent(int position, String task, int type) {
        this.position = position;
        this.task = task;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public String getTask() {
        return task;
    }

    public int getType() {
        return type;
    }
}
