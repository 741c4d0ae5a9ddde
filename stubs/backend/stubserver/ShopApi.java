// Part of the backend replacement: a stand-in for the app's lp-app server, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Banners, categories, goods and their anti-counterfeit codes, cart, orders, points and payment requests. */
final class ShopApi {

    private ShopApi() {
    }

    static void register(Map<String, StubServer.Handler> routes, final Store s) {
        // ------------------------------------------------------------ banners, categories
        routes.put("product/getBaoPinIndexPicture", r -> banners(s, "0"));
        routes.put("product/getBaoPinIndexPictureNotLogin", r -> banners(s, "0"));
        routes.put("product/getIndexPicture", r -> banners(s, "2"));
        routes.put("goodsCategory/getHotCategory", r -> categories(s, "0"));
        routes.put("goodsCategory/getGoodsCategory", r -> categories(s, "2"));

        // ------------------------------------------------------------ goods, anti-counterfeit codes
        StubServer.Handler goodsList = r -> {
            String type = r.str("type");
            String category = r.str("category");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject p : s.products.values()) {
                if ("1".equals(p.getString("onSale")) && type.equals(p.getString("type"))
                        && (category.isEmpty() || category.equals(Store.str(p, "category")))) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", p.getString("id"));
                    o.put("productName", p.getString("productName"));
                    o.put("price", Store.money(Store.dec(p, "price")));
                    o.put("image", s.abs(p.getString("image")));
                    items.add(o);
                }
            }
            return Store.page(items, r);
        };
        routes.put("goods/goodsList", r -> {
            r.me();
            return goodsList.handle(r);
        });
        routes.put("goods/goodsListNotLogin", goodsList);
        routes.put("goods/goodsDetail", r -> {
            JSONObject p = s.products.get(r.str("id"));
            if (p == null) {
                throw new ApiError("3", "商品已删除");
            }
            JSONObject o = new JSONObject(true);
            o.put("id", p.getString("id"));
            o.put("productName", p.getString("productName"));
            o.put("price", Store.money(Store.dec(p, "price")));
            o.put("image", s.abs(p.getString("image")));
            o.put("brief", Store.str(p, "brief"));
            o.put("expressCost", Store.money(Store.dec(p, "expressCost")));
            o.put("bannerPicList", pictures(s, p.getJSONArray("bannerPics"), p.getString("image")));
            o.put("briefPicList", pictures(s, p.getJSONArray("briefPics"), null));
            return o;
        });

        routes.put("security/checkCode", r -> {
            r.me();
            JSONObject c = s.securityCodes.get(r.need("code", "防伪码"));
            if (c == null) {
                throw ApiError.of("该防伪码不存在，请谨慎购买");
            }
            c.put("checks", c.getIntValue("checks") + 1);
            JSONObject out = new JSONObject(true);
            out.put("productName", s.products.get(c.getString("productId")).getString("productName"));
            out.put("checks", c.getIntValue("checks"));
            return out;
        });

        // ------------------------------------------------------------ cart
        routes.put("orders/addCart", r -> {
            String me = r.me().getString("id");
            JSONObject p = product(s, r.str("goodsId"), "3", "2", null);
            int count = r.integer("goodsCount", 1);
            if (count < 1) {
                throw ApiError.of("数量错误");
            }
            List<JSONObject> cart = cart(s, me);
            JSONObject line = null;
            for (JSONObject l : cart) {
                if (l.getString("productId").equals(p.getString("id"))) {
                    line = l;
                }
            }
            if (line == null) {
                line = new JSONObject(true);
                line.put("id", s.nextId());
                line.put("productId", p.getString("id"));
                line.put("amount", 0);
                cart.add(line);
            }
            line.put("amount", line.getIntValue("amount") + count);
            JSONObject out = new JSONObject(true);
            out.put("goodsNum", String.valueOf(cartCount(s, me)));
            return out;
        });
        routes.put("orders/getCartCount", r -> String.valueOf(cartCount(s, r.me().getString("id"))));
        routes.put("orders/changeCart", r -> {
            List<JSONObject> cart = cart(s, r.me().getString("id"));
            String[] ids = split(r.str("goodsIds"));
            String[] counts = split(r.str("goodsCounts"));
            if (ids.length != counts.length) {
                throw ApiError.of("参数错误");
            }
            // Every line is checked before any amount is written, so a refused save changes nothing.
            List<JSONObject> kept = new ArrayList<>();
            int[] amounts = new int[ids.length];
            for (int i = 0; i < ids.length; i++) {
                kept.add(cartLine(cart, ids[i]));
                amounts[i] = parseCount(counts[i]);
            }
            for (int i = 0; i < ids.length; i++) {
                kept.get(i).put("amount", amounts[i]);
            }
            cart.retainAll(kept);
            return new JSONObject();
        });

        // ------------------------------------------------------------ orders
        routes.put("orders/getOrderList", r -> {
            String me = r.me().getString("id");
            String status = r.str("orderStatus");
            JSONArray out = new JSONArray();
            if ("0".equals(status)) {
                out.add(renderCart(s, me));
                return out;
            }
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject o : s.orders.values()) {
                if (me.equals(o.getString("userId")) && (status.isEmpty() || status.equals(o.getString("orderStatus")))) {
                    items.add(0, renderOrder(s, o));
                }
            }
            return Store.page(items, r);
        });
        routes.put("orders/singleOrder", r -> {
            JSONObject me = r.me();
            JSONObject p = product(s, r.str("goodsId"), "3", "2", null);
            String keyId = r.str("keyId");
            if (!keyId.isEmpty()) {
                JSONObject k = s.keys.get(keyId);
                if (k == null || !me.getString("id").equals(k.getString("userId"))) {
                    throw ApiError.of("钥匙不存在");
                }
            }
            JSONArray lines = new JSONArray();
            lines.add(orderLine(s, p, parseCount(r.str("goodsCount"))));
            return createOrder(s, r, me, lines).getString("id");
        });
        routes.put("orders/cartOrder", r -> {
            JSONObject me = r.me();
            List<JSONObject> cart = cart(s, me.getString("id"));
            String[] ids = split(r.str("goodsIds"));
            String[] counts = split(r.str("goodsCounts"));
            if (ids.length == 0 || ids.length != counts.length) {
                throw ApiError.of("请选择商品");
            }
            JSONArray lines = new JSONArray();
            List<JSONObject> used = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                JSONObject line = cartLine(cart, ids[i]);
                JSONObject failure = new JSONObject(true);
                failure.put("goodsId", line.getString("productId"));
                JSONObject p = product(s, line.getString("productId"), "3", "2", failure);
                lines.add(orderLine(s, p, parseCount(counts[i])));
                used.add(line);
            }
            JSONObject order = createOrder(s, r, me, lines);
            cart.removeAll(used);
            return order.getString("id");
        });
        routes.put("orders/changeOrder", r -> {
            JSONObject o = ownOrder(s, r);
            String status = o.getString("orderStatus");
            boolean unpaid = "1".equals(status) || ("2".equals(status) && !"1".equals(o.getString("payStatus")));
            String code = r.str("code");
            if ("0".equals(code)) {
                if (!unpaid) {
                    throw ApiError.of("订单不能取消");
                }
                o.put("orderStatus", "5");
                JSONObject u = s.users.get(o.getString("userId"));
                u.put("points", u.getIntValue("points") + o.getIntValue("points"));
            } else if ("1".equals(code) || "3".equals(code)) {
                if ("3".equals(code) && Store.dec(o, "actualPayment").signum() != 0) {
                    throw ApiError.of("雷币不足以支付该订单");
                }
                if (unpaid) {
                    o.put("orderStatus", "2");
                    o.put("payStatus", "1");
                    o.put("payTime", Store.now());
                } else if (!"2".equals(status)) {
                    throw ApiError.of("订单状态已改变");
                }
            } else if ("2".equals(code)) {
                if (!"3".equals(status)) {
                    throw ApiError.of("订单尚未发货");
                }
                o.put("orderStatus", "4");
            } else {
                throw ApiError.of("参数错误");
            }
            return renderOrder(s, o);
        });
        routes.put("orders/orderDetail", r -> renderOrder(s, ownOrder(s, r)));
        routes.put("orders/refund", r -> {
            String me = r.me().getString("id");
            String lineId = r.str("id");
            for (JSONObject o : s.orders.values()) {
                JSONArray lines = o.getJSONArray("lines");
                for (int i = 0; i < lines.size(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    if (line.getString("id").equals(lineId) && me.equals(o.getString("userId"))) {
                        String status = o.getString("orderStatus");
                        boolean paid = ("2".equals(status) && "1".equals(o.getString("payStatus"))) || "3".equals(status);
                        if (!paid || !"1".equals(line.getString("status"))) {
                            throw ApiError.of("该商品不能退款");
                        }
                        line.put("status", "0");
                        return new JSONObject();
                    }
                }
            }
            throw ApiError.of("订单不存在");
        });

        // ------------------------------------------------------------ points
        routes.put("points/getTotalPoints", r -> String.valueOf(r.me().getIntValue("points")));
        routes.put("points/getTotalPiecewage", r -> Store.money(Store.dec(r.me(), "piecewage")));
        routes.put("points/pointsToMoney", r -> {
            JSONObject u = r.me();
            int points = r.integer("points", 0);
            if (points <= 0) {
                throw ApiError.of("提现雷币必须大于0");
            }
            if (Store.str(u, "accountType").isEmpty() || Store.str(u, "accountId").isEmpty()) {
                throw ApiError.of("请先绑定提现账户");
            }
            BigDecimal money;
            if ("3".equals(u.getString("identity"))) {
                // A commission user withdraws commission (yuan) rather than points.
                BigDecimal total = Store.dec(u, "piecewage");
                money = BigDecimal.valueOf(points);
                if (money.compareTo(total) > 0) {
                    throw ApiError.of("提现金额不能大于提成总额");
                }
                u.put("piecewage", Store.money(total.subtract(money)));
            } else {
                if (points > u.getIntValue("points")) {
                    throw ApiError.of("提现雷币额不能大于您的总雷币额");
                }
                u.put("points", u.getIntValue("points") - points);
                money = BigDecimal.valueOf(points).multiply(Store.dec(u, "pointsTX"));
            }
            JSONObject w = new JSONObject(true);
            w.put("id", s.nextId());
            w.put("userId", u.getString("id"));
            w.put("points", points);
            w.put("money", Store.money(money));
            w.put("accountType", u.getString("accountType"));
            w.put("accountId", u.getString("accountId"));
            w.put("time", Store.now());
            s.withdrawals.add(w);
            return new JSONObject();
        });

        // ------------------------------------------------------------ payment requests
        routes.put("aliPay/aliPayRequest", r -> {
            JSONObject pay = payment(s, r, "1");
            // The string uses the parameter names of Alipay's alipay.trade.app.pay request, but
            // its sign is the fixed "stub". It also puts out_trade_no and total_amount at top
            // level, where Alipay expects them inside biz_content, and it has no timestamp,
            // version or sign_type. Alipay's SDK checks a real order string against the merchant's
            // signature, so it would refuse this one.
            return "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + pay.getString("orderNumber")
                    + "&total_amount=" + pay.getString("total") + "&sign=stub";
        });
        routes.put("wxPay/wxPayRequest", r -> {
            JSONObject pay = payment(s, r, "2");
            JSONObject o = new JSONObject(true);
            // Here partnerid and sign are fixed, and prepayid is built from a local id. WeChat Pay
            // issues the prepay id from its unified order call and checks the sign against the
            // merchant key, so the WeChat SDK would not complete a payment with these values.
            o.put("partnerid", "stub");
            o.put("prepayid", "wx" + pay.getString("id"));
            o.put("noncestr", pay.getString("id"));
            o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.put("package", "Sign=WXPay");
            o.put("packageS", "Sign=WXPay");
            o.put("sign", "stub");
            return o;
        });
    }

    private static JSONArray banners(Store s, String type) {
        JSONArray out = new JSONArray();
        for (JSONObject b : s.banners) {
            if (type.equals(b.getString("type"))) {
                JSONObject o = new JSONObject(true);
                o.put("picDic", s.abs(b.getString("picDic")));
                out.add(o);
            }
        }
        return out;
    }

    private static JSONArray categories(Store s, String type) {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.categories) {
            if (type.equals(c.getString("type"))) {
                JSONObject o = new JSONObject(true);
                o.put("id", c.getString("id"));
                o.put("name", c.getString("name"));
                out.add(o);
            }
        }
        return out;
    }

    private static JSONArray pictures(Store s, JSONArray paths, String fallback) {
        JSONArray out = new JSONArray();
        if (paths == null || paths.isEmpty()) {
            paths = new JSONArray();
            if (fallback != null) {
                paths.add(fallback);
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            JSONObject o = new JSONObject(true);
            o.put("picDic", s.abs(paths.getString(i)));
            out.add(o);
        }
        return out;
    }

    /** An on-sale product, or the error: deletedCode when unknown, offCode when off sale. */
    private static JSONObject product(Store s, String id, String deletedCode, String offCode, JSONObject failure) {
        JSONObject p = s.products.get(id);
        if (p == null || !"1".equals(p.getString("onSale"))) {
            Object datas = p == null ? "商品已删除" : p.getString("productName") + "已下架";
            if (failure != null) {
                failure.put("goodsName", p == null ? "" : p.getString("productName"));
                datas = failure;
            }
            throw new ApiError(p == null ? deletedCode : offCode, datas);
        }
        return p;
    }

    private static List<JSONObject> cart(Store s, String userId) {
        List<JSONObject> cart = s.carts.get(userId);
        if (cart == null) {
            cart = new ArrayList<>();
            s.carts.put(userId, cart);
        }
        return cart;
    }

    private static JSONObject cartLine(List<JSONObject> cart, String id) {
        for (JSONObject l : cart) {
            if (l.getString("id").equals(id)) {
                return l;
            }
        }
        throw ApiError.of("购物车中没有该商品");
    }

    static int cartCount(Store s, String userId) {
        int n = 0;
        for (JSONObject l : cart(s, userId)) {
            n += l.getIntValue("amount");
        }
        return n;
    }

    private static String[] split(String v) {
        return v.isEmpty() ? new String[0] : v.split(";");
    }

    private static int parseCount(String v) {
        try {
            int n = Integer.parseInt(v.trim());
            if (n >= 1) {
                return n;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw ApiError.of("数量错误");
    }

    /** The cart as one ShoppingCartModel (orderStatus "0"), lines with current product data. */
    private static JSONObject renderCart(Store s, String userId) {
        JSONArray lines = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal express = BigDecimal.ZERO;
        for (JSONObject l : cart(s, userId)) {
            JSONObject p = s.products.get(l.getString("productId"));
            JSONObject o = orderLine(s, p, l.getIntValue("amount"));
            o.put("id", l.getString("id"));
            o.put("image", s.abs(o.getString("image")));
            lines.add(o);
            total = total.add(Store.dec(p, "price").multiply(BigDecimal.valueOf(l.getIntValue("amount"))));
            express = express.max(Store.dec(p, "expressCost"));
        }
        JSONObject c = new JSONObject(true);
        c.put("id", "cart" + userId);
        c.put("orderStatus", "0");
        c.put("orderCode", "");
        c.put("actualPayment", Store.money(total));
        c.put("expressCost", Store.money(express));
        c.put("orderGoodsList", lines);
        return c;
    }

    private static JSONObject orderLine(Store s, JSONObject p, int amount) {
        JSONObject o = new JSONObject(true);
        o.put("id", s.nextId());
        o.put("productId", p.getString("id"));
        o.put("productName", p.getString("productName"));
        o.put("price", Store.money(Store.dec(p, "price")));
        o.put("amount", String.valueOf(amount));
        o.put("expressCost", Store.money(Store.dec(p, "expressCost")));
        o.put("image", p.getString("image"));
        o.put("status", "1");
        return o;
    }

    /** Prices the lines, spends the points and stores an unpaid order. */
    private static JSONObject createOrder(Store s, Req r, JSONObject me, JSONArray lines) {
        BigDecimal goods = BigDecimal.ZERO;
        BigDecimal express = BigDecimal.ZERO;
        for (int i = 0; i < lines.size(); i++) {
            JSONObject l = lines.getJSONObject(i);
            goods = goods.add(Store.dec(l, "price").multiply(new BigDecimal(l.getString("amount"))));
            express = express.max(Store.dec(l, "expressCost"));
        }
        BigDecimal total = goods.add(express);
        int points = r.integer("points", 0);
        BigDecimal deduction = BigDecimal.valueOf(points).multiply(Store.dec(me, "pointsGW"));
        if (points < 0 || points > me.getIntValue("points") || deduction.compareTo(total) > 0) {
            throw ApiError.of("大于雷币总额或者超过了商品应付金额");
        }
        JSONObject o = new JSONObject(true);
        o.put("id", s.nextId());
        o.put("orderCode", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + o.getString("id"));
        o.put("userId", me.getString("id"));
        o.put("orderStatus", "1");
        o.put("payStatus", "0");
        o.put("consignee", r.need("consignee", "收货人"));
        o.put("consigneePhone", r.need("consigneePhone", "联系电话"));
        o.put("consigneeAddress", r.need("consigneeAddress", "收货地址"));
        o.put("createTime", Store.now());
        o.put("payTime", "");
        o.put("sendTime", "");
        o.put("totalPrice", Store.money(total));
        o.put("actualPayment", Store.money(total.subtract(deduction)));
        o.put("expressCost", Store.money(express));
        o.put("expressConpany", "");
        o.put("expressNumber", "");
        o.put("points", points);
        o.put("remarks", r.str("remarks"));
        o.put("keyId", r.str("keyId"));
        o.put("lines", lines);
        me.put("points", me.getIntValue("points") - points);
        s.orders.put(o.getString("id"), o);
        return o;
    }

    private static JSONObject ownOrder(Store s, Req r) {
        JSONObject o = s.orders.get(r.str("id"));
        if (o == null || !o.getString("userId").equals(r.me().getString("id"))) {
            throw ApiError.of("订单不存在");
        }
        return o;
    }

    /** OrderDetailMode of a stored order (images absolute, every field a string). */
    static JSONObject renderOrder(Store s, JSONObject o) {
        JSONObject out = new JSONObject(true);
        for (String k : new String[]{"id", "orderCode", "orderStatus", "payStatus", "consignee", "consigneePhone",
                "consigneeAddress", "createTime", "payTime", "sendTime", "totalPrice", "actualPayment", "expressCost",
                "expressConpany", "expressNumber", "points", "remarks", "keyId"}) {
            out.put(k, Store.str(o, k));
        }
        JSONArray lines = new JSONArray();
        JSONArray stored = o.getJSONArray("lines");
        for (int i = 0; i < stored.size(); i++) {
            JSONObject l = Store.copy(stored.getJSONObject(i));
            l.put("image", s.abs(l.getString("image")));
            lines.add(l);
        }
        out.put("orderGoodsList", lines);
        return out;
    }

    /** Checks a payment request ("1" Alipay, "2" WeChat) and records it. */
    private static JSONObject payment(Store s, Req r, String payMode) {
        String number = r.need("orderNumber", "订单号");
        BigDecimal total = r.decimal("total");
        BigDecimal due;
        if ("2".equals(r.str("payType"))) {
            JSONObject o = s.orders.get(number);
            if (o == null || !"1".equals(o.getString("orderStatus"))) {
                throw ApiError.of("订单不存在或已支付");
            }
            due = Store.dec(o, "actualPayment");
        } else if ("1".equals(r.str("payType"))) {
            JSONObject q = s.services.get(number);
            if (q == null || !"5".equals(q.getString("status"))) {
                throw ApiError.of("订单不存在或已支付");
            }
            due = Store.dec(q, "cost");
        } else {
            throw ApiError.of("参数错误");
        }
        if (due.compareTo(total) != 0) {
            throw ApiError.of("支付金额不符");
        }
        JSONObject pay = new JSONObject(true);
        pay.put("id", s.nextId());
        pay.put("orderNumber", number);
        pay.put("payType", r.str("payType"));
        pay.put("payMode", payMode);
        pay.put("total", Store.money(total));
        pay.put("time", Store.now());
        s.payments.add(pay);
        return pay;
    }

    /** Back-office status change of a goods order; shipping fills the logistics fields. */
    static void setStatus(Store s, String orderId, String status) {
        JSONObject o = s.orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        o.put("orderStatus", status);
        if ("3".equals(status)) {
            o.put("sendTime", Store.now());
            o.put("expressConpany", "shunfeng");
            o.put("expressNumber", "SF" + orderId + "0001");
        }
    }
}
