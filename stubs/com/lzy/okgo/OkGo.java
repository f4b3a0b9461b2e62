package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

/**
 * Stand-in for OkGo (com.lzy.okgo, served by no registry): where requests start.
 */
public class OkGo {
    private OkGo() {
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
