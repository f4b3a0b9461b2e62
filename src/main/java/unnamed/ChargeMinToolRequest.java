package unnamed;

import com.garrilix.common.bean.walk.ChargeMinToolBean;

import java.util.Map;

/**
 * Loads the charging tools' grid of a channel from the server and hands it to the callback.
 */
public class ChargeMinToolRequest {
    /** The request mode passed back with each answer. */
    public static final int REQUEST_MODE = 1;

    private final DataCallback<ChargeMinToolBean> callback;
    private ApiClient.Call call;

    public ChargeMinToolRequest(DataCallback<ChargeMinToolBean> callback) {
        this.callback = callback;
    }

    public void load(String channel) {
        if (call != null) call.cancel();
        Map<String, String> params = ApiClient.params();
        params.put("channel", channel);
        call = ApiClient.get(ServerConfig.getInstance().url("api/tools/charge"), params, ChargeMinToolBean.class,
                new ApiClient.Callback<ChargeMinToolBean>() {
                    @Override
                    public void onSuccess(ChargeMinToolBean data) {
                        callback.onSuccess(data, REQUEST_MODE);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(msg, REQUEST_MODE);
                    }
                });
    }
}
