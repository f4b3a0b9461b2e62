package unnamed;

import com.garrilix.common.bean.yd.CashRedVideoSignBean;

import java.util.Map;

/**
 * The cash-red-video sign request: a withdrawal granted for a watched reward video (the video's
 * token) or for a coupon, told apart by the request mode.
 */
public class RequestModel {

    public interface RequestCallback<T> {
        void onSignSuccess(T data, int requestMode, String className);

        void onSignFail(boolean serverError, int requestMode, String msg);
    }

    private ApiClient.Call call;

    public void request(String token, int requestMode, RequestCallback<CashRedVideoSignBean> callback) {
        Map<String, String> params = ApiClient.params();
        params.put("token", token);
        params.put("mode", String.valueOf(requestMode));
        call = ApiClient.post(ServerConfig.getInstance().url("api/redvideo/sign"), params, CashRedVideoSignBean.class,
                new ApiClient.Callback<CashRedVideoSignBean>() {
                    @Override
                    public void onSuccess(CashRedVideoSignBean data) {
                        callback.onSignSuccess(data, requestMode, CashRedVideoSignBean.class.getName());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onSignFail(code != ApiClient.CODE_NETWORK, requestMode, msg);
                    }
                });
    }

    /** The answer of a request under way is dropped. */
    public void cancel() {
        if (call != null) call.cancel();
    }
}
