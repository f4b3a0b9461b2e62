package com.garrilix.common.bean.walk;

/** A tap on a button of the battery card: "yjsd" (one-tap power saving) or "power_reward_btn" (the charge reward). */
public class EventTaskClick {
    private final String type;

    public EventTaskClick(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
