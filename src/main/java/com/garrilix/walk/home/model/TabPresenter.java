/*
 * GETs the tab configuration from a URL the caller supplies in full, without ServerConfig. A
 * success reaches the callback tagged STATE_TABS; a failure passes the message and the code.
 */
package com.garrilix.walk.home.model;

import com.garrilix.common.bean.walk.TabConfigList;

import unnamed.ApiClient;
import unnamed.DataCallback;

/**
 * Loads the main screen's tab configuration from the server and hands it to the callback.
 */
public class TabPresenter {
    /**
     * Tag passed with a successful result so a shared DataCallback can tell tab data apart from
     * other loads.
     */
    public static final int STATE_TABS = 1;
    private final DataCallback<TabConfigList> callback;

    public TabPresenter(DataCallback<TabConfigList> callback) {
        this.callback = callback;
    }

    public void loadTabs(String url) {
        ApiClient.get(url, ApiClient.params(), TabConfigList.class, new ApiClient.Callback<TabConfigList>() {
            @Override
            public void onSuccess(TabConfigList data) {
                callback.onSuccess(data, STATE_TABS);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(msg, code);
            }
        });
    }
}
