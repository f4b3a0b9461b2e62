package com.garrilix.common.bean.ccy;

import java.util.List;

/**
 * The tool "my" page's answer: blocks of data, each with its type (5 holds the menu rows).
 */
public class ToolUserResultBean {
    private List<ToolUserList> list;

    public List<ToolUserList> getList() {
        return list;
    }
}
