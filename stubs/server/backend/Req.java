// Stand-in for the app's backend: one call's arguments (form fields, a JSON body or multipart parts) and its caller.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
    /** An uploaded file part. */
    public static class Part {
        public final String name, filename;
        public final byte[] data;
        Part(String name, String filename, byte[] data) { this.name = name; this.filename = filename; this.data = data; }
    }

    public final Server server;
    public final Map<String, String> fields = new HashMap<>();
    public final List<Part> files = new ArrayList<>();
    public final String token;
    private JsonObject json = new JsonObject();

    Req(Server server, HttpExchange ex, byte[] body) {
        this.server = server;
        this.token = ex.getRequestHeaders().getFirst("token");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/json")) {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonObject()) json = e.getAsJsonObject();
            else json.add("data", e);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(text);
        } else if (type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9));
        }
    }

    private void form(String s) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            fields.put(Server.decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : Server.decode(kv.substring(i + 1)));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) files.add(new Part(name, filename, data));
            else fields.put(name, new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The JSON body. */
    public JsonObject json() { return json; }

    /** A JSON value by key: at the top level, or under data / map / requestData / extend. */
    public JsonElement find(String key) {
        if (json.has(key)) return json.get(key);
        for (String w : new String[]{"data", "map", "requestData", "extend"}) {
            JsonElement e = json.get(w);
            if (e != null && e.isJsonObject() && e.getAsJsonObject().has(key)) return e.getAsJsonObject().get(key);
        }
        return null;
    }

    public JsonObject obj(String key) {
        JsonElement e = find(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A form field, or a plain JSON value found by {@link #find}. */
    public String str(String key) {
        if (fields.containsKey(key)) return fields.get(key);
        JsonElement e = find(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The page asked for (from 1), in the JSON {@code page} or a form field. */
    public int pageNo() {
        return pageValue(1, "pageNo", "pageNum", "pageIndex", "current", "page");
    }

    public int pageSize() {
        return pageValue(10, "rows", "pageSize", "size");
    }

    private int pageValue(int dflt, String... keys) {
        JsonObject p = json.has("page") && json.get("page").isJsonObject() ? json.getAsJsonObject("page") : new JsonObject();
        for (String k : keys) {
            for (JsonObject o : new JsonObject[]{p, json})
                if (o.has(k) && o.get(k).isJsonPrimitive()) return o.get(k).getAsInt();
            String f = fields.get(k);
            if (f != null && f.matches("\\d+")) return Integer.parseInt(f);
        }
        return dflt;
    }

    /** One page of a list, as asked for. */
    public JsonArray page(JsonArray all) {
        JsonArray out = new JsonArray();
        int from = (pageNo() - 1) * pageSize();
        for (int i = from; i >= 0 && i < all.size() && i < from + pageSize(); i++) out.add(all.get(i));
        return out;
    }

    /** The logged-in caller, found by the token the app sends; null if none. */
    public JsonObject user() {
        if (token == null || !server.db.has("sessions")) return null;
        JsonElement id = server.db.getAsJsonObject("sessions").get(token);
        if (id == null) return null;
        for (JsonElement u : server.list("users"))
            if (u.getAsJsonObject().get("memId").getAsString().equals(id.getAsString())) return u.getAsJsonObject();
        return null;
    }

    /** The logged-in caller, or an error answer asking to log in. */
    public JsonObject me() {
        JsonObject u = user();
        if (u == null) throw new Server.Fail("-2", "请先登录");
        return u;
    }
}
