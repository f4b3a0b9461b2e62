package com.garrilix.common.event;

/** A sign-in ended, with success or not. */
public class SignInEvent {
    private final boolean success;

    public SignInEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
