// Stand-in for the app's backend: course details, lessons and watch history, course comments, favourites, new-user courses, gifts, my courses.
package backend;

import static backend.CatalogApi.goods;
import static backend.Server.str;
import static backend.Server.now;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

class CourseApi {
    static void register(Server s) {
        // v2 课程详情
        s.on("getGoodsDetail", r -> {
            JsonObject user = r.user();
            JsonObject g = goods(s, r.obj("goods") == null ? null : str(r.obj("goods"), "goodsId"));
            JsonObject goods = goodsV2(s, g);
            if (g.has("teacher") && g.get("teacher").isJsonObject()) {
                JsonArray teachers = new JsonArray();
                teachers.add(g.get("teacher"));
                goods.add("teachers", teachers);
            }
            if (g.has("groupGoods")) {
                JsonArray list = new JsonArray();
                for (JsonElement id : g.getAsJsonArray("groupGoods")) list.add(goodsV2(s, goods(s, id.getAsString())));
                goods.add("goodsList", list);
            }
            JsonArray tree = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("contentTree")) {
                JsonObject n = e.getAsJsonObject();
                boolean chapter = "0".equals(str(n, "pid"));
                JsonObject node = new JsonObject();
                node.addProperty("pid", str(n, "pid"));
                node.addProperty("id", str(n, "id"));
                node.addProperty("text", str(n, "name"));
                node.addProperty("duration", str(n, "duration"));
                node.addProperty("mtype", chapter ? "" : "V".equals(str(n, "type")) ? "视频" : "音频");
                node.addProperty("mfree", str(n, "mfree"));
                node.addProperty("nodeType", chapter ? "C" : "M");
                node.addProperty("isLeaf", !chapter);
                if (chapter) {
                    node.add("children", new JsonArray());
                    tree.add(node);
                } else {
                    for (JsonElement c : tree)
                        if (str(c.getAsJsonObject(), "id").equals(str(n, "pid"))) c.getAsJsonObject().getAsJsonArray("children").add(node);
                }
            }
            JsonObject detail = new JsonObject();
            detail.add("goods", goods);
            detail.addProperty("courseId", str(g, "courseId"));
            detail.addProperty("isFav", user != null && fav(s, user, str(g, "goodsId")) != null);
            detail.addProperty("isBuy", owned(s, user, str(g, "goodsId")) != null);
            detail.add("contentTree", tree);
            detail.addProperty("playPosition", -1);
            return detail;
        });
        // 一节课的播放地址：免费课或已购买（未过期）时才给
        s.on("getMaterialDetail", r -> {
            JsonObject g = goods(s, r.str("goodsId"));
            JsonObject n = lesson(g, r.str("id"));
            if (!"Y".equals(str(n, "mfree")) && owned(s, r.user(), str(g, "goodsId")) == null) throw new Server.Fail("该课程需要购买后才能观看~");
            JsonArray urls = new JsonArray();
            urls.add(address(str(n, "mediaUrl"), "标清"));
            urls.add(address(str(n, "mediaUrl").replace(".mp4", "-hd.mp4"), "高清"));
            JsonObject m = new JsonObject();
            m.addProperty("name", str(n, "name"));
            m.add("urlList", urls);
            return m;
        });
        s.on("addWatchHistory", r -> {
            JsonObject h = r.obj("watchHistory");
            JsonObject g = goods(s, str(h, "goodsId"));
            JsonObject n = lesson(g, str(h, "materialId"));
            JsonObject own = owned(s, r.me(), str(g, "goodsId"));
            record(s, r.me(), g, own == null ? "0" : str(own, "bookingId"), str(h, "materialPid"), str(n, "mediaId"), str(h, "materialName"), str(n, "mediaUrl"));
            return null;
        });
        // v1 播放记录
        s.on("startWatchMedia", r -> {
            record(s, r.me(), goods(s, r.str("goodsId")), r.str("bookingId"), r.str("catId"), r.str("mediaId"), r.str("name"), r.str("mediaUrl"));
            return null;
        });
        // v1 已购课程详情；观看记录进来时只带 bookingId 和 courseId
        s.on("getCourseDetailInfo", r -> {
            JsonObject user = r.user();
            JsonObject byCourse = s.find("goods", "courseId", r.str("courseId"));
            JsonObject g = r.str("goodsId").isEmpty() && byCourse != null ? byCourse : goods(s, r.str("goodsId"));
            JsonObject own = owned(s, user, str(g, "goodsId"));
            JsonObject d = new JsonObject();
            d.addProperty("goodsId", str(g, "goodsId"));
            d.addProperty("goodsName", str(g, "goodsName"));
            d.addProperty("goodsDesc", str(g, "goodsDesc"));
            d.addProperty("goodsFlag", "1".equals(str(g, "goodsType")) ? "1" : "0");
            d.addProperty("groupFlag", g.has("groupGoods") ? "Y" : "N");
            d.addProperty("validCourse", own == null ? "N" : "Y");
            d.addProperty("validBookingId", own == null ? "" : str(own, "bookingId"));
            d.addProperty("validCourseId", str(g, "courseId"));
            d.addProperty("myCollect", user != null && fav(s, user, str(g, "goodsId")) != null ? "Y" : "N");
            d.addProperty("myPurchase", own == null ? "N" : "Y");
            d.addProperty("price", Double.parseDouble(str(g, "price")));
            d.addProperty("priceOrg", str(g, "originalPrice"));
            d.addProperty("purchaseTtl", str(g, "sales"));
            d.addProperty("goodsImgUrl", str(g, "imgUrl"));
            JsonArray imgs = new JsonArray();
            JsonObject img = new JsonObject();
            img.addProperty("url", str(g, "imgUrl"));
            imgs.add(img);
            d.add("imgUrl", imgs);
            JsonArray detail = new JsonArray();
            JsonObject intro = new JsonObject();
            intro.addProperty("name", "课程介绍");
            JsonArray ary = new JsonArray();
            ary.add(str(g, "goodsDesc"));
            intro.add("ary", ary);
            detail.add(intro);
            d.add("detail", detail);
            JsonArray labels = new JsonArray();
            for (JsonElement l : g.getAsJsonArray("labels")) {
                JsonObject label = new JsonObject();
                label.addProperty("labelName", l.getAsString());
                labels.add(label);
            }
            d.add("labelList", labels);
            if (g.has("teacher") && g.get("teacher").isJsonObject()) {
                JsonObject t = g.getAsJsonObject("teacher");
                JsonObject lecturer = new JsonObject();
                lecturer.addProperty("leName", str(t, "name"));
                lecturer.addProperty("leImgUrl", str(t, "avatar"));
                lecturer.addProperty("leSlogan", str(t, "intro"));
                d.add("lecturer", lecturer);
            }
            d.add("catalog", catalog(g, own != null));
            if (user != null) {
                for (JsonElement e : reversed(s.list("watchHistory"))) {
                    JsonObject h = e.getAsJsonObject();
                    if (str(h, "memId").equals(str(user, "memId")) && str(h, "goodsId").equals(str(g, "goodsId"))) {
                        JsonObject last = new JsonObject();
                        last.addProperty("mediaUrl", str(h, "mediaUrl"));
                        d.add("lastplay", last);
                        break;
                    }
                }
            }
            return d;
        });
        s.on("getWatchHistory", r -> rowsPage(r, rows(s, s.list("watchHistory"), r.me())));
        s.on("getOfflineList", r -> rowsPage(r, rows(s, s.list("offline"), r.me())));
        s.on("deleteWatchHistory", r -> {
            List<String> ids = Arrays.asList(r.str("ids").split(","));
            JsonArray list = s.list("watchHistory");
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject h = list.get(i).getAsJsonObject();
                if (str(h, "memId").equals(str(r.me(), "memId")) && ids.contains(str(h, "playId"))) list.remove(i);
            }
            return null;
        });

        // 课程评论
        s.on("getCommentsList", r -> {
            JsonObject q = r.obj("comment");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("courseComments")) {
                JsonObject c = e.getAsJsonObject();
                if (!str(c, "goodsId").equals(str(q, "goodsId")) || !str(c, "state").equals(str(q, "state"))) continue;
                JsonObject comment = new JsonObject();
                comment.addProperty("commentId", str(c, "commentId"));
                comment.addProperty("content", str(c, "content"));
                comment.addProperty("fromName", str(c, "fromName"));
                comment.addProperty("fromAvatar", str(c, "fromAvatar"));
                comment.addProperty("insertTime", millis(str(c, "createTime")));
                comment.addProperty("replyContent", str(c, "replyContent"));
                comment.addProperty("commentExpandOne", c.has("pinned") && c.get("pinned").getAsBoolean() ? "1" : "2");
                out.add(comment);
            }
            return r.page(out);
        });
        s.on("addComment", r -> {
            JsonObject q = r.obj("comment");
            JsonObject user = r.me();
            goods(s, str(q, "goodsId"));
            JsonObject c = new JsonObject();
            c.addProperty("commentId", String.valueOf(s.nextId("comment")));
            c.addProperty("goodsId", str(q, "goodsId"));
            c.addProperty("memId", str(user, "memId"));
            c.addProperty("fromName", user.has("nickName") ? str(user, "nickName") : str(user, "mobile"));
            c.addProperty("fromAvatar", str(user, "imgUrl"));
            c.addProperty("content", str(q, "comment"));
            c.addProperty("createTime", now());
            c.addProperty("state", str(q, "state"));
            s.list("courseComments").add(c);
            return null;
        });
        s.on("reportComments", r -> {
            JsonObject q = r.obj("comment");
            JsonObject c = s.find("courseComments", "commentId", str(q, "commentId"));
            if (c == null) throw new Server.Fail("评论不存在");
            if (!c.has("reports")) c.add("reports", new JsonArray());
            JsonObject report = new JsonObject();
            report.addProperty("memId", str(r.me(), "memId"));
            report.addProperty("reason", str(q, "reportReasons"));
            report.addProperty("createTime", now());
            c.getAsJsonArray("reports").add(report);
            return null;
        });

        // 收藏
        s.on("addFav", r -> {
            JsonObject f = r.obj("favouriteInfo");
            JsonObject user = r.me();
            goods(s, str(f, "goodsId"));
            if (fav(s, user, str(f, "goodsId")) == null) {
                JsonObject fav = new JsonObject();
                fav.addProperty("memId", str(user, "memId"));
                fav.addProperty("type", "1");
                fav.addProperty("id", str(f, "goodsId"));
                fav.addProperty("createTime", now());
                s.list("favourites").add(fav);
            }
            return null;
        });
        s.on("delFav", r -> {
            JsonObject fav = fav(s, r.me(), str(r.obj("favouriteInfo"), "goodsId"));
            if (fav != null) s.list("favourites").remove(fav);
            return null;
        });

        // 商品可领的优惠券（未过期）；isRetrieve 为当前用户是否已领取
        s.on("goodCouponList", r -> {
            String goodsId = str(r.obj("cardDetail"), "goodsId");
            JsonObject user = r.user();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("coupons")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                JsonArray ids = c.has("goodsIds") ? c.getAsJsonArray("goodsIds") : new JsonArray();
                if (ids.size() > 0 && !ids.toString().contains("\"" + goodsId + "\"")) continue;
                if (c.get("validEndtime").getAsLong() < System.currentTimeMillis()) continue;
                c.addProperty("isRetrieve", String.valueOf(user != null && taken(s, user, str(c, "uuid"))));
                out.add(c);
            }
            return out;
        });
        // 领取优惠券（v1）
        s.on("getCoupon", r -> {
            JsonObject user = r.me();
            JsonObject c = s.find("coupons", "uuid", r.str("couponId"));
            if (c == null) throw new Server.Fail("优惠券不存在");
            if (taken(s, user, str(c, "uuid"))) throw new Server.Fail("您已领取过该优惠券");
            int picked = c.has("picknum") ? c.get("picknum").getAsInt() : 0;
            if (c.has("quantity") && c.get("quantity").getAsInt() > 0 && picked >= c.get("quantity").getAsInt()) throw new Server.Fail("-31006", "优惠券已领完");
            c.addProperty("picknum", picked + 1);
            JsonObject uc = new JsonObject();
            uc.addProperty("seq", String.valueOf(s.nextId("userCoupon")));
            uc.addProperty("memId", str(user, "memId"));
            uc.addProperty("couponId", str(c, "uuid"));
            uc.addProperty("state", "0");
            uc.addProperty("createTime", now());
            s.list("userCoupons").add(uc);
            return null;
        });

        // 新人专享
        s.on("getNewUserCourseList", r -> {
            JsonObject user = r.user();
            JsonObject list = new JsonObject();
            String[] keys = {"N1", "freeGoods", "N2", "discountGoods", "N3", "rebateGoods"};
            for (int i = 0; i < keys.length; i += 2) list.add(keys[i + 1], new JsonArray());
            for (JsonElement e : s.list("newUserCourses")) {
                JsonObject n = e.getAsJsonObject();
                JsonObject g = goods(s, str(n, "goodsId"));
                JsonObject c = new JsonObject();
                c.addProperty("goodsId", str(g, "goodsId"));
                c.addProperty("goodsName", str(g, "goodsName"));
                c.addProperty("imgUrl", str(g, "imgUrl"));
                c.addProperty("preface", str(g, "preface"));
                c.addProperty("type", str(n, "type"));
                c.addProperty("price1", str(g, "originalPrice"));
                c.addProperty("price2", str(g, "price"));
                c.addProperty("price3", str(n, "price"));
                for (int i = 0; i < keys.length; i += 2)
                    if (keys[i].equals(str(n, "type"))) list.getAsJsonArray(keys[i + 1]).add(c);
            }
            list.addProperty("isGetFreeGoods", user != null && s.find("owned", "newUser", str(user, "memId")) != null);
            return list;
        });
        // 领取新人免费课：只能领一次，最多 3 门
        s.on("getNewUserFreeCourse", r -> {
            JsonObject user = r.me();
            if (s.find("owned", "newUser", str(user, "memId")) != null) throw new Server.Fail("您已经领取过新人免费课程了");
            JsonArray goodsList = r.find("goodsList").getAsJsonArray();
            if (goodsList.size() == 0 || goodsList.size() > 3) throw new Server.Fail("请选择 1 至 3 门免费课程");
            for (JsonElement e : goodsList) {
                JsonObject n = s.find("newUserCourses", "goodsId", str(e.getAsJsonObject(), "goodsId"));
                if (n == null || !"N1".equals(str(n, "type"))) throw new Server.Fail("该课程不是新人免费课程");
            }
            for (JsonElement e : goodsList) {
                JsonObject g = goods(s, str(e.getAsJsonObject(), "goodsId"));
                JsonObject own = new JsonObject();
                own.addProperty("memId", str(user, "memId"));
                own.addProperty("goodsId", str(g, "goodsId"));
                own.addProperty("courseId", str(g, "courseId"));
                own.addProperty("bookingId", String.valueOf(s.nextId("booking")));
                own.addProperty("bookingNo", "");
                own.addProperty("createTime", now());
                own.addProperty("expireDate", "");
                own.addProperty("newUser", str(user, "memId"));
                s.list("owned").add(own);
            }
            return null;
        });

        // 扫码课程：lewen:/<goodsId>
        s.on("getCourseDetailsByQrCode", r -> {
            JsonObject g = s.find("goods", "goodsId", r.str("url"));
            if (g == null || !"1".equals(str(g, "goodsType"))) throw new Server.Fail("未找到该二维码对应的课程");
            JsonObject data = new JsonObject();
            data.addProperty("goodsId", str(g, "goodsId"));
            data.add("catalog", catalog(g, owned(s, r.user(), str(g, "goodsId")) != null));
            return data;
        });

        // 礼物
        s.on("getMyGiftCourseList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : reversed(s.list("gifts"))) {
                JsonObject gift = e.getAsJsonObject();
                if (!str(gift, "memId").equals(str(r.me(), "memId"))) continue;
                // 未付款或已取消的赠送订单不算
                JsonObject order = s.find("orders", "giftPrimeId", str(gift, "giftPrimeId"));
                if (order != null && Arrays.asList("待付款", "已取消").contains(str(order, "status"))) continue;
                JsonObject g = goods(s, str(gift, "goodsId"));
                JsonObject row = new JsonObject();
                row.addProperty("giftPrimeId", str(gift, "giftPrimeId"));
                row.addProperty("goodsName", str(g, "goodsName"));
                row.addProperty("imgUrl", str(g, "imgUrl"));
                row.addProperty("giftNum", str(gift, "giftNum"));
                row.addProperty("residueNum", str(gift, "residueNum"));
                out.add(row);
            }
            return rowsPage(r, out);
        });
        s.on("giftDetail", r -> {
            JsonObject gift = gift(s, r, r.str("giftPrimeId"));
            JsonObject g = goods(s, str(gift, "goodsId"));
            JsonObject d = new JsonObject();
            d.addProperty("goodName", str(g, "goodsName"));
            d.addProperty("goodImgUrl", str(g, "imgUrl"));
            JsonObject prime = new JsonObject();
            prime.addProperty("giftPrimeId", str(gift, "giftPrimeId"));
            prime.addProperty("giftNum", str(gift, "giftNum"));
            prime.addProperty("residueNum", str(gift, "residueNum"));
            d.add("giftPrime", prime);
            JsonArray picks = new JsonArray();
            if (gift.has("picks")) for (JsonElement e : gift.getAsJsonArray("picks")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject pick = new JsonObject();
                pick.addProperty("pickUserName", str(p, "nickName"));
                pick.addProperty("pickImgUrl", str(p, "imgUrl"));
                pick.addProperty("pickTime", str(p, "createTime"));
                picks.add(pick);
            }
            d.add("giftPicks", picks);
            d.add("giftPics", s.list("giftPics"));
            d.add("giftWords", s.list("giftWords"));
            return d;
        });
        s.on("sendGift", r -> {
            JsonObject gift = gift(s, r, r.str("giftPrimeId"));
            int num = Integer.parseInt(r.str("shareNum"));
            if (num < 1 || num > Integer.parseInt(str(gift, "residueNum"))) throw new Server.Fail("赠送数量超出剩余礼物数量");
            if (s.find("giftPics", "giftPicId", r.str("giftPicId")) == null) throw new Server.Fail("请选择礼物卡片");
            if (!gift.has("shares")) gift.add("shares", new JsonArray());
            JsonObject share = new JsonObject();
            share.addProperty("giftShareUuid", r.str("giftShareUuid"));
            share.addProperty("giftPicId", r.str("giftPicId"));
            share.addProperty("shareWord", r.str("shareWord"));
            share.addProperty("shareNum", num);
            share.addProperty("createTime", now());
            gift.getAsJsonArray("shares").add(share);
            return null;
        });

        // 我的课程：0 已购买，1 已过期
        s.on("getMyCourseList", r -> {
            JsonObject user = r.me();
            boolean wantExpired = "1".equals(r.str("type"));
            JsonArray out = new JsonArray();
            for (JsonElement e : reversed(s.list("owned"))) {
                JsonObject own = e.getAsJsonObject();
                if (!str(own, "memId").equals(str(user, "memId")) || expired(own) != wantExpired) continue;
                JsonObject g = goods(s, str(own, "goodsId"));
                JsonObject row = new JsonObject();
                row.addProperty("bookingId", str(own, "bookingId"));
                row.addProperty("courseId", str(own, "courseId"));
                row.addProperty("goodsId", str(g, "goodsId"));
                row.addProperty("goodsName", str(g, "goodsName"));
                row.addProperty("imgUrl", str(g, "imgUrl"));
                out.add(row);
            }
            return rowsPage(r, out);
        });
    }

    private static JsonArray reversed(JsonArray list) {
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) out.add(list.get(i));
        return out;
    }

    /** v1 分页：第 page 页（从 1 开始），每页 pageCount 条，答 {rows} */
    private static JsonObject rowsPage(Req r, JsonArray all) {
        int size = Integer.parseInt(r.str("pageCount")), from = (r.pageNo() - 1) * size;
        JsonArray rows = new JsonArray();
        for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) rows.add(all.get(i));
        JsonObject bean = new JsonObject();
        bean.add("rows", rows);
        return bean;
    }

    private static long millis(String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }

    /** 商品，id 可带 "<前缀>_" */

    private static JsonObject lesson(JsonObject g, String id) {
        for (JsonElement e : g.getAsJsonArray("contentTree"))
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new Server.Fail("课程资源不存在");
    }

    private static boolean expired(JsonObject own) {
        String end = str(own, "expireDate");
        return !end.isEmpty() && end.compareTo(now()) < 0;
    }

    /** 用户已购买且未过期的记录 */
    static JsonObject owned(Server s, JsonObject user, String goodsId) {
        if (user == null) return null;
        for (JsonElement e : s.list("owned")) {
            JsonObject own = e.getAsJsonObject();
            if (str(own, "memId").equals(str(user, "memId")) && str(own, "goodsId").equals(goodsId) && !expired(own)) return own;
        }
        return null;
    }

    private static JsonObject fav(Server s, JsonObject user, String goodsId) {
        for (JsonElement e : s.list("favourites")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "memId").equals(str(user, "memId")) && "1".equals(str(f, "type")) && str(f, "id").equals(goodsId)) return f;
        }
        return null;
    }

    private static boolean taken(Server s, JsonObject user, String couponId) {
        for (JsonElement e : s.list("userCoupons")) {
            JsonObject uc = e.getAsJsonObject();
            if (str(uc, "memId").equals(str(user, "memId")) && str(uc, "couponId").equals(couponId)) return true;
        }
        return false;
    }

    private static JsonObject gift(Server s, Req r, String id) {
        JsonObject gift = s.find("gifts", "giftPrimeId", id);
        if (gift == null || !str(gift, "memId").equals(str(r.me(), "memId"))) throw new Server.Fail("礼物不存在");
        return gift;
    }

    private static JsonObject address(String url, String power) {
        JsonObject a = new JsonObject();
        a.addProperty("masterAddress", url);
        a.addProperty("resolvingPower", power);
        return a;
    }

    /** 商品的 GoodsV2 形式 */
    private static JsonObject goodsV2(Server s, JsonObject g) {
        JsonObject v = new JsonObject();
        v.addProperty("goodsId", str(g, "goodsId"));
        v.addProperty("ffGoodsId", str(g, "goodsId"));
        v.addProperty("goodsName", str(g, "goodsName"));
        v.addProperty("goodsFlag", !"1".equals(str(g, "goodsType")) ? "0" : g.has("groupGoods") ? "3" : "1");
        v.addProperty("groupFlag", g.has("groupGoods") ? "1" : "0");
        v.addProperty("preface", str(g, "preface"));
        v.addProperty("richText", str(g, "goodsDesc"));
        v.addProperty("squareUrl", str(g, "imgUrl"));
        v.addProperty("bannerUrl", str(g, "imgUrl"));
        v.addProperty("fixedPrice", str(g, "originalPrice"));
        v.addProperty("discountedPrice", str(g, "price"));
        return v;
    }

    /** v1 目录：免费课或已购买时给出播放地址，否则地址为空 */
    private static JsonArray catalog(JsonObject g, boolean bought) {
        JsonArray out = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("contentTree")) {
            JsonObject n = e.getAsJsonObject();
            if ("0".equals(str(n, "pid"))) {
                JsonObject cat = new JsonObject();
                cat.addProperty("catName", str(n, "name"));
                cat.addProperty("id", str(n, "id"));
                cat.add("child", new JsonArray());
                out.add(cat);
                continue;
            }
            JsonObject child = new JsonObject();
            child.addProperty("catId", str(n, "id"));
            child.addProperty("catName", str(n, "name"));
            child.addProperty("catType", str(n, "type"));
            child.addProperty("courseId", str(g, "courseId"));
            child.addProperty("mediaId", str(n, "mediaId"));
            child.addProperty("mediaUrl", bought || "Y".equals(str(n, "mfree")) ? str(n, "mediaUrl") : "");
            child.addProperty("fileSize", str(n, "fileSize"));
            child.addProperty("freeFlag", "Y".equals(str(n, "mfree")) ? 1 : 0);
            child.addProperty("duplicate", "N");
            for (JsonElement c : out)
                if (str(c.getAsJsonObject(), "id").equals(str(n, "pid"))) c.getAsJsonObject().getAsJsonArray("child").add(child);
        }
        return out;
    }

    /** 记一条播放记录：同一用户同一节课只留最新的一条 */
    private static void record(Server s, JsonObject user, JsonObject g, String bookingId, String catId, String mediaId, String name, String mediaUrl) {
        JsonArray list = s.list("watchHistory");
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject h = list.get(i).getAsJsonObject();
            if (str(h, "memId").equals(str(user, "memId")) && str(h, "goodsId").equals(str(g, "goodsId")) && str(h, "mediaId").equals(mediaId)) list.remove(i);
        }
        JsonObject h = new JsonObject();
        h.addProperty("playId", String.valueOf(s.nextId("play")));
        h.addProperty("memId", str(user, "memId"));
        h.addProperty("goodsId", str(g, "goodsId"));
        h.addProperty("courseId", str(g, "courseId"));
        h.addProperty("bookingId", bookingId == null || bookingId.isEmpty() ? "0" : bookingId);
        h.addProperty("catId", catId);
        h.addProperty("mediaId", mediaId);
        h.addProperty("name", name);
        h.addProperty("mediaUrl", mediaUrl);
        h.addProperty("createTime", now());
        list.add(h);
    }

    /** 播放记录 / 离线列表的行（RowMyPlayHistory），最新的在前 */
    private static JsonArray rows(Server s, JsonArray list, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : reversed(list)) {
            JsonObject h = e.getAsJsonObject();
            if (!str(h, "memId").equals(str(user, "memId"))) continue;
            JsonObject g = s.find("goods", "goodsId", str(h, "goodsId"));
            JsonObject row = new JsonObject();
            row.addProperty("playId", str(h, "playId"));
            row.addProperty("bookingId", str(h, "bookingId"));
            row.addProperty("courseId", str(h, "courseId"));
            row.addProperty("goodsId", str(h, "goodsId"));
            row.addProperty("name", str(h, "name"));
            row.addProperty("imgUrl", str(g, "imgUrl"));
            row.addProperty("url", str(h, "mediaUrl"));
            out.add(row);
        }
        return out;
    }
}
