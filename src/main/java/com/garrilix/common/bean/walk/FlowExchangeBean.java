package com.garrilix.common.bean.walk;

/** A request to trade gold for mobile data: its kind and the user's message. */
public class FlowExchangeBean {
    private int type;
    private String msg;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
