package com.garrilix.common.bean.walk;

/**
 * Posted by PollingService on each poll while charging gold accrues: the total, the gold added this
 * time, the cap and whether it is reached.
 */
public class PowerGoldEvent {
    public final double allGold;
    public final double addGold;
    public final double cap;
    public final boolean capReached;

    public PowerGoldEvent(double allGold, double addGold, double cap, boolean capReached) {
        this.allGold = allGold;
        this.addGold = addGold;
        this.cap = cap;
        this.capReached = capReached;
    }
}
