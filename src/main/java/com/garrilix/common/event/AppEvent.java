package com.garrilix.common.event;

/** An app event of a kind (an EventType constant) with a type value. */
public class AppEvent {
    private final int eventType;
    private final int type;

    public AppEvent(int eventType, int type) {
        this.eventType = eventType;
        this.type = type;
    }

    public int getEventType() {
        return eventType;
    }

    public int getType() {
        return type;
    }
}
