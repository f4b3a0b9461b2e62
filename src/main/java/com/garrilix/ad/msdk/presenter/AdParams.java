package com.garrilix.ad.msdk.presenter;

/**
 * What a reward ad is shown for: the ad code and the page position (an EventType value), which
 * comes back in the ContinueEvent posted when the ad closes.
 */
public class AdParams {

    private final int code;
    private final int position;

    public AdParams(int code, int position) {
        this.code = code;
        this.position = position;
    }

    public int getCode() {
        return code;
    }

    public int getPosition() {
        return position;
    }
}
