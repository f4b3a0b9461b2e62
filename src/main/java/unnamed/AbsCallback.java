package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.base.Request;

import java.net.URLConnection;

/**
 * Base of a cache policy for one request. prepareRawCall opens the request's connection;
 * finishCacheLoad reads it off the main thread and hands the result to onSuccess or onError.
 */
public abstract class AbsCallback<T> {
    protected final Request<T, ? extends Request> request;
    protected Callback<T> callback;
    protected URLConnection rawRequest;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AbsCallback(Request<T, ? extends Request> request) {
        this.request = request;
    }

    public abstract void onError(com.lzy.okgo.model.Response<T> response);

    public abstract void onSuccess(com.lzy.okgo.model.Response<T> response);

    public abstract void start(CacheEntity<T> cacheEntity, Callback<T> callback);

    protected void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    protected URLConnection prepareRawCall() throws Throwable {
        rawRequest = request.getRawCall();
        return rawRequest;
    }

    /**
     * Starts the network call. The callback's converter reads the body; any failure, a refused
     * connection or an HTTP error status included, goes to onError.
     */
    protected void finishCacheLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    T body = callback.convertResponse(rawRequest);
                    onSuccess(com.lzy.okgo.model.Response.success(false, body, rawRequest, rawRequest));
                } catch (Throwable throwable) {
                    onError(com.lzy.okgo.model.Response.error(false, rawRequest, null, throwable));
                }
            }
        }).start();
    }
}
