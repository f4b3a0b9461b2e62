package com.garrilix.common.bean.walk;

/**
 * One tab of the main screen's bottom bar. The id names the page (3 is the video page, 4 the news page);
 * the title is shown under the tab icon.
 */
public class TabBean {
    private int id;
    private String title;

    public TabBean() {
    }

    public TabBean(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
