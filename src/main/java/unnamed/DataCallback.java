/*
 * Both chains end in empty methods, so an implementation that overrides none of them drops every
 * result and error without notice. Overriding a link that is not the last stops the chain there
 * unless the override calls the next one.
 */
package unnamed;

/**
 * 数据请求回调。实现类用了不同的方法名，所以全部是 default 方法，依次转交：
 * 成功 onSuccess → onLoadDataSuccess → onDataLoaded → showItems；
 * 失败 onFailure → onFail → onError → onLoadDataError → onLoadDataFail → showMessage → showToast。
 * 请求方调用链头 onSuccess / onFailure，实现类覆盖其中任意一个即可收到。
 */
public interface DataCallback<T> {

    /**
     * The code argument passes unchanged down every link, for example REQUEST_MODE from
     * ChargeMinToolRequest.
     */
    default void onSuccess(T data, int code) {
        onLoadDataSuccess(data, code);
    }

    default void onLoadDataSuccess(T data, int code) {
        onDataLoaded(data, code);
    }

    default void onDataLoaded(T data, int code) {
        showItems(data, code);
    }

    default void showItems(T data, int code) {
    }

    default void onFailure(String msg, int code) {
        onFail(msg, code);
    }

    default void onFail(String msg, int code) {
        onError(msg, code);
    }

    default void onError(String msg, int code) {
        onLoadDataError(msg, code);
    }

    default void onLoadDataError(String msg, int code) {
        onLoadDataFail(msg, code);
    }

    default void onLoadDataFail(String msg, int code) {
        showMessage(msg, code);
    }

    default void showMessage(String msg, int code) {
        showToast(msg, code);
    }

    default void showToast(String msg, int code) {
    }
}
