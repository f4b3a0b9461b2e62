/*
 * get and post both go through enqueue, which runs execute on a shared cached thread pool, parses
 * the answer with Gson and posts the outcome to the main looper. The Call that enqueue returns is
 * checked only at that last step, so cancel() stops the callback but not the request itself.
 * params() builds a new ordered map on each call. encode turns any map into a URL-encoded query,
 * which goes into the URL for GET or into the form body for POST.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the app's server. The server answers {"code":0,"msg":"...","data":...}; code 0 hands "data"
 * to onSuccess as the given type, any other code or a failed request goes to onError. Requests run on a
 * background thread and the callbacks on the main thread; a cancelled request calls back nothing.
 */
public class ApiClient {

    public interface Callback<T> {
        void onSuccess(T data);

        void onError(int code, String msg);
    }

    /** Code passed to onError when the server could not be reached or its answer not read. */
    public static final int CODE_NETWORK = -1;
    /**
     * A cached pool reuses an idle thread or starts a new one, so concurrent requests do not wait
     * behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    /** The parameters every request carries: the user id. */
    public static Map<String, String> params() {
        // Insertion order is kept, so uid is the first pair in the encoded query and any entries
        // put later follow it.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", UserSession.getInstance().getUserId());
        return params;
    }

    public static <T> Call get(String url, Map<String, String> params, Type type, Callback<T> callback) {
        return enqueue("GET", url, params, type, callback);
    }

    public static <T> Call post(String url, Map<String, String> params, Type type, Callback<T> callback) {
        return enqueue("POST", url, params, type, callback);
    }

    private static <T> Call enqueue(final String method, final String url, final Map<String, String> params,
                                    final Type type, final Callback<T> callback) {
        final Call call = new Call();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                T data = null;
                try {
                    // A body that is not JSON, a top level that is not an object, or a missing
                    // "code" throws here. It is then reported as CODE_NETWORK, just like a
                    // connection failure.
                    JsonObject answer = JsonParser.parseString(execute(method, url, params)).getAsJsonObject();
                    code = answer.get("code").getAsInt();
                    msg = answer.has("msg") ? answer.get("msg").getAsString() : "";
                    JsonElement element = answer.get("data");
                    // If code is 0 but there is no "data" key, data stays null and onSuccess
                    // receives null.
                    if (code == 0 && element != null) data = GSON.fromJson(element, type);
                } catch (Exception e) {
                    code = CODE_NETWORK;
                    // String.valueOf turns a null message into the text "null", so onError never
                    // gets a null msg.
                    msg = String.valueOf(e.getMessage());
                }
                final int finalCode = code;
                final String finalMsg = msg;
                final T finalData = data;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread just before delivery, so a cancel()
                        // made on the main thread before this runnable runs always suppresses the
                        // callback.
                        if (call.cancelled || callback == null) return;
                        if (finalCode == 0) {
                            callback.onSuccess(finalData);
                        } else {
                            callback.onError(finalCode, finalMsg);
                        }
                    }
                });
            }
        });
        return call;
    }

    /** A request under way; after cancel() it calls back nothing. */
    public static class Call {
        /**
         * volatile, so a write from any thread is seen by the main-thread check in enqueue.
         */
        volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }
    }

    /** Makes one request and returns the body; blocking, so never on the main thread. */
    public static String execute(String method, String url, Map<String, String> params) throws IOException {
        String query = encode(params);
        boolean post = "POST".equals(method);
        String target = post || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        // A timeout throws an IOException, which enqueue reports as CODE_NETWORK.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod(method);
        try {
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The output stream is closed by try-with-resources before getResponseCode reads
                // the answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // For status 400 and above the error stream is read, so an error body is still
            // returned and parsed for its code. A null error stream gives an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on an exception alike, so the connection is released either way.
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        // null params give "", so execute leaves the URL as it is and a POST sends an empty body.
        if (params == null) return "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            // Keys and values are form-encoded as UTF-8, so a space becomes "+". A null value is
            // sent empty, so {uid=null} gives "uid=".
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
