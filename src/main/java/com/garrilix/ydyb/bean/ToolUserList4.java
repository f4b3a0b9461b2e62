package com.garrilix.ydyb.bean;

/**
 * A menu row of the tool "my" page: its title, the link it opens, and a web page to fall back on.
 */
public class ToolUserList4 {
    private String text;
    private String url;
    private String h5Url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getH5Url() {
        return h5Url;
    }
}
