// Part of the backend replacement: a stand-in for the app's lp-app server, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend (the lp-app server), which can't be had: a small working
 * replacement on the JDK's HttpServer at 127.0.0.1, state in memory, seeded from
 * stubs/backend/seed.json. API calls are served under /lp-app/httpif/..., uploads under /upload/,
 * seeded images under /img/ and the APK under /appDown/appleipai.apk.
 */
public final class StubServer {

    /** One endpoint: answers the call's datas, or throws ApiError. */
    interface Handler {
        Object handle(Req r);
    }

    static final String SEED = "stubs/backend/seed.json";
    private static final String API = "/lp-app/httpif/";
    private static final Set<String> TOKEN_FREE = new HashSet<>(Arrays.asList(
            "appUser/userLoad", "appUser/sendCode", "appUser/quickLoad", "appUser/addUser", "appUser/checkCode",
            "appUser/resetPassword", "appUser/getInfo", "serviceStation/findServiceStationListNotLogin",
            "objQuickService/getServiceInfoListForNotLogin", "aliPay/aliPayRequest", "wxPay/wxPayRequest",
            "product/getBaoPinIndexPictureNotLogin", "goods/goodsListNotLogin", "goodsCategory/getHotCategory",
            "comm/appVersion/checkUpdate"));

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(this, SEED);
        AccountApi.register(routes, store);
        ShopApi.register(routes, store);
        ServiceApi.register(routes, store);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts the server on the port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            System.out.println("[stub] listening on " + server.hostPic());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String host() {
        return hostPic() + "/lp-app";
    }

    public String hostPic() {
        return "http://127.0.0.1:" + port();
    }

    public String hostDownload() {
        return hostPic() + "/appDown/appleipai.apk";
    }

    // ---------------------------------------------------------------- test and start helpers

    /** The newest SMS code generated for the phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            JSONObject c = store.codes.get(phone);
            return c == null ? null : c.getString("code");
        }
    }

    /** The version checkUpdate offers ("" or null = none). */
    public void setLatestVersion(String v) {
        synchronized (store) {
            store.latestVersion = v == null ? "" : v;
        }
    }

    /** A copy of the user with that phone (id, phone, password, identity, points, clientId, token...). */
    public JSONObject user(String phone) {
        synchronized (store) {
            return Store.copy(store.userByPhone(phone));
        }
    }

    /** The goods order as OrderDetailMode (plus userId), or null. */
    public JSONObject order(String id) {
        synchronized (store) {
            JSONObject o = store.orders.get(id);
            if (o == null) {
                return null;
            }
            JSONObject out = ShopApi.renderOrder(store, o);
            out.put("userId", o.getString("userId"));
            return out;
        }
    }

    /** A copy of the quick-service order {id, shopId, userId, status, cost, stars, ...}, or null. */
    public JSONObject quickService(String id) {
        synchronized (store) {
            return Store.copy(store.services.get(id));
        }
    }

    /** Copies of the station applications sent by saveServiceStationAudit (auditStatus "0" pending). */
    public JSONArray stationApplications() {
        synchronized (store) {
            return JSON.parseArray(store.applications.toJSONString());
        }
    }

    /** Back-office: approves an application; a repair shop is listed and its owner gets identity "2". */
    public JSONObject approveStation(String applicationId) {
        synchronized (store) {
            return Store.copy(ServiceApi.approve(store, applicationId));
        }
    }

    public void addPoints(String phone, int points) {
        synchronized (store) {
            JSONObject u = store.userByPhone(phone);
            u.put("points", u.getIntValue("points") + points);
        }
    }

    /** Pauses or resumes a shop (station) taking orders. */
    public void setShopEnabled(String shopId, boolean enabled) {
        synchronized (store) {
            store.stations.get(shopId).put("enabled", enabled ? "1" : "0");
        }
    }

    /** Puts a product on or off sale. */
    public void setProductOnSale(String productId, boolean onSale) {
        synchronized (store) {
            store.products.get(productId).put("onSale", onSale ? "1" : "0");
        }
    }

    /** Back-office: sets a goods order's status ("3" = shipped, filling the logistics fields). */
    public void setStatus(String orderId, String orderStatus) {
        synchronized (store) {
            ShopApi.setStatus(store, orderId, orderStatus);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            System.out.println("[stub] " + method + " " + ex.getRequestURI());
            ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            if ("OPTIONS".equals(method)) {
                ex.getResponseHeaders().add("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
                ex.getResponseHeaders().add("Access-Control-Allow-Headers", "*");
                ex.sendResponseHeaders(204, -1);
            } else if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
            } else if (path.startsWith("/upload/")) {
                byte[] data;
                synchronized (store) {
                    data = store.files.get(path.substring("/upload/".length()));
                }
                send(ex, data == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if ("/appDown/appleipai.apk".equals(path)) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else {
                send(ex, 404, "text/plain", null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", null);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Req r = new Req(path, new LinkedHashMap<>());
        parseQuery(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
        }
        JSONObject envelope = new JSONObject(true);
        List<String[]> pushes;
        synchronized (store) {
            try {
                Handler h = routes.get(path);
                if (h == null) {
                    throw new ApiError("404", "接口不存在: " + path);
                }
                if (!TOKEN_FREE.contains(path)) {
                    r.user = store.userByToken(r.str("token"));
                    if (r.user == null && "appUser/editClientId".equals(path) && "0".equals(r.str("clientId"))) {
                        r.user = store.userByReplacedToken(r.str("token"));
                    }
                    if (r.user == null) {
                        throw new ApiError("701", "登录已失效，请重新登录");
                    }
                }
                envelope.put("responseCode", "1");
                envelope.put("responseMsg", "成功");
                envelope.put("datas", h.handle(r));
            } catch (ApiError e) {
                envelope.put("responseCode", e.code);
                envelope.put("responseMsg", String.valueOf(e.datas));
                envelope.put("datas", e.datas);
                store.pushes.clear();
            }
            pushes = new ArrayList<>(store.pushes);
            store.pushes.clear();
        }
        send(ex, 200, "application/json;charset=UTF-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
        for (String[] p : pushes) {
            deliver(p[0], p[1]);
        }
    }

    /** Hands a push message to the app's push service (if one is running in this JVM). */
    private static void deliver(String clientId, String payload) {
        System.out.println("[stub] push to " + clientId + ": " + payload);
        try {
            com.igexin.sdk.PushManager.getInstance().deliver(clientId, payload);
        } catch (Throwable t) {
            System.out.println("[stub] push not delivered: " + t);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> params) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts become params; the first part with a filename becomes the upload. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers);
            Matcher file = FILENAME.matcher(headers);
            if (file.find()) {
                if (r.fileBytes == null) {
                    r.fileName = file.group(1);
                    r.fileBytes = content;
                }
            } else if (name.find()) {
                r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- generated files

    /** A 32x32 solid-colour PNG, its colour taken from the path. */
    static byte[] png(String path) {
        int rgb = path.hashCode() & 0xffffff;
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** The APK stand-in: 4 KB of fixed bytes. */
    static byte[] apk() {
        byte[] data = new byte[4096];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        data[0] = 'P';
        data[1] = 'K';
        return data;
    }
}
