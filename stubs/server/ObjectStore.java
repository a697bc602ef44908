// Stand-in for the app's backend (not the real service): the object store the video and picture
// uploads go to. It answers what the Aliyun OSS Android SDK sends when its endpoint is this server:
// put, head, get and delete of an object, multipart upload (initiate, part, complete, list, abort)
// and append. Path style /<bucket>/<key> (an IP endpoint) and CNAME style /<key> (a host name
// endpoint) are both served. Requests carrying "Authorization: OSS ak:signature" are checked
// against the key pair in data.json (signature version 1); writes must carry one; reads may come
// without one (a public-read bucket, so the player and image loaders can fetch by URL).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class ObjectStore {
    /**
     * Objects live only in memory and keep just the bytes, content type, ETag and time, so user
     * metadata (x-oss-meta-*) and other stored headers never come back on GET or HEAD, as they
     * would from OSS.
     */
    record Obj(byte[] data, String type, String etag, long modified) {}
    record Upload(String key, String type, ConcurrentSkipListMap<Integer, Obj> parts) {}

    static final Set<String> SIGNED_PARAMS = Set.of("acl", "uploads", "location", "cors", "logging", "website",
            "referer", "lifecycle", "delete", "append", "tagging", "objectMeta", "uploadId", "partNumber",
            "security-token", "position", "img", "style", "styleName", "replication", "replicationProgress",
            "replicationLocation", "cname", "bucketInfo", "comp", "qos", "live", "status", "vod", "startTime",
            "endTime", "symlink", "x-oss-process", "response-content-type", "response-content-language",
            "response-expires", "response-cache-control", "response-content-disposition",
            "response-content-encoding", "restore", "sequential");

    final String bucket, ak, sk;
    private final Map<String, Obj> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    ObjectStore(String bucket, String ak, String sk) { this.bucket = bucket; this.ak = ak; this.sk = sk; }

    /** Stores bytes the server itself received (pictures, avatars) and returns their public URL. */
    String put(String base, String key, byte[] data, String type) {
        objects.put(key, obj(data, type));
        return base + "/" + bucket + "/" + key;
    }

    /** The bytes behind a URL this store serves, or null. */
    byte[] bytes(String url) {
        try {
            String path = URI.create(url.trim()).getPath();
            if (path == null || path.length() < 2) return null;
            String key = path.substring(1);
            if (key.startsWith(bucket + "/")) key = key.substring(bucket.length() + 1);
            Obj o = objects.get(key);
            return o == null ? null : o.data;
        } catch (RuntimeException e) {
            return null;
        }
    }

    void handle(HttpExchange ex, String bkt, String key) throws IOException {
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        ex.getResponseHeaders().set("x-oss-request-id", Store.hex(12).toUpperCase());
        ex.getResponseHeaders().set("Server", "AliyunOSS");
        if (!bkt.equals(bucket)) { error(ex, 404, "NoSuchBucket", "The specified bucket does not exist."); return; }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only an Authorization header is checked; a pre-signed URL (OSSAccessKeyId, Expires and
        // Signature in the query) is not verified here. Such a request counts as anonymous, so a
        // GET passes and a write is refused, while OSS verifies the URL signature.
        if (auth != null && auth.startsWith("OSS ")) {
            String why = checkSignature(ex, bkt, key, q, auth);
            if (why != null) { System.out.println("[oss] refused: " + why.replace("\n", "\\n")); error(ex, 403, why.startsWith("InvalidAccessKeyId") ? "InvalidAccessKeyId" : "SignatureDoesNotMatch", why); return; }
        } else if (!method.equals("GET") && !method.equals("HEAD")) {
            error(ex, 403, "AccessDenied", "Anonymous write is not allowed."); return;
        }
        // Bucket-level operations such as listing objects are refused here, while OSS serves them.
        if (key.isEmpty()) { error(ex, 400, "InvalidObjectName", "Only object operations are served."); return; }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null || type.isEmpty() ? "application/octet-stream" : type;
        String uploadId = q.get("uploadId");
        switch (method) {
            case "PUT" -> {
                String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
                if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(md5(body)))) {
                    error(ex, 400, "InvalidDigest", "The Content-MD5 you specified is not valid."); return;
                }
                Obj o = obj(body, type);
                if (uploadId != null) {
                    Upload u = uploads.get(uploadId);
                    if (u == null || !u.key.equals(key)) { error(ex, 404, "NoSuchUpload", "The specified upload does not exist."); return; }
                    // Any part number is accepted, including 0 when partNumber is missing, unlike
                    // OSS, which takes only 1 to 10000.
                    u.parts.put(Integer.parseInt(q.getOrDefault("partNumber", "0")), o);
                } else {
                    objects.put(key, o);
                    System.out.println("[oss] stored " + bkt + "/" + key + " (" + body.length + " bytes)");
                }
                ex.getResponseHeaders().set("ETag", quoted(o.etag));
                send(ex, 200, null, new byte[0]);
            }
            case "POST" -> {
                if (q.containsKey("uploads")) {
                    String id = Store.hex(16).toUpperCase();
                    uploads.put(id, new Upload(key, type, new ConcurrentSkipListMap<>()));
                    xml(ex, 200, "InitiateMultipartUploadResult", "<Bucket>" + bkt + "</Bucket><Key>" + esc(key) + "</Key><UploadId>" + id + "</UploadId>");
                } else if (uploadId != null) {
                    complete(ex, bkt, key, uploadId, new String(body, StandardCharsets.UTF_8));
                } else if (q.containsKey("append")) {
                    // Appending works on any object, including one stored by a plain PUT; OSS
                    // refuses that with ObjectNotAppendable.
                    Obj old = objects.get(key);
                    long have = old == null ? 0 : old.data.length;
                    long position = Long.parseLong(q.getOrDefault("position", "0"));
                    ex.getResponseHeaders().set("x-oss-next-append-position", String.valueOf(have));
                    if (position != have) { error(ex, 409, "PositionNotEqualToLength", "Position is not equal to file length"); return; }
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    if (old != null) all.writeBytes(old.data);
                    all.writeBytes(body);
                    Obj o = obj(all.toByteArray(), old == null ? type : old.type);
                    objects.put(key, o);
                    ex.getResponseHeaders().set("x-oss-next-append-position", String.valueOf(o.data.length));
                    ex.getResponseHeaders().set("ETag", quoted(o.etag));
                    send(ex, 200, null, new byte[0]);
                } else {
                    error(ex, 400, "InvalidArgument", "Unsupported POST.");
                }
            }
            case "DELETE" -> {
                // Aborting an unknown upload still gives 204, where OSS answers 404 NoSuchUpload.
                if (uploadId != null) uploads.remove(uploadId); else objects.remove(key);
                send(ex, 204, null, null);
            }
            case "GET", "HEAD" -> {
                if (uploadId != null && method.equals("GET")) { listParts(ex, bkt, key, uploadId); return; }
                Obj o = objects.get(key);
                if (o == null) { error(ex, 404, "NoSuchKey", "The specified key does not exist."); return; }
                // Query options such as x-oss-process and response-content-type are ignored and
                // the stored bytes are served as they are; OSS applies them.
                serve(ex, o, method.equals("HEAD"));
            }
            default -> error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private void complete(HttpExchange ex, String bkt, String key, String uploadId, String xml) throws IOException {
        Upload u = uploads.get(uploadId);
        if (u == null || !u.key.equals(key)) { error(ex, 404, "NoSuchUpload", "The specified upload does not exist."); return; }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        ByteArrayOutputStream md5s = new ByteArrayOutputStream();
        // Only the part numbers in the body are used. The listed ETags, ascending order and the
        // OSS minimum size for parts other than the last are not checked, so repeated or
        // out-of-order parts are joined as listed.
        Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(xml);
        int count = 0;
        while (m.find()) {
            Obj part = u.parts.get(Integer.parseInt(m.group(1)));
            if (part == null) { error(ex, 400, "InvalidPart", "One or more of the specified parts could not be found."); return; }
            all.writeBytes(part.data);
            md5s.writeBytes(md5(part.data));
            count++;
        }
        if (count == 0) { error(ex, 400, "MalformedXML", "No parts listed."); return; }
        uploads.remove(uploadId);
        String etag = hexOf(md5(md5s.toByteArray())).toUpperCase() + "-" + count;
        objects.put(key, new Obj(all.toByteArray(), u.type, etag, System.currentTimeMillis()));
        System.out.println("[oss] stored " + bkt + "/" + key + " from " + count + " parts (" + all.size() + " bytes)");
        // The scheme is always http, whatever the request used.
        String location = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + bkt + "/" + key;
        xml(ex, 200, "CompleteMultipartUploadResult", "<Location>" + esc(location) + "</Location><Bucket>" + bkt
                + "</Bucket><Key>" + esc(key) + "</Key><ETag>" + quoted(etag) + "</ETag>");
    }

    private void listParts(HttpExchange ex, String bkt, String key, String uploadId) throws IOException {
        Upload u = uploads.get(uploadId);
        if (u == null) { error(ex, 404, "NoSuchUpload", "The specified upload does not exist."); return; }
        StringBuilder sb = new StringBuilder("<Bucket>" + bkt + "</Bucket><Key>" + esc(key) + "</Key><UploadId>" + uploadId
                + "</UploadId><PartNumberMarker>0</PartNumberMarker><NextPartNumberMarker>"
                + (u.parts.isEmpty() ? 0 : u.parts.lastKey()) + "</NextPartNumberMarker><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
        u.parts.forEach((n, p) -> sb.append("<Part><PartNumber>").append(n).append("</PartNumber><LastModified>")
                .append(iso(p.modified)).append("</LastModified><ETag>").append(quoted(p.etag)).append("</ETag><Size>")
                .append(p.data.length).append("</Size></Part>"));
        xml(ex, 200, "ListPartsResult", sb.toString());
    }

    private void serve(HttpExchange ex, Obj o, boolean head) throws IOException {
        var h = ex.getResponseHeaders();
        h.set("ETag", quoted(o.etag));
        h.set("Last-Modified", rfc822(o.modified));
        h.set("Accept-Ranges", "bytes");
        byte[] data = o.data;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m != null && m.matches() && data.length > 0 && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int n = data.length;
            int from = m.group(1).isEmpty() ? Math.max(0, n - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
            if (from < n && from <= to) {
                h.set("Content-Range", "bytes " + from + "-" + to + "/" + n);
                data = java.util.Arrays.copyOfRange(data, from, to + 1);
                code = 206;
            }
        }
        if (head) {
            h.set("Content-Type", o.type);
            h.set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            send(ex, code, o.type, data);
        }
    }

    /** Signature version 1: VERB, Content-MD5, Content-Type, Date, x-oss-* headers, resource. */
    private String checkSignature(HttpExchange ex, String bkt, String key, Map<String, String> q, String auth) {
        String[] p = auth.substring(4).trim().split(":", 2);
        if (p.length != 2 || !p[0].equals(ak)) return "InvalidAccessKeyId: the OSS access key id you provided does not exist.";
        var h = ex.getRequestHeaders();
        StringBuilder s = new StringBuilder(ex.getRequestMethod()).append('\n');
        for (String name : new String[] {"Content-MD5", "Content-Type", "Date"}) {
            String v = h.getFirst(name);
            s.append(v == null ? "" : v.trim()).append('\n');
        }
        TreeMap<String, String> oss = new TreeMap<>();
        h.forEach((name, values) -> {
            if (name.toLowerCase(Locale.ROOT).startsWith("x-oss-")) oss.put(name.toLowerCase(Locale.ROOT), values.get(0).trim());
        });
        oss.forEach((name, v) -> s.append(name).append(':').append(v).append('\n'));
        s.append('/').append(bkt).append('/').append(key);
        char sep = '?';
        for (String name : new TreeMap<>(q).keySet()) {
            if (!SIGNED_PARAMS.contains(name)) continue;
            s.append(sep).append(name);
            if (!q.get(name).isEmpty()) s.append('=').append(q.get(name));
            sep = '&';
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(sk.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
            return expected.equals(p[1].trim()) ? null
                    : "The request signature we calculated does not match the signature you provided. StringToSign: " + s;
        } catch (Exception e) {
            return "Signature check failed: " + e;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new TreeMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Obj obj(byte[] data, String type) {
        return new Obj(data, type, hexOf(md5(data)).toUpperCase(), System.currentTimeMillis());
    }

    private static void error(HttpExchange ex, int code, String err, String msg) throws IOException {
        xml(ex, code, "Error", "<Code>" + err + "</Code><Message>" + esc(msg) + "</Message><RequestId>"
                + ex.getResponseHeaders().getFirst("x-oss-request-id") + "</RequestId><HostId>"
                + esc(String.valueOf(ex.getRequestHeaders().getFirst("Host"))) + "</HostId>");
    }

    private static void xml(HttpExchange ex, int code, String root, String inner) throws IOException {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">" + inner + "</" + root + ">").getBytes(StandardCharsets.UTF_8);
        send(ex, code, "application/xml", ex.getRequestMethod().equals("HEAD") ? null : b);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (body == null || ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static byte[] md5(byte[] b) {
        try { return MessageDigest.getInstance("MD5").digest(b); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String quoted(String etag) { return "\"" + etag + "\""; }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static String rfc822(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }
}
