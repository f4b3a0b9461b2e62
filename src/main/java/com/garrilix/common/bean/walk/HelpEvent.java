package com.garrilix.common.bean.walk;

/** Asks the home page for a help text; type 2 is the red-packet rules. */
public class HelpEvent {
    private final int type;

    public HelpEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
