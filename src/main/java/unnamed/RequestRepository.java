/*
 * Each public method starts from ApiClient.params(), adds its own fields and hands them to call.
 * That helper posts to the server path and adapts ApiClient's two-method callback to
 * RequestCallback. A success always arrives as onSuccess with code 0 and msg "success". A failure
 * carries ApiClient's code and message, plus a flag that is false only for ApiClient.CODE_NETWORK.
 */
package unnamed;

import com.garrilix.common.bean.ccy.RedPackageBean;
import com.garrilix.common.bean.walk.BatteryChargingVideoBean;
import com.garrilix.common.bean.walk.BatteryChargingVoiceBean;
import com.garrilix.common.bean.walk.SignRewardBean;
import com.garrilix.common.bean.walk.ZfbAuthBean;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 请求仓库（各接口的请求方法由用到它的页面加入），回调为 RequestCallback。
 */
public class RequestRepository {

    /** 充电动画列表：type "1" 热门，"2" 最新，"3" 我的收藏。 */
    public void getChargingVideoList(String uid, String type, RequestCallback<BatteryChargingVideoBean.Result> callback) {
        // The type value picks the list that comes back.
        Map<String, String> params = ApiClient.params();
        params.put("uid", uid);
        params.put("type", type);
        // The response is parsed into BatteryChargingVideoBean.Result, the type the callback
        // receives.
        call("api/charge/videos", params, BatteryChargingVideoBean.Result.class, callback);
    }

    /** 充电提示音列表。 */
    public void getVoices(String uid, RequestCallback<BatteryChargingVoiceBean.Result> callback) {
        Map<String, String> params = ApiClient.params();
        params.put("uid", uid);
        call("api/charge/voices", params, BatteryChargingVoiceBean.Result.class, callback);
    }

    /**
     * 请求回调。实现类用了不同的方法名，所以全部是 default 方法，依次转交：
     * 成功 onSuccess → onDataLoaded；
     * 失败 onError → onFailure → onFailed → onFail → onStateChanged。
     * 请求方调用 onSuccess / onError，实现类覆盖其中任意一个即可收到。
     */
    public interface RequestCallback<T> {
        /**
         * An implementation that overrides onSuccess without calling
         * RequestCallback.super.onSuccess never reaches onDataLoaded.
         */
        default void onSuccess(T data, int code, String msg) {
            onDataLoaded(data, code, msg);
        }

        /**
         * The end of the success chain. If nothing overrides it or onSuccess, the data is ignored.
         */
        default void onDataLoaded(T data, int code, String msg) {
        }

        /**
         * Overriding any failure step cuts off the steps after it. For example, a class that
         * overrides only onFailure never sees onFailed, onFail or onStateChanged unless it calls
         * them itself.
         */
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

        /**
         * The end of the failure chain. With no override anywhere along the chain, the error is
         * dropped.
         */
        default void onStateChanged(boolean serverError, int code, String msg) {
        }
    }

    /** Signs the user in for an event; the answer is the gold it gave. */
    public void signIn(String eventName, String reward, RequestCallback<SignRewardBean> callback) {
        Map<String, String> params = ApiClient.params();
        params.put("event", eventName);
        params.put("reward", reward);
        call("api/sign/event", params, SignRewardBean.class, callback);
    }

    /** Asks for the signed request that starts the payment wallet's authorisation. */
    public void getZfbAuthInfo(RequestCallback<? super ZfbAuthBean> callback) {
        // The wildcard lets a callback declared for a supertype of ZfbAuthBean, such as Object,
        // receive the result.
        call("api/wallet/auth", ApiClient.params(), ZfbAuthBean.class, callback);
    }

    /** Binds the wallet account that the authorisation (authToken) allowed. */
    public void bindZfb(String authToken, String account, String name, RequestCallback<Object> callback) {
        Map<String, String> params = ApiClient.params();
        params.put("auth_token", authToken);
        params.put("account", account);
        params.put("name", name);
        // The body is parsed as a plain Object, with no typed bean.
        call("api/wallet/bind", params, Object.class, callback);
    }

    /** Opens the red packet that data names. */
    public void load(String data, RequestCallback<RedPackageBean> callback) {
        Map<String, String> params = ApiClient.params();
        params.put("data", data);
        call("api/redpack/open", params, RedPackageBean.class, callback);
    }

    /** A refusal by the server is a server error; an unreachable server is not. */
    private static <T> void call(String path, Map<String, String> params, Type type, RequestCallback<? super T> callback) {
        // Nothing ties type to T at compile time. Each caller must pass the class that matches its
        // callback's type argument, for example SignRewardBean.class for a RequestCallback of
        // SignRewardBean.
        ApiClient.post(ServerConfig.getInstance().url(path), params, type, new ApiClient.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                // A null callback is allowed; the request is still sent and the answer is
                // discarded.
                if (callback != null) callback.onSuccess(data, 0, "success");
            }

            @Override
            public void onError(int code, String msg) {
                // A code equal to ApiClient.CODE_NETWORK gives serverError false. Any other code
                // gives true.
                if (callback != null) callback.onError(code != ApiClient.CODE_NETWORK, code, msg);
            }
        });
    }
}
