/*
 * Sends the ad slot sid and position as a GET to api/wifi/banners and passes the result to the
 * callback. Each call starts a new request that nothing here can cancel.
 */
package unnamed;

import com.garrilix.common.bean.walk.BannerAdInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Loads the task banners of an ad slot for the source/channel from the server and answers the
 * WifiDetectCallback: onBannerAdLoaded(list) or onFail(code, message).
 */
public class WifiSafeRequest {
    private final WifiDetectCallback callback;

    public WifiSafeRequest(WifiDetectCallback callback) {
        this.callback = callback;
    }

    public void request(String sid, String position) {
        Map<String, String> params = ApiClient.params();
        params.put("sid", sid);
        params.put("position", position);
        ApiClient.get(ServerConfig.getInstance().url("api/wifi/banners"), params,
                new TypeToken<List<BannerAdInfo>>() { }.getType(), new ApiClient.Callback<List<BannerAdInfo>>() {
                    @Override
                    public void onSuccess(List<BannerAdInfo> data) {
                        // A null list is passed on as it is; with no callback the answer is
                        // dropped.
                        if (callback != null) callback.onBannerAdLoaded(data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) callback.onFail(code, msg);
                    }
                });
    }
}
