package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The home charge tab's endpoints: the charge gold of each user (a few rewards a day while charging,
 * each adding to a charge reward that can be claimed after unplugging), the home data (the user's
 * gold and money, header tasks, the task feed from data/home_tasks.json with each task's count-down
 * from the user's state), task rewards, the floating red packet, the new user's first reward and its
 * withdrawal, and the cash red envelope.
 *
 * State keys (per user u): "gold:u" and "money:u" (cents), "charge:u:date" (charge rewards today),
 * "power:u" (charge reward waiting), "cool:u" (task id to the time it may be done again, also set by
 * SignApi once an event's task is claimed),
 * "lottery:u:date", "hb:u:date", "new_reward:u", "target_withdrawn:u", "cash_red:u" (cents),
 * "bind_zfb:u" (shared with the start's config). The user's sign-in days and opened red packets
 * ("redpacks:u:date", the step red packet among them) come from SignApi.
 */
class HomeApi implements BackendServer.Api {
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.on("/api/home/data", this::data);
        server.on("/api/home/charge_gold", this::chargeGold);
        server.on("/api/home/charge_state", request -> chargeState(request.uid(), 0, false));
        server.on("/api/home/power_reward", request -> {
            String uid = request.uid();
            int pending = count("power:" + uid);
            if (pending <= 0) throw new BackendServer.ApiException(1, "暂无可领取的充电奖励");
            server.state.put("power:" + uid, 0);
            return gold(uid, pending);
        });
        server.on("/api/home/task_reward", this::taskReward);
        server.on("/api/home/floating_hb", request -> {
            JsonObject rule = config().getAsJsonObject("floating_hb");
            String key = "hb:" + request.uid() + ":" + today();
            if (count(key) >= rule.get("limit").getAsInt()) throw new BackendServer.ApiException(5, "今日红包已领完");
            server.state.put(key, count(key) + 1);
            return gold(request.uid(), random(rule));
        });
        server.on("/api/home/new_reward", request -> {
            String uid = request.uid();
            if (server.state.putIfAbsent("new_reward:" + uid, true) != null) {
                throw new BackendServer.ApiException(6, "新人奖励已领取");
            }
            int cents = config().getAsJsonObject("new_reward").get("cents").getAsInt();
            server.state.put("money:" + uid, count("money:" + uid) + cents);
            JsonObject answer = new JsonObject();
            answer.addProperty("money", cents / 100.0);
            return answer;
        });
        server.on("/api/home/withdraw_target", request -> {
            String uid = request.uid();
            int cents = config().getAsJsonObject("new_reward").get("cents").getAsInt();
            if (!server.state.containsKey("new_reward:" + uid)) throw new BackendServer.ApiException(8, "暂无可提现的新人红包");
            if (server.state.putIfAbsent("target_withdrawn:" + uid, true) != null) {
                throw new BackendServer.ApiException(7, "新人红包已提现");
            }
            server.state.put("money:" + uid, Math.max(0, count("money:" + uid) - cents));
            JsonObject answer = new JsonObject();
            answer.addProperty("money", String.valueOf(cents / 100.0));
            return answer;
        });
        server.on("/api/home/cash_red", request -> cashRed(request.uid(), -1));
        server.on("/api/home/cash_red/open", request -> {
            JsonObject rule = config().getAsJsonObject("cash_red");
            String key = "cash_red:" + request.uid();
            int target = rule.get("target").getAsInt();
            if (count(key) >= target) throw new BackendServer.ApiException(9, "红包已集满");
            int opened = Math.min(random(rule), target - count(key));
            server.state.put(key, count(key) + opened);
            return cashRed(request.uid(), opened);
        });
        server.on("/api/home/image", request -> {
            try {
                return new BackendServer.RawBody(server.file("home_image.png"), "image/png");
            } catch (IOException e) {
                throw new BackendServer.ApiException(404, "no image");
            }
        });
    }

    private JsonObject config() {
        return server.data("home_tasks.json").getAsJsonObject();
    }

    private Object chargeGold(BackendServer.Request request) {
        String uid = request.uid();
        JsonObject rule = config().getAsJsonObject("charge");
        String key = "charge:" + uid + ":" + today();
        boolean reward = "1".equals(request.get("charging", "0")) && count(key) < rule.get("limit").getAsInt();
        int gold = 0;
        if (reward) {
            server.state.put(key, count(key) + 1);
            server.state.put("power:" + uid, count("power:" + uid) + rule.get("bonus").getAsInt());
            gold = rule.get("gold").getAsInt();
            addGold(uid, gold);
        }
        return chargeState(uid, gold, reward);
    }

    private JsonObject chargeState(String uid, int gold, boolean reward) {
        JsonObject answer = new JsonObject();
        answer.addProperty("gold", gold);
        answer.addProperty("reward", reward);
        answer.addProperty("remaining", config().getAsJsonObject("charge").get("limit").getAsInt() - count("charge:" + uid + ":" + today()));
        answer.addProperty("reward_open", count("power:" + uid) > 0);
        answer.addProperty("total", count("gold:" + uid));
        return answer;
    }

    private Object data(BackendServer.Request request) {
        String uid = request.uid();
        JsonObject config = config();
        JsonObject user = new JsonObject();
        user.addProperty("gold", String.valueOf(count("gold:" + uid)));
        user.addProperty("money", String.valueOf(count("money:" + uid) / 100.0));
        user.addProperty("bind_zfb", Boolean.TRUE.equals(server.state.get("bind_zfb:" + uid)));
        boolean hbLeft = count("hb:" + uid + ":" + today()) < config.getAsJsonObject("floating_hb").get("limit").getAsInt();
        user.addProperty("pfhbIcon", hbLeft ? server.url() + "api/home/image?name=hb" : "");
        user.addProperty("baiYuanFinish", count("cash_red:" + uid) >= config.getAsJsonObject("cash_red").get("target").getAsInt());
        // The step red packet is ready (0) until the user opened it today (SignApi's red packets), then it counts to tomorrow.
        boolean stepRedOpened = server.<Set<String>>stateOf("redpacks:" + uid + ":" + today(), HashSet::new).contains("step_red");
        user.addProperty("yundongRedTime", stepRedOpened ? (int) ((tomorrow() - System.currentTimeMillis()) / 1000) : 0);
        user.addProperty("sign_pop_switch", true);
        user.addProperty("first_tx_switch", !server.state.containsKey("target_withdrawn:" + uid));
        user.add("sign_data", SignApi.signData(server, uid));
        JsonObject answer = new JsonObject();
        answer.add("user", user);
        JsonArray headerTasks = config.getAsJsonArray("header_tasks");
        for (JsonElement task : headerTasks) {
            JsonObject t = task.getAsJsonObject();
            t.addProperty("times", countdown(uid, t.get("id").getAsString()));
        }
        answer.add("header_tasks", headerTasks);
        JsonObject sign = new JsonObject();
        sign.addProperty("signed", countdown(uid, "sign") > 0);
        sign.addProperty("days", countdown(uid, "sign") > 0 ? 1 : 0);
        answer.add("sign", sign);
        answer.add("charge", chargeState(uid, 0, false));
        JsonArray items = config.getAsJsonArray("items");
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String kind = item.get("kind").getAsString();
            if ("tasks".equals(kind)) {
                for (JsonElement task : item.getAsJsonObject("data").getAsJsonArray("list")) {
                    JsonObject t = task.getAsJsonObject();
                    t.addProperty("countdown", countdown(uid, t.get("id").getAsString()));
                }
            } else if ("video".equals(kind)) {
                JsonObject remain = new JsonObject();
                remain.addProperty("remain_time", countdown(uid, item.get("id").getAsString()));
                item.add("data", remain);
            } else if ("lottery".equals(kind)) {
                item.addProperty("times", item.get("limit").getAsInt() - count("lottery:" + uid + ":" + today()));
            }
            if (item.has("image")) item.addProperty("image", imageUrl(item.get("image").getAsString()));
            if (item.has("images")) {
                JsonArray urls = new JsonArray();
                for (JsonElement name : item.getAsJsonArray("images")) urls.add(imageUrl(name.getAsString()));
                item.add("images", urls);
            }
        }
        answer.add("items", items);
        return answer;
    }

    private Object taskReward(BackendServer.Request request) throws BackendServer.ApiException {
        String uid = request.uid();
        String id = request.get("task", "");
        JsonObject task = findTask(id);
        if (task == null) throw new BackendServer.ApiException(2, "任务不存在");
        if (countdown(uid, id) > 0) throw new BackendServer.ApiException(3, "任务冷却中，请稍后再来");
        int gold;
        if (task.has("limit")) {
            String key = "lottery:" + uid + ":" + today();
            if (count(key) >= task.get("limit").getAsInt()) throw new BackendServer.ApiException(4, "今日抽奖次数已用完");
            server.state.put(key, count(key) + 1);
            gold = random(task);
        } else {
            gold = task.has("gold") ? task.get("gold").getAsInt() : 0;
        }
        long next = 0;
        if (task.has("daily")) {
            next = tomorrow();
        } else if (task.has("cooldown")) {
            next = System.currentTimeMillis() + task.get("cooldown").getAsLong() * 1000;
        }
        if (next > 0) cooldowns(server, uid).put(id, next);
        return gold(uid, gold);
    }

    /** The task of the id in the feed, the header or the extra tasks; null if there is none. */
    private JsonObject findTask(String id) {
        JsonObject config = config();
        JsonArray all = new JsonArray();
        all.addAll(config.getAsJsonArray("extra_tasks"));
        all.addAll(config.getAsJsonArray("header_tasks"));
        for (JsonElement element : config.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("data")) all.addAll(item.getAsJsonObject("data").getAsJsonArray("list"));
            all.add(item);
        }
        for (JsonElement element : all) {
            JsonObject task = element.getAsJsonObject();
            if (task.has("id") && task.get("id").getAsString().equals(id)) return task;
        }
        return null;
    }

    /** The user's task ids to the time each may be done again. */
    static Map<String, Long> cooldowns(BackendServer server, String uid) {
        return server.stateOf("cool:" + uid, ConcurrentHashMap::new);
    }

    /** Seconds until the user may do the task again; 0 when now. */
    private int countdown(String uid, String id) {
        Long next = cooldowns(server, uid).get(id);
        return next == null ? 0 : (int) Math.max(0, (next - System.currentTimeMillis() + 999) / 1000);
    }

    private Object gold(String uid, int gold) {
        addGold(uid, gold);
        JsonObject answer = new JsonObject();
        answer.addProperty("gold", gold);
        answer.addProperty("reward", gold > 0);
        answer.addProperty("total", count("gold:" + uid));
        return answer;
    }

    private void addGold(String uid, int gold) {
        server.state.merge("gold:" + uid, gold, (a, b) -> (Integer) a + (Integer) b);
    }

    private Object cashRed(String uid, int opened) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cents", count("cash_red:" + uid));
        answer.put("target", config().getAsJsonObject("cash_red").get("target").getAsInt());
        if (opened >= 0) answer.put("opened", opened);
        return answer;
    }

    private String imageUrl(String name) {
        return server.url() + "api/home/image?name=" + name;
    }

    private int count(String key) {
        Object value = server.state.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static int random(JsonObject rule) {
        return ThreadLocalRandom.current().nextInt(rule.get("min").getAsInt(), rule.get("max").getAsInt() + 1);
    }

    static long tomorrow() {
        return LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String today() {
        return LocalDate.now().toString();
    }
}
