package com.garrilix.common.bean;

/**
 * The server's answer to a gold request (charge gold, charge reward, red packet): the gold given,
 * and whether anything was given at all.
 */
public class GoldBean {
    private int gold;
    private boolean reward;

    public int getGold() {
        return gold;
    }

    public boolean isReward() {
        return reward;
    }
}
