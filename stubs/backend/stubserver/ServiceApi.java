// Part of the backend replacement: a stand-in for the app's lp-app server, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Service stations, station applications and quick service (快修) orders and records. */
final class ServiceApi {

    private static final String ACTIVE = "0156";

    private ServiceApi() {
    }

    static void register(Map<String, StubServer.Handler> routes, final Store s) {
        // ------------------------------------------------------------ stations
        StubServer.Handler stationList = r -> {
            String type = r.str("type");
            String repairType = r.str("repairType");
            String lat = r.str("latitude");
            String lng = r.str("longitude");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject st : byDistance(s.stations.values(), lat, lng)) {
                if ("1".equals(st.getString("enabled")) && type.equals(st.getString("type"))
                        && (repairType.isEmpty() || !"1".equals(type) || repairType.equals(st.getString("repairType")))) {
                    items.add(station(s, st, lat, lng));
                }
            }
            return Store.page(items, r);
        };
        routes.put("serviceStation/findServiceStationList", r -> {
            r.me();
            return stationList.handle(r);
        });
        routes.put("serviceStation/findServiceStationListNotLogin", stationList);
        routes.put("serviceStation/saveServiceStationAudit", r -> {
            JSONObject a = new JSONObject(true);
            a.putAll(r.params);
            a.remove("token");
            a.remove("dataProvider");
            a.put("id", s.nextId());
            a.put("userId", r.me().getString("id"));
            a.put("auditStatus", "0");
            a.put("time", Store.now());
            s.applications.add(a);
            return new JSONObject();
        });

        // ------------------------------------------------------------ quick service, buyer side
        routes.put("objQuickService/getServiceInfoListForBuyer", r -> quickShops(s, r, r.me().getString("id")));
        routes.put("objQuickService/getServiceInfoListForNotLogin", r -> quickShops(s, r, null));
        routes.put("objQuickService/add", r -> {
            JSONObject me = r.me();
            JSONObject shop = s.stations.get(r.str("shopId"));
            if (shop == null || !"1".equals(shop.getString("type")) || !"1".equals(shop.getString("quickService"))) {
                throw new ApiError("3", "该修理店暂不提供快修服务");
            }
            if (!"1".equals(shop.getString("enabled"))) {
                throw new ApiError("2", "该修理店暂停接单");
            }
            if (activeOrder(s, me.getString("id"), shop.getString("id")) != null) {
                throw ApiError.of("您已向该修理店报修");
            }
            JSONObject q = new JSONObject(true);
            q.put("id", s.nextId());
            q.put("shopId", shop.getString("id"));
            q.put("userId", me.getString("id"));
            q.put("userLongitude", r.str("userLongitude"));
            q.put("userLatitude", r.str("userLatitude"));
            q.put("status", "0");
            q.put("serviceTime", Store.now());
            q.put("cost", "");
            q.put("stars", "");
            s.services.put(q.getString("id"), q);
            s.push(shop.getString("ownerId"), "quickSeller", "新的快修订单", Store.str(me, "nickname") + "向您发起了快修");
            return new JSONObject();
        });
        routes.put("objQuickService/cancelQuickService", r -> {
            JSONObject q = service(s, r.str("id"));
            JSONObject shop = s.stations.get(q.getString("shopId"));
            String me = r.user.getString("id");
            String status = q.getString("status");
            if ("1".equals(r.str("type"))) {
                checkBuyer(q, me);
                if (!"0".equals(status)) {
                    throw new ApiError("2", "修理店已接单，请拨打电话联系修理店取消");
                }
                q.put("status", "2");
                s.push(shop.getString("ownerId"), "quickSeller", "快修已取消", "车主取消了快修订单");
            } else if ("2".equals(r.str("type"))) {
                checkSeller(s, q, me);
                if (!"0".equals(status) && !"1".equals(status)) {
                    throw ApiError.of("该订单不能取消");
                }
                q.put("status", "2");
                s.push(q.getString("userId"), "quickBuyer", "快修已取消", shop.getString("name") + "取消了您的快修订单");
            } else {
                throw ApiError.of("参数错误");
            }
            return new JSONObject();
        });
        routes.put("objQuickService/payQuickService", r -> {
            JSONObject q = service(s, r.str("id"));
            checkBuyer(q, r.user.getString("id"));
            if (!"5".equals(q.getString("status"))) {
                throw ApiError.of("订单状态已改变");
            }
            if (r.decimal("cost").compareTo(Store.dec(q, "cost")) != 0) {
                throw ApiError.of("支付金额不符");
            }
            q.put("status", "6");
            s.push(shopOwner(s, q), "quickSeller", "快修已支付", "车主已在线支付" + q.getString("cost") + "元");
            return new JSONObject();
        });
        routes.put("objQuickService/getStatus", r -> {
            JSONObject q = service(s, r.str("id"));
            if (!q.getString("userId").equals(r.user.getString("id"))) {
                checkSeller(s, q, r.user.getString("id"));
            }
            JSONObject out = new JSONObject(true);
            out.put("status", q.getString("status"));
            return out;
        });
        routes.put("objQuickService/evaluateQuickService", r -> {
            JSONObject q = service(s, r.str("id"));
            checkBuyer(q, r.user.getString("id"));
            int stars = r.integer("stars", 0);
            if (stars < 1 || stars > 5) {
                throw ApiError.of("评分错误");
            }
            if (!"6".equals(q.getString("status"))) {
                throw ApiError.of("该订单不能评价");
            }
            q.put("status", "4");
            q.put("stars", String.valueOf(stars));
            JSONObject shop = s.stations.get(q.getString("shopId"));
            shop.put("starsNumber", shop.getIntValue("starsNumber") + 1);
            shop.put("totalStars", shop.getIntValue("totalStars") + stars);
            s.push(shop.getString("ownerId"), "quickSeller", "收到评价", "车主给了您" + stars + "星评价");
            return new JSONObject();
        });

        // ------------------------------------------------------------ quick service, shop side
        routes.put("objQuickService/takeQuickService", r -> {
            JSONObject q = service(s, r.str("id"));
            JSONObject shop = s.stations.get(q.getString("shopId"));
            checkSeller(s, q, r.user.getString("id"));
            if (!"1".equals(shop.getString("enabled"))) {
                throw new ApiError("2", "您的修理店已被停用");
            }
            if (!"0".equals(q.getString("status"))) {
                throw ApiError.of("订单已被取消或已接单");
            }
            q.put("status", "1");
            s.push(q.getString("userId"), "quickBuyer", "修理店已接单", shop.getString("name") + "已接单，正在赶来");
            return new JSONObject();
        });
        routes.put("objQuickService/payOnline", r -> {
            JSONObject q = service(s, r.str("id"));
            checkSeller(s, q, r.user.getString("id"));
            BigDecimal cost = r.decimal("cost");
            if (cost.signum() <= 0) {
                throw ApiError.of("请输入正确的金额");
            }
            if (!"1".equals(q.getString("status"))) {
                throw ApiError.of("订单状态已改变");
            }
            q.put("status", "5");
            q.put("cost", Store.money(cost));
            s.push(q.getString("userId"), "quickBuyer", "快修待支付", "请支付快修费用" + q.getString("cost") + "元");
            return new JSONObject();
        });
        routes.put("objQuickService/payOffline", r -> {
            JSONObject q = service(s, r.str("id"));
            checkSeller(s, q, r.user.getString("id"));
            if (!"1".equals(q.getString("status"))) {
                throw ApiError.of("订单状态已改变");
            }
            q.put("status", "3");
            s.push(q.getString("userId"), "quickBuyer", "快修已完成", "快修已完成（线下支付）");
            return new JSONObject();
        });
        routes.put("objQuickService/getServiceInfoListForSeller", r -> {
            JSONObject shop = ownShop(s, r.me().getString("id"));
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject q : s.services.values()) {
                if (q.getString("shopId").equals(shop.getString("id")) && ACTIVE.contains(q.getString("status"))) {
                    JSONObject u = s.users.get(q.getString("userId"));
                    JSONObject o = new JSONObject(true);
                    o.put("id", q.getString("id"));
                    o.put("status", q.getString("status"));
                    o.put("userName", Store.str(u, "nickname"));
                    o.put("userPhone", u.getString("phone"));
                    o.put("pic", s.abs(Store.str(u, "avatar")));
                    o.put("userLatitude", q.getString("userLatitude"));
                    o.put("userLongitude", q.getString("userLongitude"));
                    o.put("distance", Store.distance(shop.getString("latitude"), shop.getString("longitude"),
                            q.getString("userLatitude"), q.getString("userLongitude")));
                    items.add(0, o);
                }
            }
            return Store.page(items, r);
        });

        // ------------------------------------------------------------ records
        routes.put("objQuickService/getRecordInfoListForBuyer", r -> {
            String me = r.me().getString("id");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject q : s.services.values()) {
                if (q.getString("userId").equals(me) && "346".contains(q.getString("status"))) {
                    JSONObject shop = s.stations.get(q.getString("shopId"));
                    JSONObject o = new JSONObject(true);
                    o.put("id", q.getString("id"));
                    o.put("pic", s.abs(Store.str(shop, "pic")));
                    o.put("name", shop.getString("name"));
                    o.put("address", Store.str(shop, "address"));
                    o.put("serviceTime", q.getString("serviceTime"));
                    o.put("status", q.getString("status"));
                    o.put("isQuickService", "1".equals(shop.getString("quickService"))
                            && "1".equals(shop.getString("enabled")) ? "1" : "0");
                    o.put("cost", q.getString("cost"));
                    o.put("stars", q.getString("stars"));
                    o.put("shopStarsNumber", shop.getString("starsNumber"));
                    o.put("shopTotalStars", shop.getString("totalStars"));
                    items.add(0, o);
                }
            }
            return Store.page(items, r);
        });
        routes.put("objQuickService/getRecordInfoListForSeller", r -> {
            JSONObject shop = ownShop(s, r.me().getString("id"));
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject q : s.services.values()) {
                if (q.getString("shopId").equals(shop.getString("id")) && "346".contains(q.getString("status"))) {
                    JSONObject u = s.users.get(q.getString("userId"));
                    JSONObject o = new JSONObject(true);
                    o.put("id", q.getString("id"));
                    o.put("pic", s.abs(Store.str(u, "avatar")));
                    o.put("name", Store.str(u, "nickname"));
                    o.put("userPhone", u.getString("phone"));
                    o.put("serviceTime", q.getString("serviceTime"));
                    o.put("status", q.getString("status"));
                    o.put("cost", q.getString("cost"));
                    o.put("stars", q.getString("stars"));
                    items.add(0, o);
                }
            }
            return Store.page(items, r);
        });
    }

    /** Stations nearest first (unchanged order when the position is unknown). */
    private static List<JSONObject> byDistance(Iterable<JSONObject> stations, String lat, String lng) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : stations) {
            out.add(st);
        }
        out.sort(Comparator.comparingDouble(st -> Store.km(lat, lng, st.getString("latitude"), st.getString("longitude"))));
        return out;
    }

    private static JSONObject station(Store s, JSONObject st, String lat, String lng) {
        JSONObject o = new JSONObject(true);
        o.put("id", st.getString("id"));
        o.put("name", st.getString("name"));
        o.put("address", Store.str(st, "address"));
        o.put("contactPhone", Store.str(st, "contactPhone"));
        o.put("latitude", Store.str(st, "latitude"));
        o.put("longitude", Store.str(st, "longitude"));
        o.put("distance", Store.distance(lat, lng, st.getString("latitude"), st.getString("longitude")));
        o.put("pic", s.abs(Store.str(st, "pic")));
        o.put("starsNumber", st.getString("starsNumber"));
        o.put("totalStars", st.getString("totalStars"));
        return o;
    }

    /** Repair shops taking quick service, nearest first, with the user's active order per shop. */
    private static Object quickShops(Store s, Req r, String userId) {
        String lat = r.str("userLatitude");
        String lng = r.str("userLongitude");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject st : byDistance(s.stations.values(), lat, lng)) {
            JSONObject active = userId == null ? null : activeOrder(s, userId, st.getString("id"));
            boolean open = "1".equals(st.getString("type")) && "1".equals(st.getString("quickService"))
                    && "1".equals(st.getString("enabled"));
            if (open || active != null) {
                JSONObject o = station(s, st, lat, lng);
                o.put("serviceId", active == null ? "" : active.getString("id"));
                o.put("servicestatus", active == null ? "" : active.getString("status"));
                o.put("cost", active == null ? "" : active.getString("cost"));
                items.add(o);
            }
        }
        return Store.page(items, r);
    }

    private static JSONObject activeOrder(Store s, String userId, String shopId) {
        for (JSONObject q : s.services.values()) {
            if (q.getString("userId").equals(userId) && q.getString("shopId").equals(shopId)
                    && ACTIVE.contains(q.getString("status"))) {
                return q;
            }
        }
        return null;
    }

    private static JSONObject service(Store s, String id) {
        JSONObject q = s.services.get(id);
        if (q == null) {
            throw ApiError.of("订单不存在");
        }
        return q;
    }

    private static JSONObject ownShop(Store s, String userId) {
        for (JSONObject st : s.stations.values()) {
            if ("1".equals(st.getString("type")) && userId.equals(st.getString("ownerId"))) {
                return st;
            }
        }
        throw ApiError.of("您还没有修理店");
    }

    private static String shopOwner(Store s, JSONObject q) {
        return s.stations.get(q.getString("shopId")).getString("ownerId");
    }

    private static void checkBuyer(JSONObject q, String userId) {
        if (!q.getString("userId").equals(userId)) {
            throw ApiError.of("订单不存在");
        }
    }

    private static void checkSeller(Store s, JSONObject q, String userId) {
        if (!userId.equals(shopOwner(s, q))) {
            throw new ApiError("3", "该订单不属于您的修理店");
        }
    }

    /** Back-office approval of a station application: lists it; a repair shop's owner becomes "2". */
    static JSONObject approve(Store s, String applicationId) {
        for (int i = 0; i < s.applications.size(); i++) {
            JSONObject a = s.applications.getJSONObject(i);
            if (a.getString("id").equals(applicationId)) {
                boolean repair = "0".equals(a.getString("type"));
                JSONObject st = new JSONObject(true);
                st.put("id", s.nextId());
                st.put("name", Store.str(a, "name"));
                st.put("address", Store.str(a, "address"));
                st.put("contactPhone", Store.str(a, "contactPhone"));
                st.put("latitude", Store.str(a, "latitude"));
                st.put("longitude", Store.str(a, "longitude"));
                st.put("type", repair ? "1" : "2");
                st.put("repairType", repair ? Store.str(a, "repairType") : "");
                String pic = Store.str(a, "pic");
                JSONObject first = s.pics.get(Store.str(a, "picIds").split(";")[0]);
                st.put("pic", first != null ? first.getString("picDic") : pic.isEmpty() ? "/img/station.png" : pic);
                st.put("ownerId", a.getString("userId"));
                st.put("quickService", repair ? "1" : "0");
                st.put("enabled", "1");
                st.put("starsNumber", 0);
                st.put("totalStars", 0);
                s.stations.put(st.getString("id"), st);
                a.put("auditStatus", "1");
                a.put("stationId", st.getString("id"));
                if (repair) {
                    s.users.get(a.getString("userId")).put("identity", "2");
                }
                return st;
            }
        }
        throw new IllegalArgumentException("no application " + applicationId);
    }
}
