package com.garrilix.common.event;

/** The home feed's first-load reward flow has ended (true) and the popups after it may go on. */
public class BooleanEvent {
    private final boolean value;

    public BooleanEvent(boolean value) {
        this.value = value;
    }

    public boolean isValue() {
        return value;
    }
}
