// Stand-in for the app's backend: splash and home ads, home classifies and courses, search, push channels.
package backend;

import static backend.Server.now;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class HomeApi {
    static void register(Server s) {
        // ads of the positions asked for (channelCode "00,02,03"...) that have begun by the end of the range
        s.on("getAdList", r -> {
            JsonObject q = r.obj("advertisement");
            List<String> positions = Arrays.asList(str(q, "channelCode", "").split(","));
            String end = str(q, "endTime", "9999-12-31") + " 23:59:59";
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (positions.contains(str(ad, "adposition", "")) && str(ad, "bebinDate", "").compareTo(end) <= 0) out.add(ad);
            }
            return r.page(out);
        });

        s.on("clickAd", r -> {
            JsonObject click = r.obj("adClick");
            String uuid = str(click, "uuid", null);
            if (s.find("ads", "uuid", uuid) == null) throw new Server.Fail("广告不存在");
            JsonObject rec = new JsonObject();
            rec.addProperty("uuid", uuid);
            rec.addProperty("channel", str(click, "channel", null));
            rec.addProperty("clickType", str(click, "clickType", "1"));
            JsonObject u = r.user();
            if (u != null) rec.add("memId", u.get("memId"));
            rec.addProperty("createTime", now());
            s.list("adClicks").add(rec);
            return null;
        });

        s.on("getHomeCatalog", r -> {
            JsonObject out = new JsonObject();
            out.add("classifyList", s.list("homeClassify"));
            return out;
        });

        // one home page: the classify's ads and topics from the seed, its goods from the catalogue under the classify's category
        s.on("getHomeCourseList", r -> {
            String classifyId = str(r.obj("classify"), "classifyId", "0");
            JsonObject page = s.db.getAsJsonObject("homeCourseList").getAsJsonObject(classifyId);
            if (page == null) return null;
            List<JsonObject> goods = pageGoods(s, Integer.parseInt(classifyId));
            JsonObject out = new JsonObject();
            for (String key : new String[]{"adBannerList", "fixedAd", "activityAD"}) {
                JsonArray ads = new JsonArray();
                if (page.has(key)) for (JsonElement uuid : page.getAsJsonArray(key)) ads.add(s.find("ads", "uuid", uuid.getAsString()));
                out.add(key, ads);
            }
            JsonArray classifies = new JsonArray();
            for (JsonElement e : s.list("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("pid").getAsString().equals(classifyId)) {
                    JsonObject hc = new JsonObject();
                    hc.add("id", c.get("id"));
                    hc.add("parentId", c.get("pid"));
                    hc.add("classifyName", c.get("name"));
                    hc.add("icon", c.get("imgUrl"));
                    classifies.add(hc);
                }
            }
            out.add("classifyList", classifies);
            out.add("specialParentList", page.get("specialParentList"));
            JsonArray specials = new JsonArray();
            if (page.has("specialList")) for (JsonElement t : page.getAsJsonArray("specialList")) specials.add(topic(t.getAsJsonObject(), goods));
            out.add("specialList", specials);
            for (String key : new String[]{"guessLike", "transverseSpecial"})
                if (page.has(key)) out.add(key, topic(page.getAsJsonObject(key), goods));
            goods.sort(Comparator.comparing((JsonObject g) -> str(g, "createTime", "")).reversed());
            out.add("newGoodsFrom10", v2(goods.subList(0, Math.min(10, goods.size()))));
            return out;
        });

        s.on("getMsgChannel", r -> s.db.get("msgChannels"));

        s.on("getUserSearchHistory", r -> {
            String memId = r.me().get("memId").getAsString();
            JsonArray list = new JsonArray();
            JsonArray all = s.list("searchHistory");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject h = all.get(i).getAsJsonObject();
                if (!h.get("memId").getAsString().equals(memId)) continue;
                JsonObject w = new JsonObject();
                w.add("seq", h.get("seq"));
                w.add("memId", h.get("memId"));
                w.add("keywords", h.get("keyword"));
                list.add(w);
            }
            JsonObject out = new JsonObject();
            out.add("searchHistoryList", list);
            return out;
        });

        s.on("deleteUserSearchHistory", r -> {
            String memId = r.me().get("memId").getAsString();
            JsonArray all = s.list("searchHistory");
            for (int i = all.size() - 1; i >= 0; i--)
                if (all.get(i).getAsJsonObject().get("memId").getAsString().equals(memId)) all.remove(i);
            return null;
        });

        // goods by keyword (name or preface) and/or activityId, one page; a keyword goes into the caller's search history
        s.on("getGoodsList", r -> {
            JsonObject q = r.obj("goods");
            String keyword = str(q, "keyword", "").trim();
            String activityId = str(q, "activityId", null);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.list("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (!keyword.isEmpty() && !str(g, "goodsName", "").contains(keyword) && !str(g, "preface", "").contains(keyword)) continue;
                if (activityId != null && !str(g, "activityId", "").equals(activityId)) continue;
                found.add(g);
            }
            JsonObject u = r.user();
            if (u != null && !keyword.isEmpty()) {
                JsonArray all = s.list("searchHistory");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject h = all.get(i).getAsJsonObject();
                    if (h.get("memId").equals(u.get("memId")) && h.get("keyword").getAsString().equals(keyword)) all.remove(i);
                }
                JsonObject h = new JsonObject();
                h.addProperty("seq", String.valueOf(s.nextId("searchHistory")));
                h.add("memId", u.get("memId"));
                h.addProperty("keyword", keyword);
                h.addProperty("createTime", now());
                all.add(h);
            }
            return r.page(v2(found));
        });
    }

    /** The catalogue goods of a home classify: all for "0", else those in the category's subtree. */
    private static List<JsonObject> pageGoods(Server s, int classifyId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            int cat = g.get("catId").getAsInt();
            while (cat != 0 && cat != classifyId) cat = s.find("categories", "id", cat).get("pid").getAsInt();
            if (cat == classifyId) out.add(g);
        }
        return out;
    }

    /** A HomeSpecialTopic: a topic with an id holds the page's goods of that activity, one without the page's best sellers. */
    private static JsonObject topic(JsonObject t, List<JsonObject> goods) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods) if (!t.has("id") || str(g, "activityId", "").equals(t.get("id").getAsString())) list.add(g);
        if (!t.has("id")) list.sort(Comparator.comparing((JsonObject g) -> g.get("sales").getAsInt()).reversed());
        JsonObject out = t.deepCopy();
        out.add("goodsList", v2(list));
        return out;
    }

    /** Catalogue goods in GoodsV2's shape. */
    static JsonArray v2(List<JsonObject> goods) {
        JsonArray out = new JsonArray();
        for (JsonObject g : goods) {
            JsonObject v = new JsonObject();
            boolean group = g.has("groupGoods");
            v.add("goodsId", g.get("goodsId"));
            v.add("goodsName", g.get("goodsName"));
            v.addProperty("goodsFlag", group ? "1" : "0");
            v.addProperty("groupFlag", group ? "Y" : "N");
            v.add("preface", g.get("preface"));
            v.add("bannerUrl", g.get("imgUrl"));
            v.add("fixedPrice", g.get("originalPrice"));
            v.add("discountedPrice", g.get("price"));
            v.addProperty("purchaseTtl", g.get("sales").getAsString());
            v.add("goodsType", g.get("goodsType"));
            out.add(v);
        }
        return out;
    }

    private static String str(JsonObject o, String key, String dflt) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? dflt : o.get(key).getAsString();
    }
}
