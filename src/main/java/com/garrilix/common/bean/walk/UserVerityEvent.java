package com.garrilix.common.bean.walk;

/** The user's phone number was verified for the page at the position (an EventType value). */
public class UserVerityEvent {
    private final int position;

    public UserVerityEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
