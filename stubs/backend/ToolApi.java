package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The tool pages' endpoints: the "my" page's rows (with the state of the battery-optimisation and
 * usage-access settings the app reports), the settings rows, the "my" tab's user and rows, the newest
 * version of the app, the user's avatar, and the web pages the rows link to. Rows come from
 * data/tool_*.json; "{server}" in a link stands for this server. The newest version is
 * data/tool_version.json, unless state "tool:newest_code" gives another version code.
 */
class ToolApi implements BackendServer.Api {
    static final String NEWEST_CODE = "tool:newest_code";

    @Override
    public void register(final BackendServer server) {
        server.on("/api/tool/my", request -> {
            JsonArray rows = rows(server, "tool_my.json");
            for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject();
                if (row.has("perm")) {
                    boolean on = "1".equals(request.get(row.remove("perm").getAsString(), "0"));
                    row.addProperty("text", row.get("text").getAsString() + (on ? "（已开启）" : "（未开启）"));
                }
            }
            JsonObject menu = new JsonObject();
            menu.add("list", rows);
            JsonObject block = new JsonObject();
            block.addProperty("type", 5);
            block.add("data", menu);
            JsonArray blocks = new JsonArray();
            blocks.add(block);
            JsonObject answer = new JsonObject();
            answer.add("list", blocks);
            return answer;
        });
        server.on("/api/tool/settings", request -> {
            JsonObject answer = new JsonObject();
            answer.add("list", withNotice(server, rows(server, "tool_settings.json"), installedCode(request)));
            return answer;
        });
        server.on("/api/tool/me", request -> {
            JsonArray rows = withNotice(server, rows(server, "tool_me.json"), installedCode(request));
            for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject();
                if (row.has("version")) row.addProperty("version", request.get("version", ""));
            }
            String uid = request.uid();
            Object nickname = server.state.get("nickname:" + uid);
            JsonObject user = new JsonObject();
            user.addProperty("userhead", server.url() + "api/tool/avatar?uid=" + uid);
            user.addProperty("nickname", nickname != null ? (String) nickname : "0".equals(uid) ? "游客" : "用户" + uid);
            JsonObject answer = new JsonObject();
            answer.add("user", user);
            answer.add("list", rows);
            return answer;
        });
        server.on("/api/tool/version", request -> {
            JsonObject newest = newest(server);
            JsonObject answer = newest.deepCopy();
            answer.addProperty("update", newest.get("versionCode").getAsInt() > installedCode(request));
            answer.addProperty("apkUrl", newest.get("apkUrl").getAsString().replace("{server}", server.url()));
            return answer;
        });
        server.on("/api/tool/avatar", request -> {
            // A plain disc in a colour of the user's own.
            int size = 64;
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((request.uid().hashCode() & 0xff) / 255f, 0.5f, 0.9f));
            g.fillOval(0, 0, size, size);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new BackendServer.RawBody(out.toByteArray(), "image/png");
        });
        for (String page : new String[]{"agreement", "privacy"}) {
            server.on("/h5/" + page + ".html", request -> {
                try {
                    return new BackendServer.RawBody(server.file("tool_" + page + ".html"), "text/html; charset=utf-8");
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** The installed version code the request carries; a request without one is refused. */
    private static int installedCode(BackendServer.Request request) throws BackendServer.ApiException {
        int code = request.getInt("version_code", -1);
        if (code < 0) throw new BackendServer.ApiException(1, "缺少版本号");
        return code;
    }

    private static JsonObject newest(BackendServer server) {
        JsonObject newest = server.data("tool_version.json").getAsJsonObject();
        Object code = server.state.get(NEWEST_CODE);
        if (code != null) newest.addProperty("versionCode", ((Number) code).intValue());
        return newest;
    }

    /** The update row ("upgrade": true) gets a notice when a newer version than the installed one exists. */
    private static JsonArray withNotice(BackendServer server, JsonArray rows, int installed) {
        boolean newer = newest(server).get("versionCode").getAsInt() > installed;
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            if (row.has("upgrade")) {
                row.remove("upgrade");
                row.addProperty("notice", newer ? "有新版本，当前v" : "");
            }
        }
        return rows;
    }

    /** A data file's rows, with "{server}" in their links made this server's address. */
    private static JsonArray rows(BackendServer server, String name) {
        String json = server.data(name).toString().replace("{server}", server.url());
        return com.google.gson.JsonParser.parseString(json).getAsJsonArray();
    }
}
