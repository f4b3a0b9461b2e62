package unnamed;

import android.app.Activity;

import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.AppConfigBean;

import java.util.Map;

/**
 * Loads the remote configuration from the server, keeps its mode (KEY_TO_MAIN_ACTIVITY), and reports to
 * the activity, which is also the ConfigLoadCallback. A refused configuration reports the server's message, so its commands ("exit",
 * "reLoad") reach the activity.
 */
public class SplashAdLoader {
    /** The loaded remote configuration; both names hold the same object. */
    public static AppConfigBean appConfig = new AppConfigBean();
    public static AppConfigBean config = appConfig;

    private final ConfigLoadCallback callback;
    private ApiClient.Call call;

    public SplashAdLoader(Activity activity) {
        this.callback = (ConfigLoadCallback) activity;
    }

    public void load() {
        Map<String, String> params = ApiClient.params();
        params.put("channel", AppConfig.getInstance().getChannel());
        call = ApiClient.get(ServerConfig.getInstance().url("api/config"), params, AppConfigBean.class,
                new ApiClient.Callback<AppConfigBean>() {
                    @Override
                    public void onSuccess(AppConfigBean data) {
                        appConfig = config = data == null ? new AppConfigBean() : data;
                        ConfigPrefs.INSTANCE.putInt("KEY_TO_MAIN_ACTIVITY", appConfig.getTo_main_activity());
                        AppConfig.INSTANCE.setLoaded(true);
                        callback.onSuccess(0, "");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        callback.onFail(code, msg);
                    }
                });
    }

    public void release() {
        if (call != null) call.cancel();
    }
}
