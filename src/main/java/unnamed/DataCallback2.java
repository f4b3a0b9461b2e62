package unnamed;

/**
 * 请求仓库（各接口的请求方法由用到它的页面加入），回调为 RequestCallback。
 */
public class DataCallback2 {

    /**
     * 请求回调。实现类用了不同的方法名，所以全部是 default 方法，依次转交：
     * 成功 onSuccess → onDataLoaded；
     * 失败 onError → onFailure → onFailed → onFail → onStateChanged。
     * 请求方调用 onSuccess / onError，实现类覆盖其中任意一个即可收到。
     */
    public interface RequestCallback<T> {
        default void onSuccess(T data, int code, String msg) {
            onDataLoaded(data, code, msg);
        }

        default void onDataLoaded(T data, int code, String msg) {
        }

        default void onError(boolean serverError, int code, String msg) {
            onFailure(serverError, code, msg);
        }

        default void onFailure(boolean serverError, int code, String msg) {
            onFailed(serverError, code, msg);
        }

        default void onFailed(boolean serverError, int code, String msg) {
            onFail(serverError, code, msg);
        }

        default void onFail(boolean serverError, int code, String msg) {
            onStateChanged(serverError, code, msg);
        }

        default void onStateChanged(boolean serverError, int code, String msg) {
        }
    }
}
