package com.garrilix.common.bean.walk;

/** The signed request that the payment wallet's authorisation is started with. */
public class ZfbAuthBean {
    private String auth_info;

    public String getAuth_info() {
        return auth_info;
    }
}
