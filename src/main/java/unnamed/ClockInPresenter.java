package unnamed;

import android.app.Activity;

import com.garrilix.common.bean.walk.ToolClockInBean;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Map;

/**
 * Records a clock-in on the server, which keeps one a day. A new day is counted here the way the
 * clock-in page counts its tasks: the total (KEY_TOOL_CLOCK_IN_SUM) goes up by one and, unless switch 35
 * is on, the streak (KEY_TOOL_CLOCK_IN_ALWAYS) grows when the last clock-in (KEY_TOOL_SIGN_IN_ALWAYS) was
 * today or yesterday and restarts otherwise.
 */
public class ClockInPresenter {
    private Activity activity;
    private ApiClient.Call call;

    public ClockInPresenter(Activity activity) {
        this.activity = activity;
    }

    public void clockIn(ToolClockInBean bean) {
        Map<String, String> params = ApiClient.params();
        params.put("ym", bean.getYm());
        params.put("date", bean.getDate());
        call = ApiClient.post(ServerConfig.getInstance().url("api/clockin"), params, JsonObject.class,
                new ApiClient.Callback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        if (activity != null && data != null && data.get("added").getAsBoolean()) {
                            countClockIn();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.e("ClockInPresenter", "clock-in failed: " + code + " " + msg);
                    }
                });
    }

    private static void countClockIn() {
        ConfigPrefs.putInt("KEY_TOOL_CLOCK_IN_SUM", ConfigPrefs.getInt("KEY_TOOL_CLOCK_IN_SUM", 0) + 1);
        if (AppStartupChecker.isFlagEnabled(35)) {
            return;
        }
        Date last = DateUtil.parseDate(ConfigPrefs.getString("KEY_TOOL_SIGN_IN_ALWAYS", ""), DateUtil.DATE_FORMAT);
        int always = ConfigPrefs.getInt("KEY_TOOL_CLOCK_IN_ALWAYS", 0);
        ConfigPrefs.putInt("KEY_TOOL_CLOCK_IN_ALWAYS", DateUtil.daysBetween(last, new Date()) <= 1 ? always + 1 : 0);
        ConfigPrefs.putString("KEY_TOOL_SIGN_IN_ALWAYS", AppStartupChecker.getToday());
    }

    public void destroy() {
        if (call != null) call.cancel();
        activity = null;
    }
}
