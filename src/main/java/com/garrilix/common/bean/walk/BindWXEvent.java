package com.garrilix.common.bean.walk;

/** Posted when the chat app's login answered with an OAuth code, for the page (position) that asked. */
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
