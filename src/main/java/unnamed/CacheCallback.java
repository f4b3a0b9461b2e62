/*
 * Passes request outcomes on to a user Callback, always on the main thread via runOnMainThread.
 * start must come first: it stores the callback that onError and onSuccess later use, reports
 * onStart, prepares the raw call, hands any cached data to onCacheSuccess and then calls
 * finishCacheLoad. onError and onSuccess each follow their callback with onFinish.
 */
package unnamed;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.base.Request;

public class CacheCallback<T> extends AbsCallback<T> {

    public CacheCallback(Request<T, ? extends Request> request) {
        super(request);
    }

    @Override
    public void onError(final com.lzy.okgo.model.Response<T> response) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(response);
                callback.onFinish();
            }
        });
    }

    @Override
    public void onSuccess(final com.lzy.okgo.model.Response<T> response) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
                callback.onFinish();
            }
        });
    }

    @Override
    public void start(final CacheEntity<T> cacheEntity, final Callback<T> callback) {
        // Stored before posting, because the posted runnable and the later onError and onSuccess
        // calls all read this field.
        this.callback = callback;

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CacheCallback.this.callback.onStart(request);
                try {
                    prepareRawCall();
                } catch (Throwable throwable) {
                    // If preparing the call throws, the error is marked as not from cache and the
                    // method stops here, so neither the cached data nor finishCacheLoad is reached
                    // and onFinish is not called.
                    final com.lzy.okgo.model.Response<T> error = com.lzy.okgo.model.Response.error(false, rawRequest, null, throwable);
                    CacheCallback.this.callback.onError(error);
                    return;
                }
                // With a cache entry present, a response is built from the cached data and
                // delivered through onCacheSuccess before the network call starts.
                if (cacheEntity != null) {
                    // The first argument marks this response as coming from the cache; it has no
                    // raw network response.
                    final com.lzy.okgo.model.Response<T> cacheResponse = com.lzy.okgo.model.Response.success(true, cacheEntity.getData(), rawRequest, null);
                    CacheCallback.this.callback.onCacheSuccess(cacheResponse);
                }
                finishCacheLoad();
            }
        });
    }
}
