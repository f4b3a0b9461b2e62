package com.garrilix.common.bean.walk;

/** The gold an event sign-in gave. */
public class SignRewardBean {
    private String gold;

    public String getGold() {
        return gold;
    }
}
