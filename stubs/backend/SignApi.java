package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The home charge tab's money endpoints: the new-user sign-in (a day a day, paid out as cash once
 * the device is checked and the phone verified), event sign-ins that give gold, the chat and
 * payment-wallet bindings, the withdraw page, red packets and the video (or coupon) withdrawal.
 * Per user (parameter "uid"), in the server's state (money in cents under "money:uid", gold under "gold:uid",
 * as the home data keeps them); the days' cash is in data/sign_days.json.
 */
class SignApi implements BackendServer.Api {

    @Override
    public void register(final BackendServer server) {
        server.on("/api/sign/day", request -> {
            synchronized (server) {
                return signDay(server, request);
            }
        });
        server.on("/api/sign/phone", request -> {
            String phone = request.get("phone", "");
            if (!phone.matches("1\\d{10}")) throw new BackendServer.ApiException(1, "手机号不正确");
            synchronized (server) {
                Object owner = server.state.putIfAbsent("phone_owner:" + phone, request.uid());
                if (owner != null && !owner.equals(request.uid())) throw new BackendServer.ApiException(2, "该手机号已被其他账号使用");
                server.state.put("phone:" + request.uid(), phone);
            }
            return null;
        });
        server.on("/api/sign/event", request -> {
            String event = request.get("event", "");
            if (event.isEmpty()) throw new BackendServer.ApiException(1, "缺少事件");
            Set<String> done = server.stateOf("events:" + request.uid() + ":" + LocalDate.now(), HashSet::new);
            synchronized (server) {
                if (!done.add(event)) throw new BackendServer.ApiException(2, "今天已领取过该奖励");
                // The event's task ("type:id:task") counts its feed row down to tomorrow, as a daily task does.
                String task = event.substring(event.lastIndexOf(':') + 1);
                if (!task.isEmpty()) HomeApi.cooldowns(server, request.uid()).put(task, HomeApi.tomorrow());
                int gold = (int) Math.round(50 * Math.max(1, number(request.get("reward", "1")).doubleValue()));
                server.state.merge("gold:" + request.uid(), gold, (a, b) -> (Integer) a + (Integer) b);
                JsonObject answer = new JsonObject();
                answer.addProperty("gold", String.valueOf(gold));
                answer.addProperty("total", (Integer) server.state.get("gold:" + request.uid()));
                return answer;
            }
        });
        server.on("/api/wx/bind", request -> {
            String code = request.get("code", "");
            if (code.isEmpty()) throw new BackendServer.ApiException(1, "缺少授权码");
            if (server.state.putIfAbsent("wx_code:" + code, request.uid()) != null) {
                throw new BackendServer.ApiException(2, "授权码已使用");
            }
            server.state.put("bind_wx:" + request.uid(), Boolean.TRUE);
            JsonObject answer = new JsonObject();
            answer.addProperty("nickname", "微信用户" + request.uid());
            answer.addProperty("openid", "openid-" + request.uid());
            return answer;
        });
        server.on("/api/wallet/auth", request -> {
            int serial = server.stateOf("wallet_serial", () -> new int[1])[0]++;
            String target = request.uid() + "-" + serial;
            server.state.put("wallet_auth:" + request.uid(), target);
            JsonObject answer = new JsonObject();
            answer.addProperty("auth_info", "apiname=auth&target_id=" + target);
            return answer;
        });
        server.on("/api/wallet/bind", request -> {
            if (server.state.remove("wallet_auth:" + request.uid()) == null || request.get("auth_token", "").isEmpty()) {
                throw new BackendServer.ApiException(1, "请先完成支付宝授权");
            }
            String account = request.get("account", "");
            if (account.isEmpty() || request.get("name", "").isEmpty()) throw new BackendServer.ApiException(2, "请填写支付宝账号和姓名");
            server.state.put("zfb_account:" + request.uid(), account);
            server.state.put("bind_zfb:" + request.uid(), Boolean.TRUE);
            JsonObject answer = new JsonObject();
            answer.addProperty("account", account);
            return answer;
        });
        server.on("/api/wallet/info", request -> wallet(server, request.uid()));
        server.on("/api/wallet/withdraw", request -> {
            String uid = request.uid();
            synchronized (server) {
                BigDecimal balance = balance(server, uid);
                if (balance.signum() <= 0) throw new BackendServer.ApiException(1, "余额不足");
                if (!server.state.containsKey("bind_wx:" + uid) && !server.state.containsKey("bind_zfb:" + uid)) {
                    throw new BackendServer.ApiException(2, "请先绑定微信或支付宝");
                }
                server.state.put("money:" + uid, 0);
                JsonObject answer = wallet(server, uid);
                answer.addProperty("money", balance.setScale(2).toPlainString());
                return answer;
            }
        });
        server.on("/api/redpack/open", request -> {
            String task = request.get("data", "");
            if (task.isEmpty()) throw new BackendServer.ApiException(1, "红包不存在");
            Set<String> opened = server.stateOf("redpacks:" + request.uid() + ":" + LocalDate.now(), HashSet::new);
            synchronized (server) {
                if (!opened.add(task)) throw new BackendServer.ApiException(2, "这个红包已经领过了");
                // Each packet of the day holds less than the one before: 0.50, 0.25, 0.17 ...
                BigDecimal red = new BigDecimal("0.50").divide(BigDecimal.valueOf(opened.size()), 2, BigDecimal.ROUND_HALF_UP);
                addMoney(server, request.uid(), red);
                JsonObject answer = new JsonObject();
                answer.addProperty("red", red.toPlainString());
                return answer;
            }
        });
        server.on("/api/redvideo/sign", request -> {
            String token = request.get("token", "");
            int mode = request.getInt("mode", 0);
            if (token.isEmpty() || (mode != 1 && mode != 2)) throw new BackendServer.ApiException(1, "参数错误");
            // Mode 1 spends the day's withdrawal coupon, mode 2 a watched video's token, each once; the
            // amount goes into the balance, as the payout dialog says.
            String key = mode == 1 ? "coupon:" + request.uid() + ":" + LocalDate.now() : "video_token:" + token;
            if (server.state.putIfAbsent(key, request.uid()) != null) {
                throw new BackendServer.ApiException(2, mode == 1 ? "今天的提现券已用过" : "该视频奖励已领取");
            }
            String money = mode == 1 ? "0.30" : "0.10";
            addMoney(server, request.uid(), new BigDecimal(money));
            JsonObject answer = new JsonObject();
            answer.addProperty("money", money);
            return answer;
        });
    }

    /**
     * The user's new-user sign-in days, as the home page's sign_data carries them: the next day to
     * sign is today's until it is signed.
     */
    static JsonObject signData(BackendServer server, String uid) {
        List<String> dates = server.stateOf("sign_dates:" + uid, ArrayList::new);
        boolean signedToday = !dates.isEmpty() && dates.get(dates.size() - 1).equals(LocalDate.now().toString());
        int today = signedToday ? dates.size() : dates.size() + 1;
        JsonArray days = new JsonArray();
        for (JsonElement element : server.data("sign_days.json").getAsJsonArray()) {
            JsonObject day = element.getAsJsonObject().deepCopy();
            int n = day.get("day").getAsInt();
            day.addProperty("is_today", n == today);
            day.addProperty("is_signed", n <= dates.size() ? 1 : 0);
            days.add(day);
        }
        JsonObject data = new JsonObject();
        data.add("daily_gold", days);
        return data;
    }

    private static Object signDay(BackendServer server, BackendServer.Request request) throws BackendServer.ApiException {
        String uid = request.uid();
        List<String> dates = server.stateOf("sign_dates:" + uid, ArrayList::new);
        String today = LocalDate.now().toString();
        if (!dates.isEmpty() && dates.get(dates.size() - 1).equals(today)) throw new BackendServer.ApiException(1, "今天已签到，明天再来");
        JsonArray days = server.data("sign_days.json").getAsJsonArray();
        int day = request.getInt("day", 0);
        if (dates.size() >= days.size()) throw new BackendServer.ApiException(2, "新人签到已完成");
        if (day != dates.size() + 1) throw new BackendServer.ApiException(3, "今天只能签到第" + (dates.size() + 1) + "天");
        String device = request.get("device", "");
        if (!device.isEmpty()) {
            // The signed submit: the device check's parameters carry a digest the app computed.
            if (!digest(request.params.getOrDefault("uid", "") + "|" + day + "|" + device).equals(request.get("sign", ""))) {
                throw new BackendServer.ApiException(4, "验签失败");
            }
            Object owner = server.state.putIfAbsent("device_owner:" + device, uid);
            if (owner != null && !owner.equals(uid)) throw new BackendServer.ApiException(5, "该设备已参与过新人签到");
            server.state.put("device:" + uid, device);
        }
        JsonObject answer = new JsonObject();
        if (!server.state.containsKey("device:" + uid)) {
            answer.addProperty("type", 2);
        } else if (!server.state.containsKey("phone:" + uid)) {
            answer.addProperty("type", 3);
        } else {
            dates.add(today);
            String money = days.get(day - 1).getAsJsonObject().get("money").getAsString();
            boolean toChat = server.state.containsKey("bind_wx:" + uid);
            if (!toChat) addMoney(server, uid, new BigDecimal(money));
            answer.addProperty("type", 1);
            answer.addProperty("money", money);
            answer.addProperty("tx_type", toChat ? 1 : 2);
        }
        return answer;
    }

    private static JsonObject wallet(BackendServer server, String uid) {
        JsonObject answer = new JsonObject();
        answer.addProperty("balance", balance(server, uid).setScale(2).toPlainString());
        answer.addProperty("bind_wx", server.state.containsKey("bind_wx:" + uid));
        answer.addProperty("zfb_account", (String) server.state.getOrDefault("zfb_account:" + uid, ""));
        return answer;
    }

    /** The user's money, kept in cents under "money:uid" (the home data shows it too). */
    private static BigDecimal balance(BackendServer server, String uid) {
        Object cents = server.state.get("money:" + uid);
        return BigDecimal.valueOf(cents instanceof Number ? ((Number) cents).intValue() : 0, 2);
    }

    private static void addMoney(BackendServer server, String uid, BigDecimal yuan) {
        server.state.put("money:" + uid, balance(server, uid).add(yuan).movePointRight(2).intValue());
    }

    private static Number number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** SHA-256 of the text, in hex: the same digest the app signs its submit with. */
    static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
