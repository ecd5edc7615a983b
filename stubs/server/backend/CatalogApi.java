// Stand-in for the app's backend: the catalogue (categories, goods lists, goods details), goods comments, discovery articles, the old help centre.
package backend;

import static backend.Server.str;
import static backend.Server.now;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CatalogApi {
    static void register(Server s) {
        // 一级分类（parentId "0"）或某分类下的二级分类，各带下一级；推荐分类；分类下的热销商品
        s.on("getCategoryList", r -> {
            String parentId = r.str("parentId");
            JsonArray normal = new JsonArray(), recommend = new JsonArray(), hot = new JsonArray();
            for (JsonObject c : objects(s.list("categories"))) {
                if (str(c, "pid").equals(parentId)) {
                    JsonObject n = new JsonObject();
                    n.addProperty("id", c.get("id").getAsInt());
                    n.addProperty("name", str(c, "name"));
                    n.add("advert", c.get("advert"));
                    JsonArray subs = new JsonArray();
                    for (JsonObject sub : objects(s.list("categories")))
                        if (str(sub, "pid").equals(str(c, "id"))) subs.add(item(sub, "id", "name", "imgUrl"));
                    n.add("subItems", subs);
                    normal.add(n);
                }
                if ("Y".equals(str(c, "recommend")) && under(s, str(c, "id"), parentId)) recommend.add(item(c, "id", "name", "imgUrl"));
            }
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : objects(s.list("goods"))) if (under(s, str(g, "catId"), parentId)) goods.add(g);
            goods.sort(Comparator.comparingInt((JsonObject g) -> g.get("sales").getAsInt()).reversed());
            for (JsonObject g : goods.subList(0, Math.min(6, goods.size()))) hot.add(item(g, "goodsId", "goodsName", "imgUrl"));
            JsonObject hotGoods = new JsonObject();
            hotGoods.add("rows", hot);
            JsonObject data = new JsonObject();
            data.add("normal", normal);
            data.add("recommend", recommend);
            data.add("hotGoods", hotGoods);
            return data;
        });
        // 热门搜索：搜得最多的词，不足时补上卖得最好的商品名
        s.on("getHotSearchList", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject h : objects(s.list("searchHistory"))) counts.merge(str(h, "keyword"), 1, Integer::sum);
            List<String> words = new ArrayList<>(counts.keySet());
            words.sort(Comparator.comparingInt((String w) -> counts.get(w)).reversed());
            for (JsonObject g : bySales(s, null)) if (!words.contains(str(g, "goodsName"))) words.add(str(g, "goodsName"));
            JsonArray out = new JsonArray();
            for (String w : words.subList(0, Math.min(8, words.size()))) {
                JsonObject o = new JsonObject();
                o.addProperty("name", w);
                out.add(o);
            }
            return out;
        });
        s.on("getGoodsListByCatId", r -> goodsList(s, r, g -> under(s, str(g, "catId"), r.str("catId"))));
        s.on("getGoodsListByCatId1", r -> goodsList(s, r, g -> under(s, str(g, "catId"), r.str("catId1"))));
        // specialId "0" 为全部；学习卡带上可学的商品 goodsIds（逗号分隔）
        s.on("getGoodsListBySpecialId", r -> goodsList(s, r, g -> ("0".equals(r.str("specialId")) || str(g, "specialId").equals(r.str("specialId")))
                && (blank(r.str("goodsIds")) || Arrays.asList(r.str("goodsIds").split(",")).contains(str(g, "goodsId")))));
        s.on("getGoodsDetails", r -> details(s, r.user(), goods(s, r.str("goodsId"))));
        // 猜你喜欢：还没买过的商品，卖得好的在前，type 为条数
        s.on("getULikeList", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject g : bySales(s, r.user())) if (rows.size() < Integer.parseInt(r.str("type"))) rows.add(row(g));
            JsonObject data = new JsonObject();
            data.add("rows", rows);
            return data;
        });
        s.on("getFxCode", r -> {
            JsonObject me = r.me();
            if (!me.has("fxCode")) me.addProperty("fxCode", "FX" + str(me, "memId"));
            JsonObject data = new JsonObject();
            data.addProperty("fxCode", str(me, "fxCode"));
            return data;
        });
        // 商品评价：type 0 全部，1 有图，2 无图；最新的在前
        s.on("getGoodsComment", r -> {
            JsonArray all = new JsonArray();
            for (JsonObject c : comments(s, r.str("goodsId"))) {
                boolean pictures = c.has("images") && c.getAsJsonArray("images").size() > 0;
                if ("0".equals(r.str("type")) || pictures == "1".equals(r.str("type"))) all.add(discuss(s, c));
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", String.valueOf(all.size()));
            data.add("rows", page(r, all));
            return data;
        });
        s.on("collectGoods", r -> {
            JsonObject me = r.me();
            JsonObject g = goods(s, r.str("goodsId"));
            if (favourite(s, me, "1", str(g, "goodsId")) == null) s.list("favourites").add(favourite(me, "1", str(g, "goodsId")));
            return null;
        });
        // 发现：各栏目标题，及 grp 栏目的文章（最新的在前）
        s.on("getDiscoverList", r -> {
            JsonArray titles = new JsonArray(), all = new JsonArray();
            List<String> codes = new ArrayList<>();
            List<JsonObject> articles = objects(s.list("articles"));
            for (JsonObject a : articles) {
                if (codes.contains(str(a, "grp"))) continue;
                codes.add(str(a, "grp"));
                JsonObject t = new JsonObject();
                t.addProperty("type", str(a, "grpName"));
                t.addProperty("code", str(a, "grp"));
                titles.add(t);
            }
            articles.sort(Comparator.comparing((JsonObject a) -> str(a, "dt")).reversed());
            for (JsonObject a : articles)
                if (str(a, "grp").equals(r.str("grp"))) all.add(item(a, "seq", "title", "author", "authorImgUrl", "imgUrl", "dt", "readed"));
            JsonObject data = new JsonObject();
            data.add("currTitle", titles);
            data.add("rows", page(r, all));
            return data;
        });
        // 文章详情：每读一次阅读数加一；评论审核通过的，加上自己待审核的
        s.on("getArticalDetail", r -> {
            JsonObject user = r.user();
            JsonObject a = article(s, r.str("seq"));
            a.addProperty("readed", a.get("readed").getAsInt() + 1);
            JsonObject d = item(a, "seq", "title", "content", "author", "authorImgUrl", "dt", "praise", "readed");
            JsonArray discuss = new JsonArray();
            for (JsonObject c : objects(a.getAsJsonArray("comments")))
                if ("1".equals(str(c, "state")) || user != null && str(c, "memId").equals(str(user, "memId"))) discuss.add(articleComment(c));
            d.addProperty("repliedAll", discuss.size());
            d.addProperty("myCollect", user != null && favourite(s, user, "2", str(a, "seq")) != null ? "Y" : "N");
            d.add("discussInfo", page(r, discuss));
            JsonArray rows = new JsonArray();
            for (JsonObject g : bySales(s, user)) if (rows.size() < 4) rows.add(guess(g));
            JsonObject guess = new JsonObject();
            guess.add("rows", rows);
            d.add("guessUlike", guess);
            return d;
        });
        // 点赞：每人一次
        s.on("likeArticle", r -> {
            JsonObject me = r.me();
            JsonObject a = article(s, r.str("seq"));
            if (!a.has("likes")) a.add("likes", new JsonArray());
            for (JsonElement id : a.getAsJsonArray("likes")) if (id.getAsString().equals(str(me, "memId"))) throw new Server.Fail("您已经点过赞了");
            a.getAsJsonArray("likes").add(str(me, "memId"));
            a.addProperty("praise", a.get("praise").getAsInt() + 1);
            return null;
        });
        s.on("CollectArticle", r -> {
            JsonObject me = r.me();
            JsonObject a = article(s, r.str("seq"));
            if (favourite(s, me, "2", str(a, "seq")) == null) s.list("favourites").add(favourite(me, "2", str(a, "seq")));
            return null;
        });
        // 评论文章（带图或不带），待管理员审核
        s.on("CommentArticle", r -> comment(s, r, new JsonArray()));
        s.on("CommentArticleWithImage", r -> {
            JsonArray images = new JsonArray();
            for (Req.Part p : r.files) images.add(s.saveFile(p.data));
            return comment(s, r, images);
        });
        // 回复评论：to 为被回复人，马上可见
        s.on("replyComment", r -> {
            JsonObject me = r.me();
            if (blank(r.str("said"))) throw new Server.Fail("回复内容不能为空");
            for (JsonObject a : objects(s.list("articles")))
                for (JsonObject c : objects(a.getAsJsonArray("comments")))
                    if (str(c, "disid").equals(r.str("disid"))) {
                        JsonObject reply = new JsonObject();
                        reply.addProperty("memId", str(me, "memId"));
                        reply.addProperty("author", str(me, "nickName"));
                        reply.addProperty("to", r.str("to"));
                        reply.addProperty("content", r.str("said"));
                        reply.addProperty("dt", now());
                        c.getAsJsonArray("replies").add(reply);
                        return null;
                    }
            throw new Server.Fail("评论不存在");
        });
        // 帮助中心问题：grp 1 图书 2 课程 3 账户 4 购买 5 退款规则 6 推荐
        s.on("getQuestionList", r -> {
            JsonArray all = new JsonArray();
            for (JsonObject q : objects(s.list("questions"))) if (str(q, "grp").equals(r.str("grp"))) all.add(item(q, "title", "content"));
            JsonObject data = new JsonObject();
            data.add("rows", page(r, all));
            return data;
        });
        // 留言：记入反馈列表，等客服回复
        s.on("commitSuggestion", r -> {
            if (blank(r.str("content"))) throw new Server.Fail("请输入留言内容");
            JsonObject user = r.user();
            JsonObject f = new JsonObject();
            f.addProperty("seq", s.nextId("feedback"));
            f.addProperty("memId", user == null ? "" : str(user, "memId"));
            f.addProperty("type", r.str("type"));
            f.addProperty("source", r.str("source"));
            f.addProperty("msgContent", r.str("content"));
            f.addProperty("msgDate", now());
            f.addProperty("msgSender", user == null ? "游客" : str(user, "nickName"));
            f.addProperty("feedback", "");
            s.list("feedbacks").add(f);
            return null;
        });
    }

    /** 商品详情（DataGoodsDetails）：是否已购、收藏、购物车数量取自各共享列表 */
    static JsonObject details(Server s, JsonObject user, JsonObject g) {
        String id = str(g, "goodsId");
        JsonObject own = null;
        if (user != null) for (JsonObject o : objects(s.list("owned")))
            if (str(o, "memId").equals(str(user, "memId")) && str(o, "goodsId").equals(id)) own = o;
        int cart = 0;
        if (user != null) for (JsonObject c : objects(s.list("cart"))) if (str(c, "memId").equals(str(user, "memId"))) cart++;
        JsonObject d = item(g, "goodsId", "goodsName", "goodsDesc");
        d.addProperty("goodsImgUrl", str(g, "imgUrl"));
        d.addProperty("goodsFlag", flag(g));
        d.addProperty("groupFlag", g.has("groupGoods") ? "Y" : "N");
        d.addProperty("activeStatus", g.has("activeStatus") ? str(g, "activeStatus") : "Y");
        d.addProperty("validCourse", own != null && "1".equals(str(g, "goodsType")) ? "Y" : "N");
        d.addProperty("validBookingId", own == null ? "" : str(own, "bookingId"));
        d.addProperty("validCourseId", own == null ? "" : str(g, "courseId"));
        d.addProperty("myCollect", user != null && favourite(s, user, "1", id) != null ? "Y" : "N");
        d.addProperty("myPurchase", own == null ? "N" : "Y");
        d.addProperty("price", Double.parseDouble(str(g, "price")));
        d.addProperty("priceOrg", str(g, "originalPrice"));
        d.addProperty("purchaseTtl", str(g, "sales"));
        d.addProperty("cartCount", cart);
        JsonObject img = new JsonObject();
        img.addProperty("url", str(g, "imgUrl"));
        JsonArray imgs = new JsonArray();
        imgs.add(img);
        d.add("imgUrl", imgs);
        JsonArray detail = new JsonArray();
        detail.add(detail("简介", str(g, "preface")));
        if (g.has("teacher") && g.get("teacher").isJsonObject()) detail.add(detail("主讲", str(g.getAsJsonObject("teacher"), "name") + " " + str(g.getAsJsonObject("teacher"), "intro")));
        detail.add(detail("标签", String.join(" ", strings(g.getAsJsonArray("labels")))));
        d.add("detail", detail);
        JsonArray discuss = new JsonArray();
        for (JsonObject c : comments(s, id)) discuss.add(discuss(s, c));
        d.addProperty("repliedAll", String.valueOf(discuss.size()));
        d.add("discussInfo", discuss);
        // 目录：章下的课，免费或已购的才给播放地址
        JsonArray catalog = new JsonArray();
        for (JsonObject n : objects(g.getAsJsonArray("contentTree"))) {
            if ("0".equals(str(n, "pid"))) {
                JsonObject chapter = new JsonObject();
                chapter.addProperty("catName", str(n, "name"));
                chapter.add("child", new JsonArray());
                chapter.addProperty("id", str(n, "id"));
                catalog.add(chapter);
                continue;
            }
            JsonObject c = new JsonObject();
            c.addProperty("catId", str(n, "id"));
            c.addProperty("catName", str(n, "name"));
            c.addProperty("catType", str(n, "type"));
            c.addProperty("courseId", str(g, "courseId"));
            c.addProperty("mediaId", str(n, "mediaId"));
            c.addProperty("mediaUrl", "Y".equals(str(n, "mfree")) || own != null ? str(n, "mediaUrl") : "");
            c.addProperty("fileSize", str(n, "fileSize"));
            c.addProperty("freeFlag", "Y".equals(str(n, "mfree")) ? 1 : 0);
            c.addProperty("duplicate", "N");
            for (JsonObject chapter : objects(catalog))
                if (str(chapter, "id").equals(str(n, "pid"))) chapter.getAsJsonArray("child").add(c);
        }
        for (JsonObject chapter : objects(catalog)) chapter.remove("id");
        d.add("catalog", catalog);
        JsonArray group = new JsonArray();
        if (g.has("groupGoods")) for (String gid : strings(g.getAsJsonArray("groupGoods"))) {
            JsonObject member = goods(s, gid);
            JsonObject m = new JsonObject();
            m.addProperty("id", gid);
            m.addProperty("name", str(member, "goodsName"));
            m.addProperty("price", str(member, "price"));
            m.addProperty("type", flag(member));
            group.add(m);
        }
        d.add("groupGoods", group);
        JsonArray labels = new JsonArray();
        for (String l : strings(g.getAsJsonArray("labels"))) {
            JsonObject o = new JsonObject();
            o.addProperty("labelName", l);
            labels.add(o);
        }
        d.add("labelList", labels);
        if (g.has("teacher") && g.get("teacher").isJsonObject()) {
            JsonObject t = g.getAsJsonObject("teacher"), l = new JsonObject();
            l.addProperty("leName", str(t, "name"));
            l.addProperty("leImgUrl", str(t, "avatar"));
            l.addProperty("leSlogan", str(t, "intro"));
            d.add("lecturer", l);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject other : bySales(s, user)) if (!str(other, "goodsId").equals(id) && rows.size() < 4) rows.add(guess(other));
        JsonObject guess = new JsonObject();
        guess.add("rows", rows);
        d.add("guessUlike", guess);
        return d;
    }

    interface Filter { boolean accept(JsonObject goods); }

    /** v1 商品列表：关键字、排序（orderBy 0 综合 1 价格 2 新品 3 销量，asc "1" 升序）、分页，答 GoodsListBean */
    private static JsonObject goodsList(Server s, Req r, Filter filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : objects(s.list("goods")))
            if (filter.accept(g) && (blank(r.str("keyword")) || str(g, "goodsName").contains(r.str("keyword")))) list.add(g);
        Comparator<JsonObject> order = null;
        switch (String.valueOf(r.str("orderBy"))) {
            case "1": order = Comparator.comparingDouble(g -> Double.parseDouble(str(g, "price"))); break;
            case "2": order = Comparator.comparing(g -> str(g, "createTime")); break;
            case "3": order = Comparator.comparingInt(g -> g.get("sales").getAsInt()); break;
        }
        if (order != null) list.sort("1".equals(r.str("asc")) ? order : order.reversed());
        JsonArray all = new JsonArray();
        for (JsonObject g : list) all.add(row(g));
        JsonObject data = new JsonObject();
        data.add("rows", page(r, all));
        return data;
    }

    /** 分类 catId 是否就是 parentId 或在它下面（"0" 为全部） */
    private static boolean under(Server s, String catId, String parentId) {
        while (!catId.isEmpty() && !"0".equals(catId)) {
            if (catId.equals(parentId)) return true;
            JsonObject c = s.find("categories", "id", catId);
            catId = c == null ? "" : str(c, "pid");
        }
        return "0".equals(parentId);
    }

    /** 商品按销量从高到低；给了用户时去掉他已买的 */
    private static List<JsonObject> bySales(Server s, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : objects(s.list("goods"))) {
            boolean owned = false;
            if (user != null) for (JsonObject o : objects(s.list("owned")))
                owned |= str(o, "memId").equals(str(user, "memId")) && str(o, "goodsId").equals(str(g, "goodsId"));
            if (!owned) list.add(g);
        }
        list.sort(Comparator.comparingInt((JsonObject g) -> g.get("sales").getAsInt()).reversed());
        return list;
    }

    /** 商品的 goodsFlag：0 实物，1 视频课 */
    private static String flag(JsonObject g) {
        return "1".equals(str(g, "goodsType")) ? "1" : "0";
    }

    private static JsonObject row(JsonObject g) {
        JsonObject o = item(g, "goodsId", "goodsName", "imgUrl");
        o.addProperty("goodsFlag", flag(g));
        o.addProperty("price2", str(g, "price"));
        o.addProperty("purchaseTtl", str(g, "sales"));
        return o;
    }

    private static JsonObject guess(JsonObject g) {
        JsonObject o = item(g, "goodsId", "goodsName", "imgUrl");
        o.addProperty("goodsFlag", flag(g));
        o.addProperty("price1", str(g, "originalPrice"));
        o.addProperty("price2", str(g, "price"));
        return o;
    }

    private static JsonObject detail(String name, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        JsonArray ary = new JsonArray();
        ary.add(text);
        o.add("ary", ary);
        return o;
    }

    /** 商品的评价，最新的在前 */
    private static List<JsonObject> comments(Server s, String goodsId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : objects(s.list("goodsComments"))) if (str(c, "goodsId").equals(goodsId)) list.add(c);
        list.sort(Comparator.comparing((JsonObject c) -> str(c, "createTime")).reversed());
        return list;
    }

    /** 一条商品评价（RowGoodsComment / DiscussInfo 的形状），作者取自用户表 */
    private static JsonObject discuss(Server s, JsonObject c) {
        JsonObject u = s.find("users", "memId", str(c, "memId"));
        JsonObject o = new JsonObject();
        o.addProperty("disid", str(c, "commentId"));
        o.addProperty("author", u == null ? "" : str(u, "nickName"));
        o.addProperty("authorImgUrl", u == null ? "" : str(u, "imgUrl"));
        o.addProperty("content", str(c, "content"));
        o.addProperty("dt", str(c, "createTime"));
        o.addProperty("score", str(c, "score"));
        o.add("imgInfo", images(c.getAsJsonArray("images")));
        o.add("replyInfo", new JsonArray());
        return o;
    }

    /** 一条文章评论（DiscussInfo）：回复别的回复时写成“某某 回复 某某” */
    private static JsonObject articleComment(JsonObject c) {
        JsonObject o = item(c, "disid", "author", "authorImgUrl", "content", "dt");
        o.addProperty("score", "0");
        o.add("imgInfo", images(c.getAsJsonArray("images")));
        JsonArray replies = new JsonArray();
        for (JsonObject rp : objects(c.getAsJsonArray("replies"))) {
            JsonObject b = item(rp, "content", "dt");
            b.addProperty("author", str(rp, "to").equals(str(c, "author")) ? str(rp, "author") : str(rp, "author") + " 回复 " + str(rp, "to"));
            replies.add(b);
        }
        o.add("replyInfo", replies);
        return o;
    }

    private static Object comment(Server s, Req r, JsonArray images) {
        JsonObject me = r.me();
        if (blank(r.str("content"))) throw new Server.Fail("评价内容不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("disid", String.valueOf(s.nextId("disid")));
        c.addProperty("memId", str(me, "memId"));
        c.addProperty("author", str(me, "nickName"));
        c.addProperty("authorImgUrl", str(me, "imgUrl"));
        c.addProperty("content", r.str("content"));
        c.addProperty("dt", now());
        c.addProperty("state", "0");
        c.add("images", images);
        c.add("replies", new JsonArray());
        article(s, r.str("seq")).getAsJsonArray("comments").add(c);
        return null;
    }

    private static JsonArray images(JsonArray urls) {
        JsonArray out = new JsonArray();
        if (urls != null) for (String url : strings(urls)) {
            JsonObject o = new JsonObject();
            o.addProperty("imgUrl", url);
            out.add(o);
        }
        return out;
    }

    private static JsonObject favourite(Server s, JsonObject user, String type, String id) {
        for (JsonObject f : objects(s.list("favourites")))
            if (str(f, "memId").equals(str(user, "memId")) && str(f, "type").equals(type) && str(f, "id").equals(id)) return f;
        return null;
    }

    private static JsonObject favourite(JsonObject user, String type, String id) {
        JsonObject f = new JsonObject();
        f.addProperty("memId", str(user, "memId"));
        f.addProperty("type", type);
        f.addProperty("id", id);
        f.addProperty("createTime", now());
        return f;
    }

    /** 商品，id 可带 "<前缀>_" */
    static JsonObject goods(Server s, String id) {
        JsonObject g = id == null ? null : s.find("goods", "goodsId", id.substring(id.indexOf('_') + 1));
        if (g == null) throw new Server.Fail("商品不存在");
        return g;
    }

    private static JsonObject article(Server s, String seq) {
        JsonObject a = s.find("articles", "seq", seq);
        if (a == null) throw new Server.Fail("文章不存在");
        return a;
    }

    /** v1 分页：第 page 页（小于 1 时为第 1 页），每页 pageCount 条 */
    private static JsonArray page(Req r, JsonArray all) {
        int size = r.str("pageCount") == null ? all.size() : Integer.parseInt(r.str("pageCount"));
        int from = (Math.max(1, r.str("page") == null ? 1 : Integer.parseInt(r.str("page"))) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) out.add(all.get(i));
        return out;
    }

    /** 只取给定的字段 */
    private static JsonObject item(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k)) out.add(k, o.get(k));
        return out;
    }

    private static List<JsonObject> objects(JsonArray list) {
        List<JsonObject> out = new ArrayList<>();
        if (list != null) for (JsonElement e : list) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<String> strings(JsonArray list) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : list) out.add(e.getAsString());
        return out;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
