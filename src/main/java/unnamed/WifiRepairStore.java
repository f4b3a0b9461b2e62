package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrilix.common.bean.walk.WiFiRepairBean;
import com.garrilix.walk.utils.AccessPoint;

import java.util.Map;

/**
 * The networks the user has repaired through the Wi-Fi check: kept on the phone (SSID -> time) and
 * submitted to the server, which keeps the repair state of each network for the user. The two check
 * views name the calls differently: isRepaired = contains, submit = save.
 */
public class WifiRepairStore {
    private final SharedPreferences prefs;

    public WifiRepairStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("wifi_repair", Context.MODE_PRIVATE);
    }

    public boolean isRepaired(String ssid) {
        return ssid != null && prefs.contains(ssid);
    }

    public boolean contains(String ssid) {
        return isRepaired(ssid);
    }

    public void submit(WiFiRepairBean bean) {
        if (bean == null || bean.getSsid() == null) return;
        prefs.edit().putLong(bean.getSsid(), bean.getTime()).apply();
        Map<String, String> params = ApiClient.params();
        params.put("ssid", AccessPoint.formatSsid(bean.getSsid()));
        params.put("time", String.valueOf(bean.getTime()));
        params.put("status", String.valueOf(bean.getStatus()));
        ApiClient.post(ServerConfig.getInstance().url("api/wifi/repair"), params, Object.class, null);
    }

    public void save(WiFiRepairBean bean) {
        submit(bean);
    }
}
