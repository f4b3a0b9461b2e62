package com.garrilix.common.bean.walk;

/** The lottery row of the home feed: a random gold reward, a few draws a day. */
public class HomeLotteryTask extends HomeTaskItem {
    private int times;

    /** Draws left today. */
    public int getTimes() {
        return times;
    }
}
