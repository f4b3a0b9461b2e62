package com.garrilix.common.bean.walk;

/** A chat-app login code arrived for the page at the position ("" + EventType value) that asked for it. */
public class BindWXEvent {
    private final String code;
    private final String position;

    public BindWXEvent(String code, String position) {
        this.code = code;
        this.position = position;
    }

    public String getCode() {
        return code;
    }

    public String getPosition() {
        return position;
    }
}
