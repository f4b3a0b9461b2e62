package com.lzy.okgo.model;

import java.net.URLConnection;

/**
 * Stand-in for OkGo's Response (com.lzy.okgo, served by no registry), under the obfuscated names
 * its callers use: the body of a request, from the network or the cache, or its failure. The raw
 * call and raw response (the request's URLConnection) are not kept.
 */
public final class u1a50<T> {
    private final T body;
    private final Throwable exception;

    private u1a50(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    /** A success (Response.success). */
    public static <T> u1a50<T> భ(boolean isFromCache, T body, URLConnection rawCall, URLConnection rawResponse) {
        return new u1a50<T>(body, null);
    }

    /** A failure and its cause (Response.error). */
    public static <T> u1a50<T> ᚣ(boolean isFromCache, URLConnection rawCall, URLConnection rawResponse, Throwable exception) {
        return new u1a50<T>(null, exception);
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
