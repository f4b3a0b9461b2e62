package com.garrilix.common.bean.yd;

/** A withdrawal granted for a watched video (or a coupon): the cash paid out. */
public class CashRedVideoSignBean {
    private String money;

    public String getMoney() {
        return money;
    }
}
