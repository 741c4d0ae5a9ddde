// Part of the backend replacement: a stand-in for the app's lp-app server, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The backend's state (in memory, seeded from seed.json) and the helpers the endpoint classes
 * share: ids, users and tokens, SMS codes, image URLs, money, distances, paging and push.
 */
final class Store {

    static final long CODE_TTL = 5 * 60 * 1000L;
    static final long RESET_TTL = 10 * 60 * 1000L;

    final StubServer server;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> products = new LinkedHashMap<>();
    final List<JSONObject> categories = new ArrayList<>();
    final List<JSONObject> banners = new ArrayList<>();
    final Map<String, JSONObject> stations = new LinkedHashMap<>();
    final Map<String, JSONObject> addresses = new LinkedHashMap<>();
    final Map<String, JSONObject> keys = new LinkedHashMap<>();
    final Map<String, JSONObject> pics = new LinkedHashMap<>();
    /** userId -> cart lines {id, productId, amount}. */
    final Map<String, List<JSONObject>> carts = new HashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    final Map<String, JSONObject> services = new LinkedHashMap<>();
    final JSONArray applications = new JSONArray();
    final JSONArray payments = new JSONArray();
    final JSONArray withdrawals = new JSONArray();
    /** phone -> {code, expires, used}. */
    final Map<String, JSONObject> codes = new HashMap<>();
    /** phone -> time until which resetPassword is allowed. */
    final Map<String, Long> resetVerified = new HashMap<>();
    /** upload name -> bytes, served under /upload/. */
    final Map<String, byte[]> files = new HashMap<>();
    /** userId -> the messages pushed to that user {title, content, time}, newest first. */
    final Map<String, List<JSONObject>> messages = new HashMap<>();
    /** anti-counterfeit code -> {productId, checks}. */
    final Map<String, JSONObject> securityCodes = new HashMap<>();
    /** {clientId, payload} waiting to be delivered after the current answer. */
    final List<String[]> pushes = new ArrayList<>();
    String latestVersion = "";
    String defaultPointsGW = "0.1";
    String defaultPointsTX = "0.01";
    private int seq = 1000;
    private final SecureRandom random = new SecureRandom();

    Store(StubServer server, String seedPath) {
        this.server = server;
        JSONObject seed;
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + Paths.get(seedPath).toAbsolutePath(), e);
        }
        latestVersion = str(seed, "latestVersion");
        defaultPointsGW = seed.getString("pointsGW");
        defaultPointsTX = seed.getString("pointsTX");
        for (JSONObject u : list(seed, "users")) {
            fill(u, "nickname", u.getString("phone"));
            for (String k : new String[]{"avatar", "city", "province", "shareName", "accountId", "accountType", "clientId", "token"}) {
                fill(u, k, "");
            }
            fill(u, "identity", "1");
            fill(u, "pointsGW", defaultPointsGW);
            fill(u, "pointsTX", defaultPointsTX);
            fill(u, "points", 0);
            fill(u, "piecewage", "0.00");
            users.put(u.getString("id"), u);
        }
        categories.addAll(list(seed, "categories"));
        banners.addAll(list(seed, "banners"));
        for (JSONObject p : list(seed, "products")) {
            fill(p, "onSale", "1");
            fill(p, "brief", "");
            products.put(p.getString("id"), p);
        }
        for (JSONObject s : list(seed, "stations")) {
            for (String k : new String[]{"repairType", "contactPhone", "ownerId", "quickService"}) {
                fill(s, k, "");
            }
            fill(s, "enabled", "1");
            fill(s, "starsNumber", 0);
            fill(s, "totalStars", 0);
            stations.put(s.getString("id"), s);
        }
        for (JSONObject a : list(seed, "addresses")) {
            addresses.put(a.getString("id"), a);
        }
        for (JSONObject k : list(seed, "keys")) {
            fill(k, "picIds", "");
            keys.put(k.getString("id"), k);
        }
        for (JSONObject c : list(seed, "securityCodes")) {
            fill(c, "checks", 0);
            securityCodes.put(c.getString("code"), c);
        }
    }

    private static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = seed.getJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                out.add(a.getJSONObject(i));
            }
        }
        return out;
    }

    private static void fill(JSONObject o, String key, Object value) {
        if (o.get(key) == null) {
            o.put(key, value);
        }
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The string value, "" instead of null. */
    static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- users and codes

    JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    JSONObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JSONObject u : users.values()) {
            if (token.equals(u.getString("token"))) {
                return u;
            }
        }
        return null;
    }

    /** The user whose previous token a newer login replaced: its device may still unbind its push id. */
    JSONObject userByReplacedToken(String token) {
        for (JSONObject u : users.values()) {
            if (!token.isEmpty() && token.equals(u.getString("replacedToken"))) {
                return u;
            }
        }
        return null;
    }

    /**
     * Issues a new token (the previous one stops working but for unbinding its push id) and
     * answers LoginMode {id, token}.
     */
    JSONObject login(JSONObject u) {
        u.put("replacedToken", str(u, "token"));
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        JSONObject r = new JSONObject(true);
        r.put("id", u.getString("id"));
        r.put("token", u.getString("token"));
        return r;
    }

    static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw ApiError.of("手机号格式不正确");
        }
    }

    String newCode(String phone) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        JSONObject c = new JSONObject();
        c.put("code", code);
        c.put("expires", System.currentTimeMillis() + CODE_TTL);
        c.put("used", false);
        codes.put(phone, c);
        System.out.println("[stub] sms code for " + phone + ": " + code);
        return code;
    }

    /** Consumes the phone's current code, or fails. */
    void useCode(String phone, String code) {
        JSONObject c = codes.get(phone);
        if (code.isEmpty() || c == null || c.getBooleanValue("used") || !c.getString("code").equals(code)) {
            throw ApiError.of("验证码错误");
        }
        if (c.getLongValue("expires") < System.currentTimeMillis()) {
            throw ApiError.of("验证码已过期，请重新获取");
        }
        c.put("used", true);
    }

    // ---------------------------------------------------------------- rendering helpers

    /** An absolute image URL for a stored path ("/img/x.png"); absolute URLs stay as they are. */
    String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return server.hostPic() + (path.startsWith("/") ? path : "/" + path);
    }

    static BigDecimal dec(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Kilometres between two positions as "0.00", or "" when either is unknown. */
    static String distance(String lat1, String lng1, String lat2, String lng2) {
        double d = km(lat1, lng1, lat2, lng2);
        return d < 0 ? "" : String.format(Locale.US, "%.2f", d);
    }

    static double km(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1));
            double a2 = Math.toRadians(Double.parseDouble(lat2));
            double dLat = a2 - a1;
            double dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(a1) * Math.cos(a2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Items [start, start+max) of the list, as a JSON array. */
    static JSONArray page(List<JSONObject> items, Req r) {
        JSONArray out = new JSONArray();
        int start = r.start();
        long end = Math.min(items.size(), (long) start + r.max());
        for (int i = start; i < end; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** A copy detached from the state. */
    static JSONObject copy(JSONObject o) {
        return o == null ? null : JSON.parseObject(o.toJSONString());
    }

    // ---------------------------------------------------------------- push

    /** Keeps the message for the user's message list and queues a push to the user's bound client id (none when unbound). */
    void push(String userId, String type, String title, String content) {
        JSONObject u = users.get(userId);
        if (u == null) {
            return;
        }
        JSONObject m = new JSONObject(true);
        m.put("title", title);
        m.put("content", content);
        m.put("time", now());
        messages.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, m);
        pushTo(str(u, "clientId"), type, title, content);
    }

    void pushTo(String clientId, String type, String title, String content) {
        if (clientId.isEmpty() || "0".equals(clientId)) {
            return;
        }
        JSONObject p = new JSONObject(true);
        p.put("type", type);
        p.put("title", title);
        p.put("content", content);
        pushes.add(new String[]{clientId, p.toJSONString()});
    }
}
