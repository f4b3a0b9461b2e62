package com.garrilix.ydyb.bean;

import java.util.List;

/**
 * Block type 5 of the tool "my" page: the menu rows.
 */
public class ToolUserData4Bean {
    private List<ToolUserList4> list;

    public List<ToolUserList4> getList() {
        return list;
    }
}
