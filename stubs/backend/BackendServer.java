// Stand-in for the app's REST backend (school-social-api): a small in-memory HTTP server on 127.0.0.1.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Runs an in-memory HTTP server on 127.0.0.1. The static block fills the route table from the API
 * classes, and start binds a port and creates fresh State. For each request, serve takes the class
 * lock, matches the method and path segments against the routes (preferring the fewest {}
 * wildcards), and parses query, form or multipart parameters. It then checks the Authorization
 * header and wraps the handler's result, or its Fail, in a code/msg/content JSON envelope that is
 * always sent with HTTP 200. Uploads are held in State.files and served back under /files/. An
 * unknown seed/ name gets a generated one-colour PNG.
 */
public class BackendServer {
    public static final String PREFIX = "/school-social-api/API/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler { Object handle(Req r) throws Exception; }

    /** Ends a request with {code, msg}. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    public static class Upload {
        public String contentType;
        public byte[] data;
        public Upload(String contentType, byte[] data) { this.contentType = contentType; this.data = data; }
    }

    static class Route {
        String method; String[] parts; Handler h; int wild;
    }

    private static final List<Route> routes = new ArrayList<>();
    private static HttpServer server;
    private static State state;

    static {
        AccountApi.register();
        ChannelApi.register();
        CategoryApi.register();
        FriendApi.register();
        ChatGroupApi.register();
        WalletApi.register();
        BeautyApi.register();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with fresh state; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        int bound = server.getAddress().getPort();
        state = new State("http://127.0.0.1:" + bound);
        server.createContext("/", BackendServer::serve);
        server.start();
        return bound;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static State state() { return state; }

    /** Runs f on the state while no request is being handled (for tests that read or change it). */
    public static <T> T withState(java.util.function.Function<State, T> f) {
        synchronized (BackendServer.class) {
            return f.apply(state);
        }
    }

    /** The last verification code sent to this phone (any purpose), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (BackendServer.class) {
            return state == null ? null : state.lastCode.get(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on http://127.0.0.1:" + port + PREFIX);
    }

    static void route(String method, String pattern, Handler h) {
        Route r = new Route();
        r.method = method; r.parts = pattern.split("/"); r.h = h;
        for (String p : r.parts) if (p.equals("{}")) r.wild++;
        routes.add(r);
    }

    // ---- request --------------------------------------------------------------------------

    static class Req {
        String method, auth;
        List<String> args = new ArrayList<>();
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, Upload> files = new LinkedHashMap<>();
        HttpExchange ex;
        State s;

        String arg(int i) { return args.get(i); }
        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        boolean has(String k) { return p.containsKey(k); }
        String need(String k, String msg) { String v = p(k); if (v.isEmpty()) throw new Fail(0, msg); return v; }
        int i(String k, int def) {
            try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return def; }
        }
        /** The caller, proven by Authorization (and sin when sent); 403 when nobody is logged in. */
        State.User me() {
            State.User u = auth == null ? null : s.users.get(auth);
            if (u == null) throw new Fail(403, "登录过期");
            return u;
        }
        /** me(), who must be the account named in the request. */
        State.User me(String account) {
            State.User u = me();
            if (!u.account.equals(account)) throw new Fail(0, "无权操作");
            return u;
        }
        /** Who is looking: the authorised caller, else the account= parameter. */
        String viewer() { return auth != null ? auth : p("account"); }
        String host() {
            String h = ex.getRequestHeaders().getFirst("Host");
            return h == null ? s.base : "http://" + h;
        }
    }

    // ---- dispatch -------------------------------------------------------------------------

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith("/files/")) { sendFile(ex, path.substring(7)); return; }
            Object out;
            synchronized (BackendServer.class) {
                try {
                    out = dispatch(ex, path);
                } catch (Fail f) {
                    out = fail(f.code, f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    out = fail(0, "服务器错误");
                }
            }
            byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static Object dispatch(HttpExchange ex, String path) throws Exception {
        if (!path.startsWith(PREFIX)) return fail(0, "接口不存在");
        String[] segs = path.substring(PREFIX.length()).replaceAll("/$", "").split("/");
        Req r = new Req();
        r.ex = ex; r.s = state; r.method = ex.getRequestMethod().toUpperCase();
        Route best = null;
        List<String> bestArgs = null;
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.parts.length != segs.length) continue;
            List<String> args = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                if (rt.parts[i].equals("{}")) args.add(decode(segs[i]));
                else ok = rt.parts[i].equals(segs[i]);
            }
            if (ok && (best == null || rt.wild < best.wild)) { best = rt; bestArgs = args; }
        }
        if (best == null) return fail(0, "接口不存在");
        r.args = bestArgs;
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) multipart(body, ct, r);
        else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        checkAuth(r, ex.getRequestHeaders().getFirst("Authorization"));
        return best.h.handle(r);
    }

    /** api.md §2.1: Authorization = base64(account:times), sin = upper(md5(account + token + times)). */
    private static void checkAuth(Req r, String header) {
        if (header == null || header.trim().isEmpty()) return;
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(403, "登录过期");
        }
        int colon = decoded.indexOf(':');
        String account = colon < 0 ? decoded : decoded.substring(0, colon);
        String times = colon < 0 ? "" : decoded.substring(colon + 1);
        State.User u = r.s.users.get(account);
        if (u == null) throw new Fail(403, "登录过期");
        String sin = r.p("sin");
        if (!sin.isEmpty() && !sin.equals("null") && !sin.equals(md5(account + u.token + times).toUpperCase()))
            throw new Fail(403, "登录过期");
        r.auth = account;
    }

    // ---- parsing --------------------------------------------------------------------------

    static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CTYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");

    private static void multipart(byte[] body, String ct, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers), c = CTYPE.matcher(headers);
            if (n.find()) {
                if (f.find()) {
                    String type = URLConnection.guessContentTypeFromName(f.group(1));
                    if (type == null) type = c.find() ? c.group(1).trim() : "application/octet-stream";
                    r.p.put(n.group(1) + ".filename", f.group(1));
                    r.files.put(n.group(1), new Upload(type, data));
                } else {
                    r.p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- files ----------------------------------------------------------------------------

    /** Keeps an upload and returns the URL it is served at. */
    static String store(Req r, Upload u, String filename) {
        String ext = filename != null && filename.lastIndexOf('.') >= 0 ? filename.substring(filename.lastIndexOf('.')) : "";
        String name = r.s.nextId() + ext.toLowerCase();
        r.s.files.put(name, u);
        return r.host() + "/files/" + name;
    }

    private static void sendFile(HttpExchange ex, String name) throws IOException {
        Upload u;
        synchronized (BackendServer.class) {
            u = state.files.get(decode(name));
        }
        if (u == null && name.startsWith("seed/")) u = new Upload("image/png", png(name.hashCode()));
        if (u == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", u.contentType);
        ex.sendResponseHeaders(200, u.data.length);
        ex.getResponseBody().write(u.data);
    }

    /** A plain 64x64 PNG of one colour, for the seed pictures named in the data files. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < 64; y++) {
                z.write(0);
                for (int x = 0; x < 64; x++) { z.write(rgb >> 16 | 0x80); z.write(rgb >> 8 | 0x80); z.write(rgb | 0x80); }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---- envelope -------------------------------------------------------------------------

    static Map<String, Object> ok(Object content) {
        Map<String, Object> m = m("code", 1, "msg", "");
        if (content != null) m.put("content", content);
        return m;
    }

    static Map<String, Object> ok() { return ok(null); }

    static Map<String, Object> fail(int code, String msg) { return m("code", code, "msg", msg); }

    /** A JSON object from key, value pairs (null values are left out). */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> page(List<T> list, int start, int limit) {
        if (limit <= 0) limit = 10;
        start = Math.max(0, Math.min(start, list.size()));
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + limit)));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
