package com.garrilix.common.bean.walk;

/** The server's answer to a claimed feed task: the gold given and the user's gold now. */
public class RewardVideoBean {
    private int gold;
    private int total;

    public int getGold() {
        return gold;
    }

    public int getTotal() {
        return total;
    }
}
