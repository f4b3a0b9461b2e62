package com.garrilix.common.bean.walk;

/**
 * A row of the home task feed as the server sends it: the task's id, texts, the gold it is worth,
 * the ad kind that is played before it is claimed ("" for none) and its picture.
 */
public class HomeTaskItem {
    private String id;
    private String title;
    private String desc;
    private int gold;
    private String adType;
    private String image;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getGold() {
        return gold;
    }

    public String getAdType() {
        return adType == null ? "" : adType;
    }

    public String getImage() {
        return image;
    }
}
