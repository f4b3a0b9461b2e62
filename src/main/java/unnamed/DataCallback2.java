package unnamed;

import com.garrilix.common.bean.walk.BatteryChargingVideoBean;
import com.garrilix.common.bean.walk.BatteryChargingVoiceBean;

import java.util.Map;

/**
 * 请求仓库（各接口的请求方法由用到它的页面加入），回调为 RequestCallback。
 */
public class DataCallback2 {

    /** 充电动画列表：type "1" 热门，"2" 最新，"3" 我的收藏。 */
    public void getChargingVideoList(String uid, String type, RequestCallback<BatteryChargingVideoBean.Result> callback) {
        Map<String, String> params = ApiClient.params();
        params.put("uid", uid);
        params.put("type", type);
        ApiClient.get(ServerConfig.getInstance().url("api/charge/videos"), params, BatteryChargingVideoBean.Result.class, forward(callback));
    }

    /** 充电提示音列表。 */
    public void getVoices(String uid, RequestCallback<BatteryChargingVoiceBean.Result> callback) {
        Map<String, String> params = ApiClient.params();
        params.put("uid", uid);
        ApiClient.get(ServerConfig.getInstance().url("api/charge/voices"), params, BatteryChargingVoiceBean.Result.class, forward(callback));
    }

    /** 把 ApiClient 的结果交给 RequestCallback：服务器拒绝时 serverError 为 true。 */
    private static <T> ApiClient.Callback<T> forward(final RequestCallback<T> callback) {
        return new ApiClient.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                callback.onSuccess(data, 0, "success");
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code != ApiClient.CODE_NETWORK, code, msg);
            }
        };
    }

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
