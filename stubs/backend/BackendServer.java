package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) with only the endpoints that the app's requests call. It keeps its state in
 * memory ({@link #state}) and serves its lists from the JSON files in stubs/backend/data. The endpoints
 * are grouped by area of the app, one class each, listed in {@link #APIS}.
 *
 * Every JSON answer is {"code":0,"msg":"success","data":...}; a refused request is {"code":n,"msg":"why"},
 * sent with HTTP status 404 when n is 404 (a file that is not there), so that a download fails.
 */
public class BackendServer {

    /** One endpoint: computes the "data" of the answer from the request and the server's state. */
    public interface Handler {
        Object handle(Request request) throws ApiException;
    }

    /** An area's endpoints. */
    public interface Api {
        void register(BackendServer server);
    }

    /** A refused request: answered with this code and message (code 404: no such file). */
    public static class ApiException extends Exception {
        final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A raw answer (a file), sent as it is instead of the JSON envelope. */
    public static class RawBody {
        final byte[] bytes;
        final String contentType;

        public RawBody(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** The query string and form parameters of a request. */
    public static class Request {
        public final Map<String, String> params;
        /** The requester's address as the server sees it. */
        public final String remoteAddress;

        Request(Map<String, String> params, String remoteAddress) {
            this.params = params;
            this.remoteAddress = remoteAddress;
        }

        public String get(String name, String def) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? def : value;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user the request is made for: parameter "uid", else the default user. */
        public String uid() {
            return get("uid", "0");
        }
    }

    static final Api[] APIS = {
            new StartApi(),
            new HomeApi(),
            new SignApi(),
            new DetectApi(),
            new ChargeAnimApi(),
            new ToolApi(),
            new ChargeToolsApi(),
    };

    /** The server's state, shared by all endpoints. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Gson gson = new Gson();
    private final File dataDir;
    private HttpServer http;

    public BackendServer() {
        dataDir = new File(System.getProperty("backend.data", "stubs/backend/data"));
        for (Api api : APIS) {
            api.register(this);
        }
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.listen(0);
        return server;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** The base URL that the app's setting points at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** A data file beside the server, parsed. */
    public JsonElement data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    /** A data file beside the server, as bytes (videos, sounds). */
    public byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    @SuppressWarnings("unchecked")
    public <T> T stateOf(String key, java.util.function.Supplier<T> initial) {
        return (T) state.computeIfAbsent(key, k -> initial.get());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath();
        Handler handler = handlers.get(path);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        Map<String, Object> envelope = new LinkedHashMap<>();
        if (handler == null) {
            status = 404;
            envelope.put("code", 404);
            envelope.put("msg", "no such endpoint " + path);
            body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                Object data = handler.handle(new Request(params,
                        exchange.getRemoteAddress().getAddress().getHostAddress()));
                if (data instanceof RawBody) {
                    body = ((RawBody) data).bytes;
                    type = ((RawBody) data).contentType;
                } else {
                    envelope.put("code", 0);
                    envelope.put("msg", "success");
                    envelope.put("data", data);
                    body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
                }
            } catch (ApiException e) {
                if (e.code == 404) status = 404;
                envelope.put("code", e.code);
                envelope.put("msg", e.getMessage());
                body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 500;
                envelope.put("code", 500);
                envelope.put("msg", String.valueOf(e));
                body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Starts the server from the command line: java backend.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        server.listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + server.url());
    }
}
