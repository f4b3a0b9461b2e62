package com.lzy.okgo.request.base;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for OkGo's Request (com.lzy.okgo, served by no registry): a request for one URL, made
 * over the JDK's URLConnection.
 */
public class Request<T, R extends Request> {
    protected final String url;

    public Request(String url) {
        this.url = url;
    }

    /** Opens the connection without connecting; a malformed URL throws here. */
    public URLConnection getRawCall() throws IOException {
        return new URL(url).openConnection();
    }
}
