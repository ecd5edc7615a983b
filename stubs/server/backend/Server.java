// Stand-in for the app's backend: an in-memory HTTP server on com.sun.net.httpserver, seeded from stubs/server/seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One path per RetrofitService method, {@code POST /<methodName>}; every answer is
 * {@code {"meta":{"res":"00000","msg":".."},"data":..}}. State lives in {@link #db}.
 */
public class Server {
    public static final int PORT = 8686;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    public interface Endpoint { Object handle(Req r) throws Exception; }

    /** An error answer: {@code meta.res} = res, {@code meta.msg} = msg, {@code data} = null. */
    public static class Fail extends RuntimeException {
        final String res;
        public Fail(String res, String msg) { super(msg); this.res = res; }
        public Fail(String msg) { this("-1", msg); }
    }

    public final JsonObject db;
    public final Gson gson = new Gson();
    /** phone -> the last SMS code sent to it */
    public final Map<String, String> sms = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    /** Starts a fresh server (state from the seed), stopping the one this JVM started before, in whichever test sandbox. */
    public static synchronized Server start() throws IOException {
        Object running = System.getProperties().get("backend.http");
        if (running != null) ((HttpServer) running).stop(0);
        Server server = new Server();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        System.getProperties().put("backend.http", server.http);
        return server;
    }

    public void stop() { http.stop(0); }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A field's text, "" when the object or the field is missing. */
    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    Server() throws IOException {
        db = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        on("getCode", r -> {
            String phone = r.str("mobile");
            if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            sms.put(phone, code);
            System.out.println("SMS " + phone + " " + code);
            return null;
        });
        AccountApi.register(this);
        HomeApi.register(this);
        CatalogApi.register(this);
        CourseApi.register(this);
        OrderApi.register(this);
        MineApi.register(this);
        ReportApi.register(this);
    }

    public void on(String name, Endpoint e) { endpoints.put(name, e); }

    /** Checks and uses up the SMS code sent to the phone. */
    public void checkSms(String phone, String code) {
        if (code == null || !code.equals(sms.get(phone))) throw new Fail("验证码错误");
        sms.remove(phone);
    }

    /** The id of a new value: one counter per kind, kept in the state. */
    public int nextId(String kind) {
        JsonObject ids = db.has("ids") ? db.getAsJsonObject("ids") : new JsonObject();
        db.add("ids", ids);
        int id = (ids.has(kind) ? ids.get(kind).getAsInt() : 1000) + 1;
        ids.addProperty(kind, id);
        return id;
    }

    /** Keeps an upload and gives the URL it is served back from. */
    public String saveFile(byte[] data) {
        String id = Integer.toString(nextId("file"));
        files.put(id, data);
        return BASE + "files/" + id;
    }

    /** The first object of a list whose key has the value, or null. */
    public JsonObject find(String list, String key, Object value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    public JsonArray list(String key) {
        if (!db.has(key)) db.add(key, new JsonArray());
        return db.getAsJsonArray(key);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("files/")) {
            byte[] f = files.get(path.substring(6));
            if (f == null && Files.isRegularFile(Paths.get("stubs/server", path))) f = Files.readAllBytes(Paths.get("stubs/server", path));
            reply(ex, f == null ? 404 : 200, f == null ? new byte[0] : f);
            return;
        }
        JsonObject answer = new JsonObject();
        JsonObject meta = new JsonObject();
        answer.add("meta", meta);
        Endpoint e = endpoints.get(path);
        try {
            if (e == null) throw new Fail("404", "no such call: " + path);
            Object data;
            synchronized (this) {
                data = e.handle(new Req(this, ex, body));
            }
            meta.addProperty("res", "00000");
            meta.addProperty("msg", data instanceof Msg ? ((Msg) data).msg : "操作成功");
            if (data instanceof Msg) data = ((Msg) data).data;
            answer.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        } catch (Fail f) {
            meta.addProperty("res", f.res);
            meta.addProperty("msg", f.getMessage());
            answer.add("data", JsonNull.INSTANCE);
        } catch (Exception x) {
            x.printStackTrace();
            meta.addProperty("res", "-500");
            meta.addProperty("msg", String.valueOf(x));
            answer.add("data", JsonNull.INSTANCE);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        reply(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An answer whose meta.msg carries a value (e.g. the id of what was created). */
    public static class Msg {
        final String msg;
        final Object data;
        public Msg(String msg, Object data) { this.msg = msg; this.data = data; }
    }

    private static void reply(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); }
    }
}
