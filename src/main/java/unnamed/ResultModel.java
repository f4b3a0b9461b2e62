package unnamed;

import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.WiFiSafeBean;
import com.garrilix.walk.utils.AccessPoint;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Loads the Wi-Fi check configuration (a list of WiFiSafeBean) for the channel and the network in use
 * from the server, and answers its DataCallback: onSuccess(list, 0) or onFailure(message, code).
 * load and request are the two presenters' names for the same request.
 */
public class ResultModel {
    private final DataCallback callback;

    public ResultModel(DataCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void load(String channel) {
        Map<String, String> params = ApiClient.params();
        params.put("channel", channel);
        params.put("ssid", AccessPoint.formatSsid(WifiUtils.getSsid(AppConfig.app)));
        ApiClient.get(ServerConfig.getInstance().url("api/wifi/items"), params,
                new TypeToken<List<WiFiSafeBean>>() { }.getType(), new ApiClient.Callback<List<WiFiSafeBean>>() {
                    @Override
                    public void onSuccess(List<WiFiSafeBean> data) {
                        if (callback != null) callback.onSuccess(data, 0);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) callback.onFailure(msg, code);
                    }
                });
    }

    public void request(String channel) {
        load(channel);
    }
}
