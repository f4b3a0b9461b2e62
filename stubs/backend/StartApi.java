package backend;

import com.google.gson.JsonObject;

/**
 * The start's endpoints: the remote configuration (ad switches, the app's mode: state "to_main_activity",
 * else the data file; the user's bindings; the remote commands "exit" and "reLoad") and the main
 * screen's tab configuration of each user; the login, which gives each new chat-login code a user id of its own.
 */
class StartApi implements BackendServer.Api {
    /** State key of a pending remote command for every user: "exit" stays, "reLoad" is answered once. */
    static final String COMMAND = "command";

    @Override
    public void register(final BackendServer server) {
        server.on("/api/config", request -> {
            Object command = server.state.get(COMMAND);
            if ("reLoad".equals(command)) server.state.remove(COMMAND);
            if (command != null) throw new BackendServer.ApiException(1, (String) command);
            JsonObject config = server.data("config.json").getAsJsonObject();
            JsonObject userData = new JsonObject();
            userData.addProperty("bind_wx", Boolean.TRUE.equals(server.state.get("bind_wx:" + request.uid())));
            config.add("userData", userData);
            config.addProperty("bind_zfb", Boolean.TRUE.equals(server.state.get("bind_zfb:" + request.uid())));
            if (server.state.containsKey("to_main_activity")) {
                config.addProperty("to_main_activity", (Integer) server.state.get("to_main_activity"));
            }
            return config;
        });
        server.on("/api/login", request -> {
            String code = request.get("code", "");
            if (code.isEmpty()) throw new BackendServer.ApiException(1, "缺少授权码");
            synchronized (server) {
                if (server.state.containsKey("login_code:" + code)) throw new BackendServer.ApiException(2, "授权码已使用");
                String uid = String.valueOf(10001 + server.stateOf("users", () -> new int[1])[0]++);
                server.state.put("login_code:" + code, uid);
                JsonObject answer = new JsonObject();
                answer.addProperty("uid", uid);
                return answer;
            }
        });
        server.on("/api/tabs", request -> {
            JsonObject answer = new JsonObject();
            answer.add("list", server.stateOf("tabs:" + request.uid(),
                    () -> server.data("tabs.json").getAsJsonArray()));
            return answer;
        });
    }
}
