package com.garrilix.walk.update;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.vector.update_app.HttpManager;

import java.io.File;

/**
 * The update library's HTTP client, over OkGo. Every callback comes on the main thread: onBefore,
 * onProgress while the file arrives, then onResponse with the file or onError.
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        OkGo.<File>get(url).execute(new com.lzy.okgo.callback.FileCallback(path, fileName) {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                callback.onBefore();
            }

            @Override
            public void downloadProgress(Progress progress) {
                callback.onProgress(progress.fraction, progress.totalSize);
            }

            @Override
            public void onSuccess(Response<File> response) {
                callback.onResponse(response.body());
            }

            @Override
            public void onError(Response<File> response) {
                Throwable error = response.getException();
                callback.onError(error == null ? "download failed" : String.valueOf(error.getMessage()));
            }
        });
    }
}
