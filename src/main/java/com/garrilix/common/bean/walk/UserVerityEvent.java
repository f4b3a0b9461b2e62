package com.garrilix.common.bean.walk;

/** Posted when the user's phone number has been verified, for the page (position) that asked. */
public class UserVerityEvent {
    private final int position;

    public UserVerityEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
