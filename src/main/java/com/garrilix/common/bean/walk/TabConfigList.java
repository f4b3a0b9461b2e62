package com.garrilix.common.bean.walk;

import java.util.List;

/**
 * The tab configuration of the main screen. A null list means the default tabs.
 */
public class TabConfigList {
    private List<TabBean> list;

    public List<TabBean> getList() {
        return list;
    }

    public void setList(List<TabBean> list) {
        this.list = list;
    }
}
