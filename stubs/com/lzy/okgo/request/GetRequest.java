package com.lzy.okgo.request;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.base.Request;

import unnamed.CacheCallback;

/**
 * Stand-in for OkGo's GetRequest (com.lzy.okgo, served by no registry): a GET of one URL, run
 * without a cache through the app's cache policy (unnamed.CacheCallback): onStart, the body read off
 * the main thread by the callback's converter, then onSuccess or onError and onFinish.
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    public void execute(Callback<T> callback) {
        new CacheCallback<T>(this).start(null, callback);
    }
}
