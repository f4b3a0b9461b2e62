package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The charging tools' endpoints: the tool grid of a channel (ChargeMinToolRequest), the clock-in a
 * charge records (ClockInPresenter), and the public-address lookup of the device info screen
 * (DeviceUtils.getNetIp).
 */
class ChargeToolsApi implements BackendServer.Api {

    @Override
    public void register(final BackendServer server) {
        // The grid of a channel: state "charge_tools:<channel>", else data/charge_tools.json. Each icon
        // name becomes a link to /api/tools/icon on this server.
        server.on("/api/tools/charge", request -> {
            if (request.get("channel", "").isEmpty()) throw new BackendServer.ApiException(1, "no channel");
            JsonArray tools = server.stateOf("charge_tools:" + request.get("channel", ""),
                    () -> server.data("charge_tools.json").getAsJsonArray());
            JsonArray list = new JsonArray();
            for (JsonElement element : tools) {
                JsonObject tool = element.getAsJsonObject().deepCopy();
                if (tool.has("icon")) tool.addProperty("url", server.url() + "api/tools/icon?name=" + tool.remove("icon").getAsString());
                list.add(tool);
            }
            JsonObject answer = new JsonObject();
            answer.add("img_list", list);
            return answer;
        });
        server.on("/api/tools/icon", request -> {
            String name = request.get("name", "");
            if (!name.matches("charge_tool_\\w+\\.png")) throw new BackendServer.ApiException(404, "no icon " + name);
            try {
                return new BackendServer.RawBody(server.file(name), "image/png");
            } catch (IOException e) {
                throw new BackendServer.ApiException(404, "no icon " + name);
            }
        });
        // One clock-in a day for each user: a second one on the same date is not added.
        server.on("/api/clockin", request -> {
            String date = request.get("date", "");
            String ym = request.get("ym", "");
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || !date.startsWith(ym + "-")) {
                throw new BackendServer.ApiException(1, "bad date " + ym + " " + date);
            }
            Set<String> dates = server.stateOf("clockins:" + request.uid(), () -> new TreeSet<String>());
            JsonObject answer = new JsonObject();
            synchronized (dates) {
                answer.addProperty("added", dates.add(date));
                answer.addProperty("month_days", dates.stream().filter(d -> d.startsWith(ym + "-")).count());
                answer.addProperty("total_days", dates.size());
            }
            answer.addProperty("date", date);
            return answer;
        });
        // The caller's address as this server sees it, in the text form the app parses; the city comes
        // from the longest address prefix in data/device_ip_cities.json.
        server.on("/cityjson", request -> {
            String city = "";
            int best = -1;
            for (Map.Entry<String, JsonElement> entry : server.data("device_ip_cities.json").getAsJsonObject().entrySet()) {
                if (request.remoteAddress.startsWith(entry.getKey()) && entry.getKey().length() > best) {
                    best = entry.getKey().length();
                    city = entry.getValue().getAsString();
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("cip", request.remoteAddress);
            answer.addProperty("cname", city);
            String text = "var returnCitySN = " + answer + ";";
            return new BackendServer.RawBody(text.getBytes(StandardCharsets.UTF_8), "text/javascript; charset=utf-8");
        });
    }
}
