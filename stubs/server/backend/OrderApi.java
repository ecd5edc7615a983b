// Stand-in for the app's backend: cart, pre-orders, vouchers at checkout, orders, delivery, refunds, order reviews, addresses and regions.
package backend;

import static backend.MineApi.mine;
import static backend.Server.now;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderApi {
    /** Order statuses by the code getOrderList is asked with (0 = all). */
    static final List<String> STATUS = Arrays.asList("全部", "待付款", "待发货", "待收货", "待评价", "已完成", "已取消");

    static void register(Server s) {
        // ---------- 购物车 ----------
        s.on("addToCart", r -> addToCart(s, r.me(), r.str("goodsId"), Integer.parseInt(r.str("goodsNum"))));
        s.on("addToShopCar", r -> {
            JsonObject cart = r.obj("cart");
            return addToCart(s, r.me(), cart.get("goodsId").getAsString(), cart.get("goodsCount").getAsInt());
        });
        s.on("getCartList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject line : mine(s, "cart", r.me())) {
                JsonObject g = goods(s, str(line, "goodsId"));
                JsonObject c = new JsonObject();
                c.addProperty("seq", str(line, "seq"));
                c.addProperty("goodsId", str(g, "goodsId"));
                c.addProperty("goodsName", str(g, "goodsName"));
                c.addProperty("imgUrl", str(g, "imgUrl"));
                c.addProperty("amt", str(line, "amt"));
                c.addProperty("actPrice", str(g, "price"));
                c.addProperty("activeStatus", onSale(g) ? "Y" : "N");
                c.addProperty("select", false);
                out.add(c);
            }
            return out;
        });
        s.on("delFromCart", r -> {
            String seq = r.str("seq");
            List<String> ids = Arrays.asList(r.str("goodsIds").split(","));
            for (JsonObject line : mine(s, "cart", r.me()))
                if ("0".equals(seq) ? ids.contains(str(line, "goodsId")) : seq.equals(str(line, "seq"))) s.list("cart").remove(line);
            return null;
        });

        // ---------- 下单 ----------
        s.on("immediateBuy", r -> {
            List<String[]> lines = new ArrayList<>();
            for (JsonElement e : r.json().getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                lines.add(new String[]{str(g, "price"), str(g, "goodsId"), str(g, "goodsNum")});
            }
            return preOrder(s, r.me(), r.str("activityType"), lines);
        });
        s.on("buyNow", r -> {
            List<String[]> lines = new ArrayList<>();
            for (JsonElement e : r.find("goodsInfo").getAsJsonArray())
                lines.add(new String[]{"0", str(e.getAsJsonObject(), "goodsId"), str(e.getAsJsonObject(), "amt")});
            return preOrder(s, r.me(), "0", lines);
        });
        s.on("checkVoucher", r -> {
            // 门槛按下单时的商品总额（单价 x 数量）判断，与 commitOrder 一致：取本人最近的预订单
            List<JsonObject> pres = mine(s, "preOrders", r.me());
            JsonObject v = voucher(s, r.str("code"), pres.isEmpty() ? BigDecimal.ZERO : goodsTotal(s, pres.get(pres.size() - 1)));
            JsonObject out = new JsonObject();
            out.addProperty("result", String.valueOf(v != null));
            if (v != null) out.addProperty("amount", str(v, "amount"));
            return out;
        });
        s.on("commitOrder", r -> commitOrder(s, r));

        // ---------- 订单 ----------
        s.on("getOrderList", r -> {
            int code = Integer.parseInt(r.str("orderStatus"));
            JsonArray out = new JsonArray();
            for (JsonObject o : orders(s, r.me())) if (code == 0 || STATUS.get(code).equals(str(o, "status"))) out.add(dataOrder(s, o));
            return out;
        });
        s.on("orderList", r -> {
            boolean unpaid = "1".equals(str(r.obj("order"), "orderStatus"));
            JsonArray out = new JsonArray();
            for (JsonObject o : orders(s, r.me())) {
                String st = str(o, "status");
                if (unpaid ? st.equals("待付款") : !st.equals("待付款") && !st.equals("已取消")) out.add(orderDetailData(s, o));
            }
            return out;
        });
        s.on("getOrderDetails", r -> {
            // 表单为旧接口（bookingNo），JSON 为新接口（order.orderNo）
            if (r.obj("order") != null) return orderDetailData(s, order(s, r, str(r.obj("order"), "orderNo")));
            return orderDetails(s, order(s, r, r.str("bookingNo")));
        });
        s.on("cancelOrder", r -> {
            JsonObject o = order(s, r, r.obj("order") != null ? str(r.obj("order"), "orderNo") : r.str("bookingNo"));
            if (!"待付款".equals(str(o, "status"))) throw new Server.Fail("订单已支付，不能取消");
            o.addProperty("status", "已取消");
            for (JsonElement seq : o.getAsJsonArray("coupons")) s.find("userCoupons", "seq", seq.getAsString()).addProperty("state", "0");
            return null;
        });
        s.on("deleteOrder", r -> {
            JsonObject o = order(s, r, r.str("bookingNo"));
            if (!"已取消".equals(str(o, "status")) && !"已完成".equals(str(o, "status"))) throw new Server.Fail("该订单不能删除");
            s.list("orders").remove(o);
            return null;
        });
        s.on("confirmReceived", r -> {
            JsonObject o = order(s, r, r.str("bookingNo"));
            if (!"待收货".equals(str(o, "status"))) throw new Server.Fail("订单不是待收货状态");
            o.addProperty("status", "待评价");
            return "";
        });
        s.on("getDeliveryDetail", r -> {
            JsonObject o = order(s, r, r.str("bookingNo"));
            JsonObject out = new JsonObject();
            out.addProperty("status", str(o, "status"));
            out.addProperty("logiNo", o.has("logiNo") ? str(o, "logiNo") : "");
            JsonArray imgs = new JsonArray();
            for (JsonElement g : o.getAsJsonArray("goods")) imgs.add(imgUrl(str(g.getAsJsonObject(), "imgUrl")));
            out.add("imgUrl", imgs);
            return out;
        });

        // ---------- 退款 ----------
        s.on("applyRefund", r -> {
            JsonObject o = order(s, r, r.str("bookingNo"));
            if ("待付款".equals(str(o, "status")) || "已取消".equals(str(o, "status"))) throw new Server.Fail("订单未支付，不能退款");
            if (s.find("refunds", "bookingNo", str(o, "bookingNo")) != null) throw new Server.Fail("该订单已申请退款");
            if (r.str("reason") == null || r.str("reason").isEmpty()) throw new Server.Fail("请填写退款原因");
            JsonObject refund = new JsonObject();
            refund.addProperty("refundNo", "R" + s.nextId("refund"));
            refund.addProperty("bookingNo", str(o, "bookingNo"));
            refund.addProperty("memId", str(o, "memId"));
            refund.addProperty("refundType", r.str("refundType"));
            refund.addProperty("refundStatus", "1");
            refund.addProperty("refundAmt", str(o, "total"));
            refund.addProperty("applyTime", now());
            refund.addProperty("reason", r.str("reason"));
            refund.addProperty("remark", r.str("remark"));
            s.list("refunds").add(refund);
            return null;
        });
        s.on("getRefundDetail", r -> {
            JsonObject o = order(s, r, r.str("bookingNo"));
            JsonObject refund = s.find("refunds", "bookingNo", str(o, "bookingNo"));
            if (refund == null) throw new Server.Fail("该订单没有退款");
            JsonObject out = refund.deepCopy();
            for (String k : new String[]{"receiver", "mobile", "address", "postcode"}) out.add(k, s.db.getAsJsonObject("returnAddress").get(k));
            out.addProperty("cusName", str(o.getAsJsonObject("address"), "cname"));
            out.addProperty("cusMobile", str(o.getAsJsonObject("address"), "cmobile"));
            out.add("orderInfo", orderInfo(s, o));
            return out;
        });

        // ---------- 订单评价 ----------
        s.on("commentOrder", r -> {
            JsonObject o = order(s, r, r.str("bookingNo"));
            if (!"待评价".equals(str(o, "status"))) throw new Server.Fail("订单不是待评价状态");
            int score = Integer.parseInt(r.str("score"));
            if (score < 1 || score > 5) throw new Server.Fail("请给商品评分");
            if (r.str("content") == null || r.str("content").trim().isEmpty()) throw new Server.Fail("请输入评论内容");
            String commentId = Integer.toString(s.nextId("goodsComment"));
            for (JsonElement g : o.getAsJsonArray("goods")) {
                JsonObject c = new JsonObject();
                c.addProperty("commentId", commentId);
                c.addProperty("memId", str(o, "memId"));
                c.addProperty("goodsId", str(g.getAsJsonObject(), "goodsId"));
                c.addProperty("bookingNo", str(o, "bookingNo"));
                c.addProperty("score", score);
                c.addProperty("content", r.str("content"));
                c.add("images", new JsonArray());
                c.addProperty("createTime", now());
                s.list("goodsComments").add(c);
            }
            o.addProperty("status", "已完成");
            return new Server.Msg(commentId, null);
        });
        s.on("uploadCommentImg", r -> {
            String memId = str(r.me(), "memId");
            List<JsonObject> comments = new ArrayList<>();
            for (JsonElement e : s.list("goodsComments")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "commentId").equals(r.str("commentId")) && memId.equals(str(c, "memId"))) comments.add(c);
            }
            if (comments.isEmpty()) throw new Server.Fail("评论不存在");
            for (Req.Part p : r.files) {
                String url = s.saveFile(p.data);
                for (JsonObject c : comments) c.getAsJsonArray("images").add(url);
            }
            return null;
        });

        // ---------- 收货地址（每次修改都返回完整列表） ----------
        s.on("getAddressList", r -> addressList(s, r.me()));
        s.on("addAddress", r -> {
            JsonObject me = r.me();
            JsonObject a = new JsonObject();
            a.addProperty("seq", Integer.toString(s.nextId("address")));
            a.addProperty("memId", str(me, "memId"));
            a.addProperty("dflag", mine(s, "addresses", me).isEmpty() ? "1" : "0");
            s.list("addresses").add(fillAddress(a, r));
            return addressList(s, me);
        });
        s.on("updateAddress", r -> {
            fillAddress(address(s, r), r);
            return addressList(s, r.me());
        });
        s.on("updateDefaultAddress", r -> {
            JsonObject a = address(s, r);
            for (JsonObject other : mine(s, "addresses", r.me())) other.addProperty("dflag", other == a ? "1" : "0");
            return addressList(s, r.me());
        });
        s.on("deleteList", r -> {
            s.list("addresses").remove(address(s, r));
            return addressList(s, r.me());
        });
        s.on("getRegionList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("regions")) if (r.str("parentId").equals(str(e.getAsJsonObject(), "parent_id"))) out.add(e);
            return out;
        });
    }

    /**
     * Pays an unpaid order (the payment service's notice; zero-total orders at commit): orders with
     * physical goods wait for delivery, the others for a review; the courses of a non-gift order become owned.
     */
    public static void pay(Server s, String paymentSn) {
        JsonObject o = s.find("orders", "paymentSn", paymentSn);
        if (o == null || !"待付款".equals(str(o, "status"))) throw new Server.Fail("订单不是待付款状态");
        boolean physical = false;
        for (JsonElement e : o.getAsJsonArray("goods")) {
            JsonObject g = goods(s, str(e.getAsJsonObject(), "goodsId"));
            physical |= "0".equals(goodsFlag(g));
            if (o.has("giftPrimeId")) continue;
            own(s, o, g);
            if (g.has("groupGoods")) for (JsonElement id : g.getAsJsonArray("groupGoods")) own(s, o, goods(s, id.getAsString()));
        }
        o.addProperty("status", physical ? "待发货" : "待评价");
    }

    private static void own(Server s, JsonObject order, JsonObject g) {
        if ("0".equals(goodsFlag(g))) return;
        Calendar expire = Calendar.getInstance();
        expire.add(Calendar.YEAR, 1);
        JsonObject owned = new JsonObject();
        owned.addProperty("memId", str(order, "memId"));
        owned.addProperty("goodsId", str(g, "goodsId"));
        owned.addProperty("courseId", str(g, "courseId"));
        owned.addProperty("bookingId", str(order, "bookingNo"));
        owned.addProperty("bookingNo", str(order, "bookingNo"));
        owned.addProperty("createTime", now());
        owned.addProperty("expireDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expire.getTime()));
        s.list("owned").add(owned);
    }

    private static Object addToCart(Server s, JsonObject me, String goodsId, int amt) {
        goods(s, goodsId);
        for (JsonObject line : mine(s, "cart", me))
            if (goodsId.equals(str(line, "goodsId"))) {
                line.addProperty("amt", Integer.toString(Integer.parseInt(str(line, "amt")) + amt));
                return null;
            }
        JsonObject line = new JsonObject();
        line.addProperty("seq", Integer.toString(s.nextId("cart")));
        line.addProperty("memId", str(me, "memId"));
        line.addProperty("goodsId", goodsId);
        line.addProperty("amt", Integer.toString(amt));
        s.list("cart").add(line);
        return null;
    }

    /** A pre-order (lines of cart seq | "0", goodsId, amount); type 0 buy now, 1 from the cart, 2 as a gift. */
    private static JsonObject preOrder(Server s, JsonObject me, String type, List<String[]> lines) {
        JsonObject pre = new JsonObject();
        pre.addProperty("batchNo", "PB" + s.nextId("batch"));
        pre.addProperty("memId", str(me, "memId"));
        pre.addProperty("type", type);
        JsonArray preLines = new JsonArray();
        JsonArray goodsInfo = new JsonArray();
        for (String[] l : lines) {
            JsonObject g = goods(s, l[1]);
            if (!onSale(g)) throw new Server.Fail("该" + str(g, "goodsName") + "商品已下架");
            JsonObject line = new JsonObject();
            line.addProperty("seq", l[0]);
            line.addProperty("goodsId", l[1]);
            line.addProperty("amt", l[2]);
            preLines.add(line);
            JsonObject info = new JsonObject();
            info.addProperty("goodsId", l[1]);
            info.addProperty("goodsFlag", goodsFlag(g));
            info.add("groupGoods", groupGoods(s, g));
            info.addProperty("goodsName", str(g, "goodsName"));
            info.addProperty("imgUrl", str(g, "imgUrl"));
            info.addProperty("price", str(g, "price"));
            info.addProperty("amt", l[2]);
            goodsInfo.add(info);
        }
        pre.add("lines", preLines);
        s.list("preOrders").add(pre);

        JsonObject out = new JsonObject();
        out.addProperty("batchNo", str(pre, "batchNo"));
        out.addProperty("grandTtl", fmt(goodsTotal(s, pre).add(postage(s, pre))));
        out.addProperty("bindMobile", str(me, "mobile"));
        out.add("goodsInfo", goodsInfo);
        out.add("addrBook", addressList(s, me));
        JsonArray coupons = new JsonArray();
        for (JsonObject uc : mine(s, "userCoupons", me)) {
            JsonObject c = s.find("coupons", "uuid", str(uc, "couponId"));
            // 下单可用：未使用、未过期的满减券
            if (c == null || !"0".equals(str(uc, "state")) || !"1".equals(str(c, "cardType")) || expired(c)) continue;
            JsonObject info = new JsonObject();
            info.addProperty("seq", str(uc, "seq"));
            info.addProperty("couponAmt", str(c, "keyvalue"));
            info.addProperty("couConAmt", c.has("minOrderamount") && !c.get("minOrderamount").isJsonNull() ? str(c, "minOrderamount") : "0.00");
            info.addProperty("dateTo", new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.get("validEndtime").getAsLong())));
            coupons.add(info);
        }
        out.add("couponInfo", coupons);
        JsonArray seq = new JsonArray();
        JsonObject one = new JsonObject();
        one.addProperty("seq", "1");
        seq.add(one);
        out.add("logisInfo", seq);
        out.add("packInfo", seq);
        return out;
    }

    private static Object commitOrder(Server s, Req r) {
        JsonObject me = r.me();
        JsonObject pre = s.find("preOrders", "batchNo", r.str("batchNo"));
        if (pre == null || !str(me, "memId").equals(str(pre, "memId"))) throw new Server.Fail("订单已失效，请重新下单");
        BigDecimal goodsTotal = goodsTotal(s, pre);
        String bookingNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + s.nextId("order");

        // 优惠券：订单金额（含运费）满足门槛才可使用
        BigDecimal couponAmt = BigDecimal.ZERO;
        JsonArray couponSeqs = new JsonArray();
        List<JsonObject> used = new ArrayList<>();
        for (JsonElement e : r.json().getAsJsonArray("coupons")) {
            JsonObject uc = s.find("userCoupons", "seq", str(e.getAsJsonObject(), "seq"));
            if (uc == null || !str(me, "memId").equals(str(uc, "memId")) || !"0".equals(str(uc, "state"))) throw new Server.Fail("优惠券不可用");
            JsonObject c = s.find("coupons", "uuid", str(uc, "couponId"));
            if (c.has("minOrderamount") && !c.get("minOrderamount").isJsonNull() && goodsTotal.add(postage(s, pre)).compareTo(money(c, "minOrderamount")) < 0)
                throw new Server.Fail("订单金额未满足优惠券使用条件");
            couponAmt = couponAmt.add(money(c, "keyvalue"));
            couponSeqs.add(str(uc, "seq"));
            used.add(uc);
        }
        JsonObject voucher = voucher(s, r.str("voucherNum"), goodsTotal);
        BigDecimal voucherAmt = voucher == null ? BigDecimal.ZERO : money(voucher, "amount");
        BigDecimal total = goodsTotal.add(postage(s, pre)).subtract(couponAmt).subtract(voucherAmt).max(BigDecimal.ZERO);

        JsonObject o = new JsonObject();
        o.addProperty("bookingNo", bookingNo);
        o.addProperty("memId", str(me, "memId"));
        o.addProperty("status", "待付款");
        JsonArray goods = new JsonArray();
        for (JsonElement e : pre.getAsJsonArray("lines")) {
            JsonObject g = goods(s, str(e.getAsJsonObject(), "goodsId"));
            JsonObject line = new JsonObject();
            for (String k : new String[]{"goodsId", "goodsName", "imgUrl", "price"}) line.addProperty(k, str(g, k));
            line.addProperty("amt", str(e.getAsJsonObject(), "amt"));
            goods.add(line);
            // 购物车结算：买下的商品移出购物车
            if ("1".equals(str(pre, "type"))) s.list("cart").remove(s.find("cart", "seq", str(e.getAsJsonObject(), "seq")));
        }
        o.add("goods", goods);
        o.addProperty("total", fmt(total));
        o.addProperty("postage", fmt(postage(s, pre)));
        o.addProperty("couponAmt", fmt(couponAmt));
        o.addProperty("voucherAmt", fmt(voucherAmt));
        o.add("coupons", couponSeqs);
        o.addProperty("voucherNum", voucher == null ? "" : str(voucher, "code"));
        JsonObject address = new JsonObject();
        for (String k : new String[]{"cname", "cmobile", "province", "city", "district", "daddr"}) address.addProperty(k, r.str(k));
        o.add("address", address);
        JsonObject invoice = new JsonObject();
        for (String k : new String[]{"invFlag", "invSeq", "invTitleType", "invCusName", "invRegNo", "invContent"}) invoice.addProperty(k, r.str(k));
        o.add("invoice", invoice);
        o.addProperty("createTime", now());
        o.addProperty("paymentSn", "P" + bookingNo);
        if ("2".equals(str(pre, "type"))) {
            // 赠送：生成礼物记录，领取由赠送页分享
            JsonObject line = pre.getAsJsonArray("lines").get(0).getAsJsonObject();
            JsonObject gift = new JsonObject();
            gift.addProperty("giftPrimeId", "G" + s.nextId("gift"));
            gift.addProperty("memId", str(me, "memId"));
            gift.addProperty("goodsId", str(line, "goodsId"));
            gift.addProperty("giftNum", Integer.parseInt(str(line, "amt")));
            gift.addProperty("residueNum", Integer.parseInt(str(line, "amt")));
            gift.add("picks", new JsonArray());
            gift.addProperty("words", "");
            gift.addProperty("createTime", now());
            s.list("gifts").add(gift);
            o.addProperty("giftPrimeId", str(gift, "giftPrimeId"));
        }
        for (JsonObject uc : used) uc.addProperty("state", "1");
        if (voucher != null) voucher.addProperty("state", "1");
        s.list("orders").add(o);
        s.list("preOrders").remove(pre);
        if (total.signum() == 0) pay(s, str(o, "paymentSn"));

        JsonObject out = new JsonObject();
        out.addProperty("paymentSn", str(o, "paymentSn"));
        out.addProperty("grandTtl", fmt(total));
        out.addProperty("giftPrimeId", str(o, "giftPrimeId"));
        return out;
    }

    /** A voucher with this code that is unused and whose threshold the goods total reaches, or null. */
    private static JsonObject voucher(Server s, String code, BigDecimal goodsTotal) {
        JsonObject v = code == null ? null : s.find("vouchers", "code", code);
        if (v == null || !"0".equals(str(v, "state")) || goodsTotal.compareTo(money(v, "minAmount")) < 0) return null;
        return v;
    }

    /** DataOrder: one row of getOrderList. */
    private static JsonObject dataOrder(Server s, JsonObject o) {
        JsonObject out = new JsonObject();
        int count = 0;
        for (JsonElement g : o.getAsJsonArray("goods")) count += Integer.parseInt(str(g.getAsJsonObject(), "amt"));
        out.addProperty("bookingNo", str(o, "bookingNo"));
        out.addProperty("bookingStatus", str(o, "status"));
        out.addProperty("bookingAmount", Integer.toString(count));
        out.addProperty("grandTtl", str(o, "total"));
        out.addProperty("paymentSn", str(o, "paymentSn"));
        out.addProperty("tradeDate", str(o, "createTime"));
        out.add("orderInfo", orderInfo(s, o));
        return out;
    }

    /** DataOrderDetails: getOrderDetails by bookingNo. */
    private static JsonObject orderDetails(Server s, JsonObject o) {
        JsonObject a = o.getAsJsonObject("address"), inv = o.getAsJsonObject("invoice");
        JsonObject out = new JsonObject();
        out.addProperty("bookingStatus", str(o, "status"));
        out.addProperty("statusCode", Integer.toString(STATUS.indexOf(str(o, "status"))));
        out.addProperty("cname", str(a, "cname"));
        out.addProperty("cmobile", str(a, "cmobile"));
        JsonObject area = new JsonObject();
        area.addProperty("pv", str(a, "province"));
        area.addProperty("ct", str(a, "city"));
        area.addProperty("dt", str(a, "district"));
        area.addProperty("da", str(a, "daddr"));
        out.add("receiveJson", area);
        out.addProperty("couponAmt", "-" + str(o, "couponAmt"));
        out.addProperty("insteadAmt", "-" + str(o, "voucherAmt"));
        out.addProperty("grandTtl", str(o, "total"));
        out.addProperty("paymentSn", str(o, "paymentSn"));
        out.addProperty("postFee", str(o, "postage"));
        out.addProperty("tradeDate", str(o, "createTime"));
        out.addProperty("invFlag", Integer.parseInt(str(inv, "invFlag")));
        out.addProperty("invSeq", Integer.parseInt(str(inv, "invSeq")));
        out.addProperty("invTitleType", Integer.parseInt(str(inv, "invTitleType")));
        out.addProperty("invContent", str(inv, "invContent"));
        out.addProperty("invRegNo", str(inv, "invRegNo"));
        out.add("orderInfo", orderInfo(s, o));
        return out;
    }

    /** OrderDetailData: the newer order list and detail (orderStatus 1 unpaid, 5 cancelled, 6 paid). */
    private static JsonObject orderDetailData(Server s, JsonObject o) {
        JsonObject out = new JsonObject();
        String st = str(o, "status");
        out.addProperty("orderNo", str(o, "bookingNo"));
        out.addProperty("payNo", str(o, "paymentSn"));
        out.addProperty("payAmount", str(o, "total"));
        out.addProperty("orderStatus", st.equals("待付款") ? "1" : st.equals("已取消") ? "5" : "6");
        out.addProperty("createTime", str(o, "createTime"));
        out.addProperty("coupons", str(o, "couponAmt"));
        out.addProperty("vouchers", str(o, "voucherAmt"));
        JsonArray list = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goods")) {
            JsonObject g = goods(s, str(e.getAsJsonObject(), "goodsId"));
            JsonObject v = new JsonObject();
            v.addProperty("goodsId", str(g, "goodsId"));
            v.addProperty("goodsName", str(g, "goodsName"));
            v.addProperty("goodsFlag", goodsFlag(g));
            v.addProperty("squareUrl", str(g, "imgUrl"));
            v.addProperty("bannerUrl", str(g, "imgUrl"));
            v.addProperty("discountedPrice", str(e.getAsJsonObject(), "price"));
            v.addProperty("activeStatus", onSale(g) ? "1" : "0");
            JsonObject wrap = new JsonObject();
            wrap.add("goods", v);
            list.add(wrap);
        }
        out.add("goodsJsonList", list);
        return out;
    }

    /** OrderInfo rows: the goods of an order; a course carries its content (type 2), a book none. */
    private static JsonArray orderInfo(Server s, JsonObject o) {
        JsonArray out = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goods")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = goods(s, str(line, "goodsId"));
            JsonObject info = new JsonObject();
            info.addProperty("goodsId", str(g, "goodsId"));
            info.addProperty("goodsName", str(g, "goodsName"));
            info.addProperty("activeStatus", onSale(g) ? "Y" : "N");
            info.addProperty("groupFlag", g.has("groupGoods") ? "Y" : "N");
            info.addProperty("amt", str(line, "amt"));
            info.addProperty("goodsAmt", str(line, "price"));
            info.addProperty("yearAmt", "");
            info.addProperty("giftPrimeId", str(o, "giftPrimeId"));
            JsonArray imgs = new JsonArray();
            imgs.add(imgUrl(str(g, "imgUrl")));
            info.add("imgUrl", imgs);
            info.add("groupGoods", groupGoods(s, g));
            if (!"0".equals(goodsFlag(g))) {
                JsonObject content = new JsonObject();
                content.addProperty("id", str(g, "goodsId"));
                content.addProperty("name", str(g, "goodsName"));
                content.addProperty("price", str(g, "price"));
                content.addProperty("type", "2");
                JsonArray contents = new JsonArray();
                contents.add(content);
                info.add("goodsContent", contents);
            }
            out.add(info);
        }
        return out;
    }

    /** GroupGoods of a package (null for single goods): type "0" is physical. */
    private static JsonArray groupGoods(Server s, JsonObject g) {
        if (!g.has("groupGoods")) return null;
        JsonArray out = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("groupGoods")) {
            JsonObject child = goods(s, id.getAsString());
            JsonObject c = new JsonObject();
            c.addProperty("id", str(child, "goodsId"));
            c.addProperty("name", str(child, "goodsName"));
            c.addProperty("price", str(child, "price"));
            c.addProperty("type", goodsFlag(child));
            out.add(c);
        }
        return out;
    }

    private static JsonArray addressList(Server s, JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonObject a : mine(s, "addresses", me)) if ("1".equals(str(a, "dflag"))) out.add(a);
        for (JsonObject a : mine(s, "addresses", me)) if (!"1".equals(str(a, "dflag"))) out.add(a);
        return out;
    }

    private static JsonObject address(Server s, Req r) {
        JsonObject a = s.find("addresses", "seq", r.str("seq"));
        if (a == null || !str(r.me(), "memId").equals(str(a, "memId"))) throw new Server.Fail("地址不存在");
        return a;
    }

    private static JsonObject fillAddress(JsonObject a, Req r) {
        for (String k : new String[]{"cname", "cmobile", "province", "city", "district", "daddr", "addressId"}) a.addProperty(k, r.str(k));
        return a;
    }

    private static JsonObject order(Server s, Req r, String bookingNo) {
        JsonObject o = s.find("orders", "bookingNo", bookingNo);
        if (o == null || !str(r.me(), "memId").equals(str(o, "memId"))) throw new Server.Fail("订单不存在");
        return o;
    }

    /** My orders, newest first. */
    private static List<JsonObject> orders(Server s, JsonObject me) {
        List<JsonObject> out = mine(s, "orders", me);
        java.util.Collections.reverse(out);
        return out;
    }

    private static JsonObject goods(Server s, String goodsId) {
        JsonObject g = s.find("goods", "goodsId", goodsId);
        if (g == null) throw new Server.Fail("商品不存在");
        return g;
    }

    /** goodsFlag as the app reads it: "0" a physical book, "1" a course. */
    private static String goodsFlag(JsonObject g) {
        return "2".equals(str(g, "goodsType")) ? "0" : "1";
    }

    private static boolean onSale(JsonObject g) {
        return !"N".equals(str(g, "activeStatus"));
    }

    private static boolean expired(JsonObject coupon) {
        return coupon.has("validEndtime") && coupon.get("validEndtime").getAsLong() < System.currentTimeMillis();
    }

    private static BigDecimal goodsTotal(Server s, JsonObject pre) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : pre.getAsJsonArray("lines"))
            total = total.add(money(goods(s, str(e.getAsJsonObject(), "goodsId")), "price").multiply(new BigDecimal(str(e.getAsJsonObject(), "amt"))));
        return total;
    }

    /** Postage when the pre-order holds physical goods (a book, or a package with one). */
    private static BigDecimal postage(Server s, JsonObject pre) {
        for (JsonElement e : pre.getAsJsonArray("lines")) {
            JsonObject g = goods(s, str(e.getAsJsonObject(), "goodsId"));
            JsonArray group = groupGoods(s, g);
            if ("0".equals(goodsFlag(g)) || group != null && group.toString().contains("\"type\":\"0\"")) return new BigDecimal(s.db.get("postage").getAsString());
        }
        return BigDecimal.ZERO;
    }

    private static JsonObject imgUrl(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return o;
    }

    private static BigDecimal money(JsonObject o, String key) {
        return new BigDecimal(str(o, key));
    }

    private static String fmt(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }
}
