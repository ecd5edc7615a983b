// Stand-in for the app's backend: coupons, learning cards, points, messages, favourite lists, my comments, feedback and FAQ.
package backend;

import static backend.Server.str;
import static backend.Server.now;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * State: {@code coupons} (CouponDetail's shape, validBegintime/validEndtime in ms, picknum of all users),
 * {@code userCoupons} (seq, memId, couponId, state "0" unused / "1" used / "2" expired, createTime),
 * {@code cards} (cardKey, amount, type, beginTime, deadTime, goodsIds: the learning cards that can be added),
 * {@code learningCards} (memId + a card's fields, state "0" / "1" used), {@code scores} (Account's point lines),
 * {@code messages} (seq, memId, msgTitle, msgContent, msgDate, readFlag), {@code favourites},
 * {@code faqClassify} (number, questionTitle), {@code faqs} (title, content, questionNumber, isFaq),
 * {@code feedbacks} (memId, type, mobile, fileUrls, msgContent, msgDate, msgSender, feedback = the reply; Catalog's
 * commitSuggestion writes here too).
 */
class MineApi {
    static void register(Server s) {
        /*------------------ 优惠券 ------------------*/
        s.on("couponCenterList", r -> {
            JsonObject me = r.user();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("coupons")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                if (c.get("validEndtime").getAsLong() < System.currentTimeMillis()) continue;
                c.addProperty("isRetrieve", String.valueOf(me != null && taken(s, me, str(c, "uuid")) != null));
                c.addProperty("beginNum", c.get("picknum").getAsInt());
                out.add(c);
            }
            return r.page(out);
        });
        s.on("pickupCoupon", r -> {
            JsonObject me = r.me();
            JsonObject card = r.obj("cardDetail");
            JsonObject c = s.find("coupons", "uuid", card == null ? "" : str(card, "couponId"));
            if (c == null || c.get("validEndtime").getAsLong() < System.currentTimeMillis()) throw new Server.Fail("优惠券不存在或已过期");
            if (taken(s, me, str(c, "uuid")) != null) throw new Server.Fail("您已经领取过这张优惠券了");
            if (c.get("picknum").getAsInt() >= c.get("quantity").getAsInt()) throw new Server.Fail("-31006", "优惠券已领完");
            c.addProperty("picknum", c.get("picknum").getAsInt() + 1);
            JsonObject u = new JsonObject();
            u.addProperty("seq", String.valueOf(s.nextId("userCoupon")));
            u.addProperty("memId", str(me, "memId"));
            u.addProperty("couponId", str(c, "uuid"));
            u.addProperty("state", "0");
            u.addProperty("createTime", now());
            s.list("userCoupons").add(u);
            return null;
        });
        s.on("getMyVoucher", r -> {
            JsonObject me = r.me();
            JsonArray out = new JsonArray();
            for (JsonObject u : mine(s, "userCoupons", me)) {
                JsonObject c = s.find("coupons", "uuid", str(u, "couponId"));
                if (c == null) continue;
                String state = str(u, "state");
                if ("0".equals(state) && c.get("validEndtime").getAsLong() < System.currentTimeMillis()) state = "2";
                if (!state.equals(r.str("type"))) continue;
                JsonObject info = new JsonObject();
                info.addProperty("seq", str(u, "seq"));
                info.addProperty("couponAmt", str(c, "keyvalue"));
                info.addProperty("couConAmt", str(c, "minOrderamount"));
                info.addProperty("dateTo", new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.get("validEndtime").getAsLong())));
                out.add(info);
            }
            JsonObject o = new JsonObject();
            o.add("couponInfo", page(r, out));
            return o;
        });

        /*------------------ 学习卡 ------------------*/
        s.on("getLearningCards", r -> {
            JsonObject me = r.me();
            JsonObject req = r.obj("studyCard");
            String type = req == null ? "0" : str(req, "cardListType");
            String today = now().substring(0, 10);
            JsonArray out = new JsonArray();
            for (JsonObject c : mine(s, "learningCards", me)) {
                String state = "1".equals(str(c, "state")) ? "1" : str(c, "deadTime").substring(0, 10).compareTo(today) < 0 ? "2" : "0";
                if (state.equals(type)) out.add(c);
            }
            return out;
        });
        s.on("addLearningCards", r -> {
            JsonObject me = r.me();
            JsonObject req = r.obj("studyCard");
            String key = req == null ? "" : str(req, "studyCard").trim();
            JsonObject card = s.find("cards", "cardKey", key);
            if (card == null) throw new Server.Fail("学习卡卡号错误");
            if (s.find("learningCards", "cardKey", key) != null) throw new Server.Fail("该学习卡已被使用");
            JsonObject c = card.deepCopy();
            c.addProperty("memId", str(me, "memId"));
            c.addProperty("state", "0");
            s.list("learningCards").add(c);
            return null;
        });

        /*------------------ 积分 ------------------*/
        s.on("getScoreDetail", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("totalScore", str(r.me(), "score"));
            return o;
        });
        // type：0 全部，1 收入，2 支出
        s.on("getMyScoreList", r -> {
            JsonObject me = r.me();
            JsonArray out = new JsonArray();
            for (JsonObject line : newestFirst(mine(s, "scores", me), "insertDate")) {
                int score = (int) Double.parseDouble(str(line, "integralTotal"));
                String type = r.str("type");
                if ("0".equals(type) || "1".equals(type) && score >= 0 || "2".equals(type) && score < 0) out.add(line);
            }
            JsonObject o = new JsonObject();
            o.add("rows", page(r, out));
            return o;
        });

        /*------------------ 消息 ------------------*/
        s.on("getMessageList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : newestFirst(mine(s, "messages", r.me()), "msgDate")) out.add(m);
            JsonObject o = new JsonObject();
            o.add("rows", page(r, out));
            return o;
        });
        s.on("setMessageRead", r -> {
            List<String> seqs = ids(r.str("seq"));
            for (JsonObject m : mine(s, "messages", r.me())) {
                if (seqs.contains(str(m, "seq"))) m.addProperty("readFlag", "Y");
            }
            return null;
        });
        s.on("deleteMessage", r -> {
            List<String> seqs = ids(r.str("seq"));
            for (JsonObject m : mine(s, "messages", r.me())) {
                if (seqs.contains(str(m, "seq"))) s.list("messages").remove(m);
            }
            return null;
        });

        /*------------------ 收藏 ------------------*/
        // type：1 商品，2 文章
        s.on("getCollectionList", r -> {
            String type = r.str("type");
            JsonArray out = new JsonArray();
            for (JsonObject f : newestFirst(mine(s, "favourites", r.me()), "createTime")) {
                if (!type.equals(str(f, "type"))) continue;
                JsonObject o = new JsonObject();
                if ("1".equals(type)) {
                    JsonObject g = s.find("goods", "goodsId", str(f, "id"));
                    if (g == null) continue;
                    o.addProperty("goodsId", str(g, "goodsId"));
                    o.addProperty("goodsName", str(g, "goodsName"));
                    o.addProperty("imgUrl", str(g, "imgUrl"));
                    o.addProperty("price1", str(g, "originalPrice"));
                    o.addProperty("price2", str(g, "price"));
                    o.addProperty("activeStatus", "0".equals(str(g, "stock")) ? "N" : "Y");
                } else {
                    JsonObject a = s.find("articles", "seq", str(f, "id"));
                    if (a == null) continue;
                    o.addProperty("seq", a.get("seq").getAsInt());
                    o.addProperty("title", str(a, "title"));
                    o.addProperty("authorImgUrl", str(a, "authorImgUrl"));
                }
                out.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("1".equals(type) ? "goodsList" : "articleList", page(r, out));
            return o;
        });
        s.on("cancelCollect", r -> {
            List<String> ids = ids(r.str("ids"));
            for (JsonObject f : mine(s, "favourites", r.me())) {
                if (str(f, "type").equals(r.str("type")) && ids.contains(str(f, "id"))) s.list("favourites").remove(f);
            }
            return null;
        });

        /*------------------ 我的评价 ------------------*/
        // type：1 商品评论（商品、课程），2 文章评论，3 收到回复
        s.on("getMyComment", r -> {
            JsonObject me = r.me();
            String type = r.str("type");
            List<JsonObject> list = new ArrayList<>();
            if ("1".equals(type)) {
                for (JsonObject c : mine(s, "goodsComments", me)) {
                    list.add(discuss(str(c, "commentId"), me, str(c, "content"), str(c, "createTime"), str(c, "score"), c.getAsJsonArray("images")));
                }
                for (JsonObject c : mine(s, "courseComments", me)) {
                    list.add(discuss(str(c, "commentId"), me, str(c, "content"), str(c, "createTime"), "", null));
                }
            } else {
                // 文章评论（Catalog 的 articles[].comments），收到回复：别人回复给我的（replies 的 to 为我的昵称）
                for (JsonElement a : s.list("articles")) {
                    JsonArray comments = a.getAsJsonObject().getAsJsonArray("comments");
                    for (JsonElement d : comments == null ? new JsonArray() : comments) {
                        JsonObject c = d.getAsJsonObject();
                        if ("2".equals(type) && str(c, "memId").equals(str(me, "memId"))) {
                            list.add(discuss(str(c, "disid"), me, str(c, "content"), str(c, "dt"), "", c.getAsJsonArray("images")));
                        }
                        JsonArray replies = c.getAsJsonArray("replies");
                        for (JsonElement reply : "3".equals(type) && replies != null ? replies : new JsonArray()) {
                            JsonObject rp = reply.getAsJsonObject();
                            if (str(rp, "memId").equals(str(me, "memId")) || !str(rp, "to").equals(str(me, "nickName"))) continue;
                            JsonObject o = discuss(str(c, "disid"), null, str(rp, "content"), str(rp, "dt"), "", null);
                            o.addProperty("author", str(rp, "author"));
                            list.add(o);
                        }
                    }
                }
                for (JsonObject c : "3".equals(type) ? mine(s, "courseComments", me) : new ArrayList<JsonObject>()) {
                    if (str(c, "replyContent").isEmpty()) continue;
                    JsonObject o = discuss(str(c, "commentId"), null, str(c, "replyContent"), str(c, "createTime"), "", null);
                    o.addProperty("author", "官方回复");
                    list.add(o);
                }
            }
            JsonArray out = new JsonArray();
            for (JsonObject o : newestFirst(list, "dt")) {
                for (String key : new String[]{"imgInfo", "replyInfo"}) if (!o.has(key)) o.add(key, new JsonArray());
                out.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("discussInfo", page(r, out));
            return o;
        });

        /*------------------ 常见问题、反馈 ------------------*/
        s.on("getFaqClassify", r -> s.list("faqClassify"));
        s.on("getFaqList", r -> {
            JsonObject article = r.obj("article");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("faqs")) {
                JsonObject f = e.getAsJsonObject();
                if (article != null && article.has("questionNumber") ? str(f, "questionNumber").equals(str(article, "questionNumber")) : "1".equals(str(f, "isFaq"))) out.add(f);
            }
            return r.page(out);
        });
        s.on("commonUploadPic", r -> {
            if (r.files.isEmpty()) throw new Server.Fail("请选择图片");
            JsonObject o = new JsonObject();
            o.addProperty("qnUrl", s.saveFile(r.files.get(0).data));
            return o;
        });
        s.on("postFeedback", r -> {
            JsonObject me = r.me();
            JsonObject req = r.obj("faqComplaint");
            if (req == null || str(req, "type").isEmpty() || str(req, "type").equals("0")) throw new Server.Fail("请选择问题类型");
            if (str(req, "content").trim().isEmpty()) throw new Server.Fail("请填写问题描述");
            JsonObject f = new JsonObject();
            f.addProperty("memId", str(me, "memId"));
            f.addProperty("type", str(req, "type"));
            f.addProperty("mobile", str(req, "mobile"));
            f.addProperty("fileUrls", str(req, "fileUrls"));
            f.addProperty("msgContent", str(req, "content").trim());
            f.addProperty("msgDate", now());
            f.addProperty("msgSender", str(me, "nickName"));
            f.addProperty("feedback", "");
            s.list("feedbacks").add(f);
            return null;
        });
        s.on("getFeedbackList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : newestFirst(mine(s, "feedbacks", r.me()), "msgDate")) out.add(f);
            JsonObject o = new JsonObject();
            o.add("rows", page(r, out));
            return o;
        });
    }

    /** The caller's pick of a coupon, or null. */
    private static JsonObject taken(Server s, JsonObject me, String couponId) {
        for (JsonObject u : mine(s, "userCoupons", me)) if (str(u, "couponId").equals(couponId)) return u;
        return null;
    }

    /** The records of a list that belong to the caller. */
    static List<JsonObject> mine(Server s, String list, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list(list)) {
            if (str(e.getAsJsonObject(), "memId").equals(str(me, "memId"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list, String dateKey) {
        list.sort((a, b) -> str(b, dateKey).compareTo(str(a, dateKey)));
        return list;
    }

    /** A DiscussInfo of my comments. */
    private static JsonObject discuss(String id, JsonObject author, String content, String dt, String score, JsonArray images) {
        JsonObject o = new JsonObject();
        o.addProperty("disid", id);
        o.addProperty("author", author == null ? "" : str(author, "nickName"));
        o.addProperty("authorImgUrl", author == null ? "" : str(author, "imgUrl"));
        o.addProperty("content", content);
        o.addProperty("dt", dt);
        o.addProperty("score", score);
        JsonArray imgInfo = new JsonArray();
        for (JsonElement url : images == null ? new JsonArray() : images) {
            JsonObject img = new JsonObject();
            img.add("imgUrl", url);
            imgInfo.add(img);
        }
        o.add("imgInfo", imgInfo);
        return o;
    }

    /** One page of a list asked for by the old calls' {@code page} (from 1; 0 is the first too) and {@code pageCount} fields. */
    private static JsonArray page(Req r, JsonArray all) {
        int size = r.str("pageCount") == null ? r.pageSize() : Integer.parseInt(r.str("pageCount"));
        int no = Math.max(1, r.pageNo());
        JsonArray out = new JsonArray();
        for (int i = (no - 1) * size; i < all.size() && i < no * size; i++) out.add(all.get(i));
        return out;
    }

    private static List<String> ids(String joined) {
        return joined == null ? new ArrayList<>() : Arrays.asList(joined.split(","));
    }
}
