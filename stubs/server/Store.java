// Stand-in for the app's backend (not the real service): the in-memory state, seeded from
// data.json, and the small JSON helpers the handlers share.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the seed file once at construction, turning each "…Hours" field into epoch seconds counted
 * from server start (0 when absent), indexing people, products, orders and recordings by their id
 * fields, and moving nextTask past the highest recording taskId. A login issues one Session filed
 * under both its access and its refresh token, with lifetimes taken from settings; session() gives
 * null for an unknown or expired access token. The static helpers read JSON fields leniently,
 * giving "", 0 or an empty array for missing values, and build reply objects through Gson.
 */
final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();

    /** One handler: takes the request, returns the whole reply envelope or throws {@link Fail}. */
    interface Api { JsonObject call(Req r) throws Exception; }
    record Route(boolean auth, Api api) {}
    record Req(JsonObject body, JsonObject agent, Session session, String base) {}

    /** A refused request: becomes {ret, errmsg, errMsg, data} with HTTP 200. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int ret; final Object data;
        Fail(int ret, String msg) { this(ret, msg, null); }
        Fail(int ret, String msg, Object data) { super(msg); this.ret = ret; this.data = data; }
    }

    static final class Session { String uid, access, refresh; long expires, refreshExpires; }
    static final class Room { int roomId, drId, remoteType, taskType, taskId; long addtime; }
    record Term(String termId, int roomId, String ownerManId, List<String> participants, String showAddr, long addtime) {}

    final long start = now();
    final JsonObject settings, company;
    final List<JsonObject> agents = new ArrayList<>();
    final Map<String, JsonObject> people = new HashMap<>(), products = new HashMap<>();
    final Map<String, JsonArray> scripts = new HashMap<>();
    final Map<Integer, JsonObject> orders = new LinkedHashMap<>(), recordings = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new HashMap<>();
    final Map<String, Term> terms = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>(), refreshes = new HashMap<>();
    final Map<String, byte[][]> puzzleImages = new HashMap<>();
    int nextRoom = 7001, nextTask = 5101, nextTerm = 1, nextId = 1;

    Store(String dataFile) throws IOException {
        JsonObject d = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
        settings = d.getAsJsonObject("settings");
        company = d.getAsJsonObject("company");
        for (JsonElement e : d.getAsJsonArray("agents")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("cert_time", timeFromHours(a, "certHours"));
            agents.add(a);
        }
        for (JsonElement e : d.getAsJsonArray("people")) people.put(str(e, "manId"), e.getAsJsonObject());
        for (JsonElement e : d.getAsJsonArray("products")) products.put(str(e, "productId"), e.getAsJsonObject());
        d.getAsJsonObject("scripts").entrySet().forEach(e -> scripts.put(e.getKey(), e.getValue().getAsJsonArray()));
        for (JsonElement e : d.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("addtime", timeFromHours(o, "addHours"));
            o.addProperty("expireTime", timeFromHours(o, "expireHours"));
            orders.put(i(o, "drId"), o);
        }
        for (JsonElement e : d.getAsJsonArray("recordings")) {
            JsonObject r = e.getAsJsonObject();
            for (String k : new String[] {"begin", "finish", "upload", "qc"}) r.addProperty(k, timeFromHours(r, k + "Hours"));
            JsonObject errors = new JsonObject();
            r.getAsJsonObject("errors").entrySet().forEach(x -> errors.add(x.getKey(), arr(x.getValue())));
            r.add("errors", errors);
            r.addProperty("videoPath", "");
            recordings.put(i(r, "taskId"), r);
            nextTask = Math.max(nextTask, i(r, "taskId") + 1);
        }
    }

    long timeFromHours(JsonObject o, String k) { return o.has(k) ? start + Math.round(o.get(k).getAsDouble() * 3600) : 0; }

    int setting(String key) { return settings.has(key) ? settings.get(key).getAsInt() : 0; }

    // ---- agents and sessions ----

    JsonObject agent(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        return agents.stream().filter(a -> value.equals(str(a, field))).findFirst().orElse(null);
    }

    Session issue(String uid) {
        Session s = new Session();
        s.uid = uid; s.access = hex(16); s.refresh = hex(16);
        s.expires = now() + setting("tokenSeconds");
        s.refreshExpires = now() + setting("refreshSeconds");
        sessions.put(s.access, s);
        refreshes.put(s.refresh, s);
        return s;
    }

    Session session(String access) {
        Session s = access == null ? null : sessions.get(access);
        return s == null || s.expires < now() ? null : s;
    }

    void revoke(Session s) { sessions.remove(s.access); refreshes.remove(s.refresh); }

    void revokeAll(String uid) {
        sessions.values().removeIf(s -> s.uid.equals(uid));
        refreshes.values().removeIf(s -> s.uid.equals(uid));
    }

    // ---- JSON helpers ----

    /** Builds an object from alternating keys and values (values go through Gson). */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) j.add((String) kv[k], tree(kv[k + 1]));
        return j;
    }

    static JsonElement tree(Object v) { return v instanceof JsonElement e ? e : GSON.toJsonTree(v); }

    static JsonObject env(int ret, String msg, Object data) {
        return o("ret", ret, "errmsg", msg, "errMsg", msg, "data", data);
    }

    static JsonObject ok(Object data) { return env(0, "", data); }

    static String str(JsonElement o, String k) {
        JsonElement e = o != null && o.isJsonObject() ? o.getAsJsonObject().get(k) : null;
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number sent either as a number or as a string; 0 when absent or not a number. */
    static long num(JsonElement o, String k) {
        try { return Math.round(Double.parseDouble(str(o, k).trim())); } catch (NumberFormatException e) { return 0; }
    }

    static int i(JsonElement o, String k) { return (int) num(o, k); }

    static JsonArray arr(JsonElement o, String k) {
        JsonElement e = o != null && o.isJsonObject() ? o.getAsJsonObject().get(k) : null;
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(tree(x));
        return a;
    }

    static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        a.forEach(e -> l.add(e.isJsonPrimitive() ? e.getAsString() : e.toString()));
        return l;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The 18-digit resident ID check (GB 11643): digits, date of birth and check character. */
    static boolean idValid(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (id.charAt(k) - '0') * w[k];
        try { LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14)); }
        catch (RuntimeException e) { return false; }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** A date "yyyy-MM-dd" already past; "长期" (no end) and empty are never past. */
    static boolean past(String date) {
        try { return LocalDate.parse(date).isBefore(LocalDate.now()); } catch (RuntimeException e) { return false; }
    }
}
