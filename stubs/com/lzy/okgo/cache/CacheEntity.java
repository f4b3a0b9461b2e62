package com.lzy.okgo.cache;

/**
 * Stand-in for OkGo's CacheEntity (com.lzy.okgo, served by no registry): the cached data of one
 * request.
 */
public class CacheEntity<T> {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
