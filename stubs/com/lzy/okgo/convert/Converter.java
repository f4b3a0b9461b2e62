package com.lzy.okgo.convert;

import java.net.URLConnection;

/**
 * Stand-in for OkGo's Converter (com.lzy.okgo, served by no registry): turns the response of a
 * request, here its URLConnection, into the body type T.
 */
public interface Converter<T> {
    T convertResponse(URLConnection response) throws Throwable;
}
