package com.garrilix.common.event;

/**
 * Posted on EventBus when an ad a page waited for has closed, so the page goes on. It carries the
 * code or position the page asked the ad for; getCode(), getType() and getPosition() all return it.
 */
public class ContinueEvent {

    /** Codes of the Wi-Fi check pages (DetectFragment, DetectToolFragment). */
    public static final int TYPE_DETECT = 1101;
    public static final int TYPE_CONTINUE = 1102;

    private final int code;

    public ContinueEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return code;
    }

    public int getPosition() {
        return code;
    }
}
