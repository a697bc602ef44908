// Stand-in for the app's backend (not the real service): a small working replacement on the JDK's
// HTTP server. It answers every endpoint the app calls (record/api/ApiService, room/api/RoomService,
// room/log/LoggerService, the token refresh), the pages and pictures the app opens, and the object
// store the uploads go to, keeping its state in memory seeded from data.json.
//
//   java -cp <classes>:gson.jar server.StubServer [port (default 8080, 0 = any free)] [data file]
//   in-process: StubServer s = new StubServer(0, "stubs/server/data.json").start(); s.port(); s.stop();
//
// Every API call is a POST with a JSON body and gets HTTP 200 with {ret, errmsg, errMsg, data}
// (ret 0 = success), except that a call needing a login without a valid, unexpired token gets
// HTTP 401. The token travels as "Authorization: <token_type> <access_token>" (a bare token works too).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static server.Store.*;

public final class StubServer {
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    private final int requestedPort;
    private final String dataFile;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private Store store;
    private ObjectStore objects;
    private AgentApi agentApi;
    private RecordApi recordApi;

    /** @param port the port to listen on, 0 for any free one; @param dataFile the seed data (JSON). */
    public StubServer(int port, String dataFile) {
        this.requestedPort = port;
        this.dataFile = dataFile;
    }

    public StubServer(int port) { this(port, DEFAULT_DATA); }

    /** Loads the data file and starts listening on the loopback address. */
    public StubServer start() throws IOException {
        store = new Store(dataFile);
        JsonObject oss = store.settings.getAsJsonObject("oss");
        objects = new ObjectStore(str(oss, "bucket"), str(oss, "accessKeyId"), str(oss, "accessKeySecret"));
        agentApi = new AgentApi(store, objects);
        agentApi.routes(routes);
        recordApi = new RecordApi(store, objects);
        recordApi.routes(routes);
        http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), requestedPort), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        System.out.println("[server] listening on " + baseUrl() + " (data " + dataFile + ", object store bucket '" + objects.bucket + "')");
        return this;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The run log the app has uploaded: each item's data (level and message), in order. */
    public List<String> runLog() { return new ArrayList<>(recordApi.runLog); }

    /** What the SMS gateway would have delivered to this phone: the last code sent to it, or null. */
    public String lastSmsCode(String phone) { return agentApi.lastSms.get(phone); }

    public static void main(String[] args) throws IOException {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DEFAULT_DATA).start();
    }

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        try {
            String first = path.length() > 1 ? path.substring(1).split("/", 2)[0] : "";
            Route route = routes.get(path);
            boolean read = method.equals("GET") || method.equals("HEAD");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (first.equals(objects.bucket)) {
                objects.handle(ex, first, path.substring(Math.min(path.length(), first.length() + 2)));
            } else if (route != null && method.equals("POST")) {
                api(ex, path, route);
            } else if (read && pages(ex, path)) {
                return;
            } else if (route == null && (auth != null && auth.startsWith("OSS ") || !read && !method.equals("POST"))) {
                objects.handle(ex, objects.bucket, path.substring(1));
            } else {
                ObjectStore.send(ex, route != null ? 405 : 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { ObjectStore.send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); }
            catch (IOException | RuntimeException ignored) { /* the reply had already started */ }
        } finally {
            ex.close();
        }
    }

    private boolean pages(HttpExchange ex, String path) throws IOException {
        synchronized (store) {
            return Pages.serve(ex, path, ex.getRequestURI().getRawQuery(), store);
        }
    }

    private void api(HttpExchange ex, String path, Route route) throws Exception {
        JsonObject body;
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement e = raw.isBlank() ? null : JsonParser.parseString(raw);
            body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            reply(ex, path, 400, env(40001, "请求格式错误", null));
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
        JsonObject reply;
        int code = 200;
        synchronized (store) {
            Session session = route.auth() ? store.session(token(ex)) : null;
            JsonObject agent = session == null ? null : store.agent("uid", session.uid);
            if (route.auth() && agent == null) {
                code = 401;
                reply = env(401, "登录已失效，请重新登录", null);
            } else {
                try { reply = route.api().call(new Req(body, agent, session, base)); }
                catch (Fail f) { reply = env(f.ret, f.getMessage(), f.data); }
            }
        }
        reply(ex, path, code, reply);
    }

    private static void reply(HttpExchange ex, String path, int code, JsonObject reply) throws IOException {
        String msg = str(reply, "errmsg");
        System.out.println("[api] " + path + " -> " + (code != 200 ? "HTTP " + code : "ret " + str(reply, "ret")) + (msg.isEmpty() ? "" : " " + msg));
        ObjectStore.send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The access token from "Authorization: <token_type> <access_token>" or a bare token. */
    private static String token(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || h.isBlank()) return null;
        h = h.trim();
        return h.substring(h.lastIndexOf(' ') + 1);
    }
}
