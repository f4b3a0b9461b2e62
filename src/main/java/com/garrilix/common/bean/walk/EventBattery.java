package com.garrilix.common.bean.walk;

/**
 * Asks the home page for a red-packet or battery reward of a task: with showVideo the reward video
 * of the position plays, otherwise the red battery dialog opens.
 */
public class EventBattery {
    public static final int POSITION_RED = 1;
    public static final int POSITION_BATTERY = 2;

    private final boolean showVideo;
    private final int position;
    private final String taskId;

    public EventBattery(boolean showVideo, int position, String taskId) {
        this.showVideo = showVideo;
        this.position = position;
        this.taskId = taskId;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public int getPosition() {
        return position;
    }

    public String getTaskId() {
        return taskId;
    }
}
