package unnamed;

import android.content.Context;

import com.garrilix.common.bean.ccy.ToolUserResultBean;
import com.garrilix.walk.utils.PermissionUtils;

import java.util.Map;

/**
 * Loads the tool "my" page from the server: its blocks of data by type, among them the menu rows. The
 * request tells the server whether battery optimisation is off for the app and whether it has usage
 * access, so that the rows for those settings show their state. A new request replaces one under way.
 */
public class ToolPresenter {
    private final Context context;
    private final RequestRepository.RequestCallback<ToolUserResultBean> callback;
    private ApiClient.Call call;

    public ToolPresenter(Context context, RequestRepository.RequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestData() {
        if (call != null) {
            call.cancel();
        }
        Map<String, String> params = ApiClient.params();
        params.put("battery_opt", PermissionUtils.isIgnoringBatteryOptimizations(context) ? "1" : "0");
        params.put("usage_access", PermissionUtils.hasUsageStatsPermission(context) ? "1" : "0");
        call = ApiClient.get(ServerConfig.getInstance().url("api/tool/my"), params, ToolUserResultBean.class,
                new ApiClient.Callback<ToolUserResultBean>() {
                    @Override
                    public void onSuccess(ToolUserResultBean data) {
                        if (data == null || data.getList() == null) {
                            callback.onError(true, -2, "没有数据");
                        } else {
                            callback.onSuccess(data, 0, "");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onError(code != ApiClient.CODE_NETWORK, code, msg);
                    }
                });
    }
}
