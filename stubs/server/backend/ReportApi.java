// Stand-in for the report server of com.brirevan: /v3/receiveFile takes multipart uploads of JSON record arrays and counts the records.
package backend;

import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;

public class ReportApi {
    static void register(Server s) {
        s.on("v3/receiveFile", r -> {
            int n = 0;
            for (Req.Part p : r.files) n += new JsonParser().parse(new String(p.data, StandardCharsets.UTF_8)).getAsJsonArray().size();
            s.db.addProperty("reportRecords", received(s) + n);
            System.out.println("REPORT " + n + " records");
            return n;
        });
    }

    /** The records received so far. */
    public static int received(Server s) {
        return s.db.has("reportRecords") ? s.db.get("reportRecords").getAsInt() : 0;
    }
}
