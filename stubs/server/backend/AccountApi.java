// Stand-in for the app's backend: log-in, SMS codes, register and passwords, profile, check-in, station texts, account monitoring.
package backend;

import static backend.Server.str;
import static backend.Server.now;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * State: {@code users} (memId, memCode, mobile, password = md5 as the app sends it, nickName, imgUrl, sex,
 * email ("WX"+uid once WeChat is bound), score, signDate, userType, thirdUid), {@code sessions} (token -> memId),
 * {@code scores} (memId, insertDate, integralTotal, sourceType "1" check-in), {@code monitors} (memId,
 * childrenMemId, childrenRemarks), {@code station} (getStationInfo answers by type).
 */
class AccountApi {
    /** Points for a daily check-in. */
    static final int TICK_SCORE = 5;

    static void register(Server s) {
        JsonObject qr = s.db.getAsJsonObject("station").getAsJsonObject("0").getAsJsonObject("a0010102");
        qr.addProperty("cvalue", s.saveFile(qrPng(qr.get("cvalue").getAsString())));

        s.on("login", r -> {
            String mobile = mobile(r);
            String code = r.str("code");
            JsonObject u = s.find("users", "mobile", mobile);
            if ("2".equals(r.str("loginType"))) {
                if (u == null || !str(u, "password").equals(code)) throw new Server.Fail("手机号或密码错误");
            } else {
                s.checkSms(mobile, code);
                if (u == null) u = newUser(s, mobile, "用户" + mobile.substring(7), "");
            }
            return session(s, u);
        });
        s.on("checkCode", r -> {
            String code = r.str("code");
            if (code == null || !code.equals(s.sms.get(r.str("mobile")))) throw new Server.Fail("验证码错误");
            return null;
        });
        s.on("register", r -> {
            String mobile = mobile(r);
            if (s.find("users", "mobile", mobile) != null) throw new Server.Fail("该手机号已注册");
            s.checkSms(mobile, r.str("code"));
            newUser(s, mobile, "用户" + mobile.substring(7), "").addProperty("password", r.str("password"));
            return null;
        });
        s.on("resetPassword", r -> {
            JsonObject u = s.find("users", "mobile", mobile(r));
            if (u == null) throw new Server.Fail("该手机号未注册");
            s.checkSms(r.str("mobile"), r.str("code"));
            u.addProperty("password", r.str("password"));
            return null;
        });
        s.on("updatePassword", r -> {
            JsonObject u = r.me();
            if (!str(u, "password").isEmpty() && !str(u, "password").equals(r.str("oldPassword"))) throw new Server.Fail("原密码错误");
            u.addProperty("password", r.str("newPassword"));
            return null;
        });
        s.on("thirdPartyLogin", r -> {
            String uid = r.str("uid");
            JsonObject u = s.find("users", "thirdUid", uid);
            if (u == null) {
                u = newUser(s, "", r.str("userNick"), r.str("userImgUrl"));
                u.addProperty("thirdUid", uid);
                if ("WX".equals(r.str("thirdCode"))) u.addProperty("email", "WX" + uid);
            }
            return session(s, u);
        });
        s.on("bindPhone", r -> {
            JsonObject u = r.me();
            String mobile = mobile(r);
            JsonObject other = s.find("users", "mobile", mobile);
            if (other != null && other != u) throw new Server.Fail("该手机号已绑定其他账号");
            s.checkSms(mobile, r.str("code"));
            u.addProperty("mobile", mobile);
            return null;
        });
        s.on("logout", r -> {
            if (r.token != null) s.db.getAsJsonObject("sessions").remove(r.token);
            return null;
        });

        s.on("getPersonInfo", r -> {
            JsonObject u = r.user();
            if (u == null) throw new Server.Fail("无此用户!");
            return personInfo(s, u);
        });
        s.on("updatePersonInfo", r -> {
            JsonObject u = r.me();
            if (r.str("nickname") != null) u.addProperty("nickName", nickname(r));
            if (r.str("gender") != null) u.addProperty("sex", r.str("gender"));
            if (r.str("email") != null) u.addProperty("email", r.str("email"));
            return null;
        });
        s.on("updatePersonInfoName", r -> {
            r.me().addProperty("nickName", nickname(r));
            return null;
        });
        s.on("updatePersonInfoSex", r -> {
            JsonObject u = r.me();
            u.addProperty("sex", r.str("sex"));
            if (r.str("callFlag") != null && !r.str("callFlag").isEmpty()) u.addProperty("email", r.str("callFlag"));
            return null;
        });
        s.on("updateUserHeaderImage", r -> {
            JsonObject u = r.me();
            if (r.files.isEmpty()) throw new Server.Fail("请选择头像图片");
            u.addProperty("imgUrl", s.saveFile(r.files.get(0).data));
            return null;
        });
        s.on("tick", r -> {
            JsonObject u = r.me();
            String now = now();
            if (now.substring(0, 10).equals(str(u, "signDate"))) throw new Server.Fail("您今天已经打卡了哟");
            u.addProperty("signDate", now.substring(0, 10));
            u.addProperty("score", u.get("score").getAsInt() + TICK_SCORE);
            JsonObject line = new JsonObject();
            line.addProperty("memId", str(u, "memId"));
            line.addProperty("insertDate", now);
            line.addProperty("integralTotal", String.valueOf(TICK_SCORE));
            line.addProperty("sourceType", "1");
            s.list("scores").add(line);
            JsonObject tick = new JsonObject();
            tick.addProperty("score", u.get("score").getAsString());
            return tick;
        });
        s.on("getStationInfo", r -> {
            JsonElement info = s.db.getAsJsonObject("station").get(r.str("type"));
            if (info == null) throw new Server.Fail("暂无相关信息");
            return info;
        });

        s.on("getMonitorList", r -> {
            JsonObject me = r.me();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("monitors")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "memId").equals(str(me, "memId"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("childrenMemId", str(m, "childrenMemId"));
                    o.addProperty("childrenRemarks", str(m, "childrenRemarks"));
                    out.add(o);
                }
            }
            return out;
        });
        s.on("addMonitor", r -> {
            JsonObject me = r.me();
            JsonObject child = s.find("users", "memCode", r.str("childrenCode"));
            if (child == null) throw new Server.Fail("无效的账号二维码");
            if (child == me) throw new Server.Fail("不能监护自己的账号");
            if (monitor(s, me, str(child, "memId")) != null) throw new Server.Fail("该账号已在监护列表中");
            JsonObject m = new JsonObject();
            m.addProperty("memId", str(me, "memId"));
            m.addProperty("childrenMemId", str(child, "memId"));
            m.addProperty("childrenRemarks", str(child, "nickName"));
            s.list("monitors").add(m);
            return null;
        });
        // 已付款订单的每件商品，加上没有订单的已有课程（免费领取）
        s.on("getMonitorBoughtRecord", r -> {
            String child = child(s, r);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!str(o, "memId").equals(child) || "待付款".equals(str(o, "status")) || "已取消".equals(str(o, "status"))) continue;
                for (JsonElement g : o.getAsJsonArray("goods")) {
                    JsonObject goods = g.getAsJsonObject();
                    out.add(bought(str(goods, "goodsName"), str(goods, "imgUrl"), str(goods, "price"), str(o, "createTime")));
                }
            }
            for (JsonElement e : s.list("owned")) {
                JsonObject o = e.getAsJsonObject();
                if (!str(o, "memId").equals(child) || s.find("orders", "bookingNo", str(o, "bookingNo")) != null) continue;
                JsonObject goods = s.find("goods", "goodsId", str(o, "goodsId"));
                out.add(bought(goods == null ? "" : str(goods, "goodsName"), goods == null ? "" : str(goods, "imgUrl"), "0.00", str(o, "createTime")));
            }
            return r.page(out);
        });
        s.on("getLearningRecord", r -> {
            String child = child(s, r);
            JsonArray out = new JsonArray();
            JsonArray history = s.list("watchHistory");
            for (int i = history.size() - 1; i >= 0; i--) {
                JsonObject h = history.get(i).getAsJsonObject();
                if (!str(h, "memId").equals(child)) continue;
                JsonObject goods = s.find("goods", "goodsId", str(h, "goodsId"));
                JsonObject o = new JsonObject();
                o.addProperty("goodsName", goods == null ? "" : str(goods, "goodsName"));
                o.addProperty("materialName", str(h, "name"));
                o.addProperty("durationHistory", str(h, "durationHistory"));
                o.addProperty("updateTime", str(h, "createTime"));
                out.add(o);
            }
            return r.page(out);
        });
    }

    private static String mobile(Req r) {
        String mobile = r.str("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Server.Fail("手机号码格式不正确");
        return mobile;
    }

    private static String nickname(Req r) {
        String nick = r.str("nickname");
        if (nick == null || nick.trim().isEmpty()) throw new Server.Fail("昵称不能为空");
        return nick.trim();
    }

    /** The monitored child asked for in {@code supervision.childrenMemId}; only a monitor of the caller. */
    private static String child(Server s, Req r) {
        JsonObject supervision = r.obj("supervision");
        String child = supervision == null ? "" : str(supervision, "childrenMemId");
        if (monitor(s, r.me(), child) == null) throw new Server.Fail("未监护该账号");
        return child;
    }

    private static JsonObject monitor(Server s, JsonObject me, String childrenMemId) {
        for (JsonElement e : s.list("monitors")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "memId").equals(str(me, "memId")) && str(m, "childrenMemId").equals(childrenMemId)) return m;
        }
        return null;
    }

    private static JsonObject bought(String goodsName, String imgUrl, String payAmount, String createTime) {
        JsonObject o = new JsonObject();
        o.addProperty("goodsName", goodsName);
        o.addProperty("imgUrl", imgUrl);
        o.addProperty("payAmount", payAmount);
        o.addProperty("createTime", createTime);
        return o;
    }

    private static JsonObject newUser(Server s, String mobile, String nick, String imgUrl) {
        String memId = String.valueOf(s.nextId("user"));
        JsonObject u = new JsonObject();
        u.addProperty("memId", memId);
        u.addProperty("memCode", "LW" + memId);
        u.addProperty("mobile", mobile);
        u.addProperty("nickName", nick);
        u.addProperty("imgUrl", imgUrl);
        u.addProperty("sex", "0");
        u.addProperty("email", "");
        u.addProperty("score", 0);
        u.addProperty("signDate", "");
        u.addProperty("userType", "U001");
        s.list("users").add(u);
        return u;
    }

    /** Starts a session: a new token for the user; answers DataLogin / DataThirdParty. */
    private static JsonObject session(Server s, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        if (!s.db.has("sessions")) s.db.add("sessions", new JsonObject());
        s.db.getAsJsonObject("sessions").addProperty(token, str(u, "memId"));
        JsonObject o = new JsonObject();
        o.addProperty("memId", str(u, "memId"));
        o.addProperty("tokEn", token);
        o.addProperty("mobile", str(u, "mobile"));
        return o;
    }

    /** DataPersonInfo: the counters come from the other areas' lists. */
    private static JsonObject personInfo(Server s, JsonObject u) {
        String memId = str(u, "memId");
        JsonObject o = new JsonObject();
        o.addProperty("nick", str(u, "nickName"));
        o.addProperty("imgUrl", str(u, "imgUrl"));
        o.addProperty("mobile", str(u, "mobile"));
        o.addProperty("sex", str(u, "sex"));
        o.addProperty("memCode", str(u, "memCode"));
        o.addProperty("callFlag", str(u, "email"));

        JsonObject area = new JsonObject();
        JsonObject address = null;
        for (JsonElement e : s.list("addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "memId").equals(memId) && "1".equals(str(a, "dflag"))) address = a;
        }
        area.addProperty("pv", address == null ? "" : str(address, "province"));
        area.addProperty("ct", address == null ? "" : str(address, "city"));
        area.addProperty("dt", address == null ? "" : str(address, "district"));
        area.addProperty("da", address == null ? "" : str(address, "daddr"));
        o.add("authInfo", area);

        JsonObject ext = new JsonObject();
        ext.addProperty("signed", now().substring(0, 10).equals(str(u, "signDate")) ? "Y" : "N");
        ext.addProperty("collectCourse", String.valueOf(count(s, "favourites", memId, "type", "1")));
        ext.addProperty("collectArticle", String.valueOf(count(s, "favourites", memId, "type", "2")));
        ext.addProperty("newCoupon", String.valueOf(count(s, "userCoupons", memId, "state", "0")));
        ext.addProperty("payedCourse", String.valueOf(count(s, "owned", memId, null, null)));
        o.add("extInfo", ext);

        JsonArray properties = new JsonArray();
        for (String code : str(u, "userType").split(",")) {
            if (code.isEmpty()) continue;
            JsonObject p = new JsonObject();
            p.addProperty("code", code);
            properties.add(p);
        }
        o.add("memProperties", properties);
        return o;
    }

    private static int count(Server s, String list, String memId, String key, String value) {
        int n = 0;
        for (JsonElement e : s.list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "memId").equals(memId) && (key == null || value.equals(str(o, key)))) n++;
        }
        return n;
    }

    /** A QR code picture of the text, as PNG. */
    private static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
