package com.garrilix.common.bean.walk;

/**
 * Posted by PollingService on each poll while traffic gold accrues: the total, the traffic counted,
 * the gold added this time, the cap and whether it is reached.
 */
public class FlowNetEvent {
    public final double allGold;
    public final long netCount;
    public final double addGold;
    public final double cap;
    public final boolean capReached;

    public FlowNetEvent(double allGold, long netCount, double addGold, double cap, boolean capReached) {
        this.allGold = allGold;
        this.netCount = netCount;
        this.addGold = addGold;
        this.cap = cap;
        this.capReached = capReached;
    }
}
