package com.garrilix.common.bean.walk;

/** Asks a home page to load its data again; the position names the page or the dialog that asks. */
public class RefreshHomeEvent {
    public static final int POSITION_HOME_MAIN = 1;
    public static final int POSITION_HOME_OTHER = 2;
    public static final int POSITION_HOME_SIGN = 3;

    private final boolean refresh;
    private final int position;

    public RefreshHomeEvent(boolean refresh, int position) {
        this.refresh = refresh;
        this.position = position;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public int getPosition() {
        return position;
    }
}
