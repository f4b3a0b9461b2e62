package com.garrilix.common.bean.walk;

/**
 * A task banner from the server, shown as a row of the Wi-Fi check result. The url is an app link
 * (UrlParser) or a web page; times/maxTimes count the rewards taken, countdown (seconds) locks the row.
 */
public class BannerAdInfo {
    private String task_id;
    private String url;
    private String title;
    private String content;
    private String icon;
    private String btnContent;
    private String rewardGold;
    private String rewardIcon;
    private int times;
    private int maxTimes;
    private int viewTime;
    private int countdown;
    private boolean hasGot;

    public String getTask_id() {
        return task_id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getBtnContent() {
        return btnContent;
    }

    public void setBtnContent(String btnContent) {
        this.btnContent = btnContent;
    }

    public String getRewardGold() {
        return rewardGold;
    }

    public String getRewardIcon() {
        return rewardIcon;
    }

    public int getTimes() {
        return times;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public int getViewTime() {
        return viewTime;
    }

    public int getCountdown() {
        return countdown;
    }

    public boolean isHasGot() {
        return hasGot;
    }

    public void setHasGot(boolean hasGot) {
        this.hasGot = hasGot;
    }
}
