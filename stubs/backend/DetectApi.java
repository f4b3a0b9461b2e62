package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Wi-Fi check's endpoints: the check configuration (data/detect_items.json, or the list in state
 * "detect_items" when one is set), in which every item of a network the user has repaired answers safe;
 * the repair of a network (state "wifi_repair:<uid>", SSID -> time); and the task banners of an ad slot
 * (data/wifi_banners.json, the rows whose "position" is the slot asked for).
 */
class DetectApi implements BackendServer.Api {
    static final String ITEMS = "detect_items";

    @Override
    public void register(final BackendServer server) {
        server.on("/api/wifi/items", request -> {
            Object set = server.state.get(ITEMS);
            JsonArray beans = set instanceof JsonArray ? ((JsonArray) set).deepCopy()
                    : server.data("detect_items.json").getAsJsonArray();
            if (repairs(server, request.uid()).containsKey(request.get("ssid", ""))) {
                for (JsonElement bean : beans) {
                    JsonElement groups = bean.getAsJsonObject().get("data");
                    if (groups == null || !groups.isJsonArray()) continue;
                    for (JsonElement group : groups.getAsJsonArray()) {
                        JsonElement list = group.getAsJsonObject().get("list");
                        if (list == null || !list.isJsonArray()) continue;
                        for (JsonElement item : list.getAsJsonArray()) {
                            item.getAsJsonObject().addProperty("status", true);
                        }
                    }
                }
            }
            return beans;
        });
        server.on("/api/wifi/repair", request -> {
            String ssid = request.get("ssid", "");
            if (ssid.isEmpty()) throw new BackendServer.ApiException(1, "no network to repair");
            Map<String, Long> repairs = repairs(server, request.uid());
            long time = Long.parseLong(request.get("time", String.valueOf(System.currentTimeMillis())));
            repairs.put(ssid, time);
            JsonObject answer = new JsonObject();
            answer.addProperty("ssid", ssid);
            answer.addProperty("time", time);
            answer.addProperty("repaired", repairs.size());
            return answer;
        });
        server.on("/api/wifi/banners", request -> {
            String position = request.get("position", "");
            JsonArray rows = new JsonArray();
            for (JsonElement row : server.data("wifi_banners.json").getAsJsonArray()) {
                if (position.equals(row.getAsJsonObject().get("position").getAsString())) rows.add(row);
            }
            return rows;
        });
    }

    /** The networks a user has repaired: SSID -> time. */
    static Map<String, Long> repairs(BackendServer server, String uid) {
        return server.stateOf("wifi_repair:" + uid, ConcurrentHashMap::new);
    }
}
