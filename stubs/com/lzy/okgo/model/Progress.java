package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's Progress (com.lzy.okgo, served by no registry): how far a download is.
 */
public class Progress {
    /** From 0 to 1. */
    public float fraction;
    /** Bytes in all, -1 when the server does not say. */
    public long totalSize;
    public long currentSize;
}
