package com.lzy.okgo.model;

import java.net.URLConnection;

/**
 * Stand-in for OkGo's Response (com.lzy.okgo, served by no registry): the body
 * of a request, from the network or the cache, or its failure. The raw
 * call and raw response (the request's URLConnection) are not kept.
 */
public final class Response<T> {
    private final T body;
    private final Throwable exception;

    private Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** A success. */
    public static <T> Response<T> success(boolean isFromCache, T body, URLConnection rawCall, URLConnection rawResponse) {
        return new Response<T>(body, null);
    }

    /** A failure and its cause. */
    public static <T> Response<T> error(boolean isFromCache, URLConnection rawCall, URLConnection rawResponse, Throwable exception) {
        return new Response<T>(null, exception);
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
