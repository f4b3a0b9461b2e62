package unnamed;

import com.garrilix.common.bean.walk.HomeMeFeatures;
import com.garrilix.common.bean.walk.HomeMeUserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the "my" tab from the server: the user (avatar and nickname) and the menu rows. Both go to
 * onSuccess in one List: the rows (HomeMeFeatures.DataBean.ListBean) and then the HomeMeUserInfo.
 * The request carries the installed version for the update and version rows.
 */
public class MeInfoPresenter {
    private final DataCallback callback;
    private final Gson gson = new Gson();

    public MeInfoPresenter(DataCallback callback) {
        this.callback = callback;
    }

    public void loadUserInfo(String uid, String type) {
        Map<String, String> params = ApiClient.params();
        params.put("uid", uid);
        params.put("type", type);
        params.put("version", AppInfo.getInstance().getVersion());
        params.put("version_code", String.valueOf(AppInfo.getInstance().getVersionCode()));
        ApiClient.get(ServerConfig.getInstance().url("api/tool/me"), params, JsonObject.class,
                new ApiClient.Callback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        if (data == null || !data.has("list") || !data.get("list").isJsonArray()) {
                            callback.onFailure("没有数据", -2);
                            return;
                        }
                        List<Object> items = new ArrayList<>(gson.fromJson(data, HomeMeFeatures.DataBean.class).getList());
                        if (data.has("user")) {
                            items.add(new HomeMeUserInfo(gson.fromJson(data.get("user"), HomeMeUserInfo.DataBean.class)));
                        }
                        callback.onSuccess(items, 0);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onFailure(msg, code);
                    }
                });
    }
}
