package com.garrilix.common.bean.walk;

/** Asks MainActivity to switch to the tab at position. */
public class MainViewPageEvent {

    private final int position;

    public MainViewPageEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
