package com.garrilix.common.event;

/** Posted by the Wi-Fi check when it runs as a guide step: whether the guide may go on. */
public class GuideEnableEvent {
    private final boolean enable;

    public GuideEnableEvent(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
