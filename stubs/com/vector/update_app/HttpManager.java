package com.vector.update_app;

import java.io.File;

/**
 * Stand-in for update-app's HttpManager (com.vector.update_app, served by no registry): the app's
 * own HTTP client behind the library, here its file download.
 */
public interface HttpManager {

    /** Downloads url into the folder path as fileName. */
    void download(String url, String path, String fileName, FileCallback callback);

    /** What a download reports, on the main thread. */
    interface FileCallback {
        /** progress from 0 to 1, of totalSize bytes. */
        void onProgress(float progress, long totalSize);

        void onError(String error);

        void onResponse(File file);

        void onBefore();
    }
}
