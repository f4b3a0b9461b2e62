package unnamed;

import com.garrilix.common.bean.walk.HomeMeFeatures;

import java.util.Map;

/**
 * Loads the settings page's rows from the server for the app's channel. The request carries the
 * installed version, so that the server can put a notice on the update row when a newer one exists.
 * The rows go to onSuccess as a List of HomeMeFeatures.DataBean.ListBean, a failure to onFailure.
 */
public class FeaturePresenter {
    private final DataCallback callback;

    public FeaturePresenter(DataCallback callback) {
        this.callback = callback;
    }

    public void loadData(String channelId, String type) {
        Map<String, String> params = ApiClient.params();
        params.put("channel", channelId);
        params.put("type", type);
        params.put("version_code", String.valueOf(AppInfo.getInstance().getVersionCode()));
        ApiClient.get(ServerConfig.getInstance().url("api/tool/settings"), params, HomeMeFeatures.DataBean.class,
                new ApiClient.Callback<HomeMeFeatures.DataBean>() {
                    @Override
                    public void onSuccess(HomeMeFeatures.DataBean data) {
                        if (data == null || data.getList() == null) {
                            callback.onFailure("没有数据", -2);
                        } else {
                            callback.onSuccess(data.getList(), 0);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(msg, code);
                    }
                });
    }
}
