package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Charging animations and voices: the hot, newest and favourite animation lists of each user (from
 * data/charge_videos.json), the favourites kept per user, the voice list (data/charge_voices.json),
 * and the animation, cover and voice files themselves under /files/.
 */
class ChargeAnimApi implements BackendServer.Api {
    /** A favourite counts this much towards an animation's place in the hot list. */
    private static final int FAVORITE_WEIGHT = 100;
    private static final int TOP_COUNT = 2;

    @Override
    public void register(final BackendServer server) {
        JsonArray videos = server.data("charge_videos.json").getAsJsonArray();
        JsonArray voices = server.data("charge_voices.json").getAsJsonArray();
        for (JsonElement video : videos) {
            serveFile(server, video.getAsJsonObject().get("file").getAsString());
            serveFile(server, video.getAsJsonObject().get("cover").getAsString());
        }
        for (JsonElement voice : voices) {
            serveFile(server, voice.getAsJsonObject().get("file").getAsString());
        }

        // type 1 hot (by plays and favourites of all users), 2 newest, 3 the user's favourites.
        server.on("/api/charge/videos", request -> {
            List<String> favorites = favorites(server, request.uid());
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement video : videos) list.add(video.getAsJsonObject());
            String type = request.get("type", "");
            if ("1".equals(type)) {
                list.sort(Comparator.comparingInt((JsonObject v) -> -hotScore(server, v)));
            } else if ("2".equals(type)) {
                list.sort(Comparator.comparing((JsonObject v) -> v.get("date").getAsString()).reversed());
            } else if ("3".equals(type)) {
                list.removeIf(v -> !favorites.contains(v.get("id").getAsString()));
                list.sort(Comparator.comparingInt((JsonObject v) -> -favorites.indexOf(v.get("id").getAsString())));
            } else {
                throw new BackendServer.ApiException(1, "unknown list type " + type);
            }
            JsonArray out = new JsonArray();
            for (JsonObject video : list) {
                String id = video.get("id").getAsString();
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("title", video.get("title").getAsString());
                item.addProperty("vidio", server.url() + "files/" + video.get("file").getAsString());
                item.addProperty("name", server.url() + "files/" + video.get("cover").getAsString());
                item.addProperty("storeStatus", favorites.contains(id) ? 1 : 0);
                item.addProperty("isTop", "1".equals(type) && out.size() < TOP_COUNT);
                item.addProperty("isShowDelete", "3".equals(type));
                out.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", out);
            return answer;
        });

        // action 1 adds the animation to the user's favourites, 2 takes it out.
        server.on("/api/charge/favorite", request -> {
            String id = request.get("id", "");
            boolean known = false;
            for (JsonElement video : videos) known |= video.getAsJsonObject().get("id").getAsString().equals(id);
            if (!known) throw new BackendServer.ApiException(2, "no such animation " + id);
            List<String> favorites = favorites(server, request.uid());
            String action = request.get("action", "");
            if ("1".equals(action)) {
                if (!favorites.contains(id)) favorites.add(id);
            } else if ("2".equals(action)) {
                favorites.remove(id);
            } else {
                throw new BackendServer.ApiException(1, "unknown action " + action);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("storeStatus", favorites.contains(id) ? 1 : 0);
            return answer;
        });

        server.on("/api/charge/voices", request -> {
            JsonArray out = new JsonArray();
            for (JsonElement element : voices) {
                JsonObject voice = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("title", voice.get("title").getAsString());
                item.addProperty("time", voice.get("time").getAsString());
                item.addProperty("mp3Url", server.url() + "files/" + voice.get("file").getAsString());
                item.addProperty("isTop", out.size() < TOP_COUNT + 1);
                out.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", out);
            return answer;
        });
    }

    private static List<String> favorites(BackendServer server, String uid) {
        return server.stateOf("charge_favorites:" + uid, () -> new CopyOnWriteArrayList<String>());
    }

    /** Plays from the data file plus the favourites of every user. */
    private static int hotScore(BackendServer server, JsonObject video) {
        int score = video.get("hot").getAsInt();
        String id = video.get("id").getAsString();
        for (String key : server.state.keySet()) {
            if (key.startsWith("charge_favorites:") && favorites(server, key.substring(17)).contains(id)) {
                score += FAVORITE_WEIGHT;
            }
        }
        return score;
    }

    private static void serveFile(final BackendServer server, final String name) {
        final String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".gif") ? "image/gif" : "audio/mpeg";
        server.on("/files/" + name, request -> {
            try {
                return new BackendServer.RawBody(server.file(name), type);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
