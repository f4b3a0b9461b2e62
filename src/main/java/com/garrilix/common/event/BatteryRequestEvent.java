package com.garrilix.common.event;

/** The home page came on screen and asks for the battery state: the request kind and its position. */
public class BatteryRequestEvent {
    private final int type;
    private final int position;

    public BatteryRequestEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
