/*
 * Has two roles. Its int constants name the ad positions and event kinds that other events carry,
 * such as UserVerityEvent's position. An instance is an immutable event: whether to show a dialog,
 * a position, a type string and the event, task and ratio values it concerns.
 */
package com.garrilix.common.event;

/**
 * The app's event kinds and ad positions (int constants), and the EventBus event that asks the
 * home page to show a gold or task dialog.
 */
public class EventType {

    /**
     * The nine constants have distinct values 1 to 9, so an int taken from an event matches at
     * most one of them; changing a value changes what every receiver sees.
     */
    public static final int POSITION_CHARGE = 1;
    public static final int POSITION_CHARGE_TASK = 2;
    public static final int POSITION_POWER_REWARD = 3;
    public static final int POSITION_RED_PACK = 4;
    public static final int POSITION_SIGN_VERIFY = 5;
    public static final int USER_INFO = 6;
    public static final int CONTINUE_TO_MAIN = 7;
    public static final int TOOL_DETECT = 8;
    public static final int AD_TASK = 9;

    /**
     * All fields are final and set only by the constructor, so every subscriber of one posted
     * event reads the same values.
     */
    private final boolean showDialog;
    private final int position;
    private final String type;
    private final String eventId;
    private final String taskId;
    private final String ratio;

    /**
     * Nothing is checked: any string may be null, and the getters return it as given.
     */
    public EventType(boolean showDialog, int position, String type, String eventId, String taskId, String ratio) {
        this.showDialog = showDialog;
        this.position = position;
        this.type = type;
        this.eventId = eventId;
        this.taskId = taskId;
        this.ratio = ratio;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getEventId() {
        return eventId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getRatio() {
        return ratio;
    }
}
