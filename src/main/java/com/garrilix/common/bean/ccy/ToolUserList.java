package com.garrilix.common.bean.ccy;

/**
 * One block of the tool "my" page: its type and its data, decoded by type later.
 */
public class ToolUserList {
    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
