package com.garrilix.common.bean.walk;

/** Asks the home page to show the count-down dialog for the time left (seconds) of a kind of reward. */
public class ShowCountDownDialogEvent {
    private final boolean show;
    private final long residueTime;
    private final String type;

    public ShowCountDownDialogEvent(boolean show, long residueTime, String type) {
        this.show = show;
        this.residueTime = residueTime;
        this.type = type;
    }

    public boolean isShow() {
        return show;
    }

    public long getResidueTime() {
        return residueTime;
    }

    public String getType() {
        return type;
    }
}
