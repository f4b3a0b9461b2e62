package com.garrilix.common.bean.walk;

/** Asks the earning-mode home screen to show one of its pages. */
public class HomeViewPageEvent {
    public static final int HOME_VIDEO_PAGE = 1;

    private final int page;

    public HomeViewPageEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
