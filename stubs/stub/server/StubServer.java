/*
 * Stand-in for the servers the app talks to, which cannot be had here: the API server (config.txt
 * API_SERVER: apk-version/check and files/<name> to download) and the order server behind lib.pay
 * HttpProtocol.HTTP_HOST (boss-api: united/order/auth|add|get|cancel-renew|history-list|unexpired-list
 * and crash-log/upload). Plain Java over the JDK's HttpServer, bound to 127.0.0.1 only. Orders are kept
 * in memory and stay unpaid ("new") until a test's own call pays one; auth answers not ordered until then.
 */
package stub.server;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    public static final int PORT = 18080;

    // Reply codes: 0 done; 6 not ordered (BjltOrderUtil keeps it apart from the other codes); the 110xxx
    // values mean what they mean in lib.pay OrderResponseCode
    private static final int CODE_NOT_ORDERED = 6;
    private static final int CODE_BAD_PARAMS = 110004;
    private static final int CODE_NULL_USER_ID = 110005;
    private static final int CODE_NULL_ORDER_ID = 110008;
    private static final int CODE_ALREADY_CANCELED_RENEW = 110019;

    private static final String ORDER_PATH = "/boss-api/united/order/";
    private static final String PAY_PATH = ORDER_PATH + "pay/";
    private static final String FILES_PATH = "/api/files/";

    // Product table: orderConfigId, orderType, name, price (fen), duration (hours)
    private static final String[][] PLANS = {
            {"1", "hour", "包时", "200", "1"},
            {"2", "day", "包天", "500", "24"},
            {"3", "month", "包月", "1500", "720"},
            {"4", "quarter", "包季", "4000", "2160"},
            {"5", "halfyear", "包半年", "7000", "4380"},
            {"6", "year", "包年", "12000", "8760"}};

    private static StubServer mInstance;

    private final int mPort;
    private final HttpServer mServer;
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final Map<String, JSONObject> mOrders = new LinkedHashMap<String, JSONObject>();
    private String mVersionName;
    private String mVersionDescription;
    private boolean mVersionForced;
    private String mLastOrderId;
    private String mLastCrashLog;
    private int mOrderSeq;

    private final HttpHandler mHandler = new HttpHandler() {
        public void handle(HttpExchange exchange) throws IOException {
            try {
                dispatch(exchange);
            } finally {
                exchange.close();
            }
        }
    };

    public static StubServer start() {
        return start(PORT);
    }

    /**
     * Starts the server in this JVM; while one runs, returns that one. Robolectric loads this class once per
     * sandbox, so the running HttpServer is kept in the system properties and serves the instance of the
     * class loader that asked last.
     */
    public static StubServer start(int port) {
        Properties shared = System.getProperties();
        synchronized (shared) {
            HttpContext context = (HttpContext) shared.get(contextKey(port));
            if (mInstance == null || context == null || context.getServer() != mInstance.mServer) {
                mInstance = new StubServer(port, context == null ? newServer(port) : context.getServer());
            }
            if (context == null || context.getHandler() != mInstance.mHandler) {
                if (context != null) {
                    context.getServer().removeContext(context);
                }
                shared.put(contextKey(port), mInstance.mServer.createContext("/", mInstance.mHandler));
            }
            return mInstance;
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stub server on " + server.baseUrl() + " (api/, boss-api/); stop it with Ctrl-C");
    }

    private StubServer(int port, HttpServer server) {
        mPort = port;
        mServer = server;
    }

    private static HttpServer newServer(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setExecutor(Executors.newCachedThreadPool()); // a slow download holds up no other request
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on 127.0.0.1:" + port, e);
        }
    }

    private static String contextKey(int port) {
        return StubServer.class.getName() + ":" + port;
    }

    public void stop() {
        Properties shared = System.getProperties();
        synchronized (shared) {
            mServer.stop(0);
            ((ExecutorService) mServer.getExecutor()).shutdownNow();
            HttpContext context = (HttpContext) shared.get(contextKey(mPort));
            if (context != null && context.getServer() == mServer) {
                shared.remove(contextKey(mPort));
            }
            if (mInstance == this) {
                mInstance = null;
            }
        }
    }

    // ---------------- test hooks ----------------

    /** The newest APK the API server holds (versionName null: none); forced answers flag 1, else 2. */
    public synchronized void setNewestVersion(String versionName, String description, boolean forced, byte[] apk) {
        mVersionName = versionName;
        mVersionDescription = description;
        mVersionForced = forced;
        if (versionName != null) {
            mFiles.put(apkName(versionName), apk == null ? new byte[0] : apk);
        }
    }

    public synchronized void addFile(String name, byte[] data) {
        mFiles.put(name, data);
    }

    /** Pays a new order (only a test's own call does); false when there is no such unpaid order. */
    public synchronized boolean payOrder(String orderId) {
        return settle(orderId, "paid");
    }

    /** Makes a new order's payment fail; false when there is no such unpaid order. */
    public synchronized boolean failOrder(String orderId) {
        return settle(orderId, "failed");
    }

    public synchronized String lastOrderId() {
        return mLastOrderId;
    }

    public synchronized String lastCrashLog() {
        return mLastCrashLog;
    }

    /** Forgets the version, files, orders and crash log. */
    public synchronized void reset() {
        mVersionName = null;
        mFiles.clear();
        mOrders.clear();
        mLastOrderId = null;
        mLastCrashLog = null;
    }

    // ---------------- requests ----------------

    private boolean settle(String orderId, String status) {
        JSONObject order = mOrders.get(orderId);
        if (order == null || !"new".equals(order.optString("status"))) {
            return false;
        }
        put(order, "status", status);
        if (status.equals("paid")) {
            put(order, "payTime", System.currentTimeMillis());
            put(order, "expireTime", order.optLong("payTime") + order.optLong("duration") * 3600000L);
        }
        return true;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && path.startsWith(FILES_PATH)) {
            sendFile(exchange, path.substring(FILES_PATH.length()));
        } else if ("POST".equals(method)) {
            JSONObject reply = answer(path, new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            send(exchange, reply == null ? 404 : 200, "application/json; charset=UTF-8", String.valueOf(reply == null ? "{}" : reply));
        } else {
            send(exchange, 404, "text/plain; charset=UTF-8", "not found: " + method + " " + path);
        }
    }

    private synchronized JSONObject answer(String path, String body) {
        if (path.equals("/boss-api/crash-log/upload")) {
            mLastCrashLog = body;
            return reply(0, "crash log saved, " + body.length() + " chars");
        }
        if (!path.equals("/api/apk-version/check") && !path.startsWith(ORDER_PATH)) {
            return null;
        }
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return reply(CODE_BAD_PARAMS, "body is not a JSON object");
        }
        if (path.equals("/api/apk-version/check")) {
            return checkVersion(request);
        }
        String command = path.substring(ORDER_PATH.length());
        if (!Arrays.asList("auth", "add", "get", "cancel-renew", "history-list", "unexpired-list").contains(command)) {
            return null;
        } else if (command.equals("get")) {
            JSONObject order = mOrders.get(request.optString("orderId"));
            return order == null ? reply(CODE_NULL_ORDER_ID, "no such order: " + request.optString("orderId")) : withCode(order);
        }
        String[] needed = {"userId", "productId", "channelId"}; // missing: 110005, 110006, 110007
        for (int i = 0; i < needed.length; i++) {
            if (request.optString(needed[i]).length() == 0) {
                return reply(CODE_NULL_USER_ID + i, needed[i] + " is empty");
            }
        }
        String userId = request.optString("userId");
        String productId = request.optString("productId");
        List<JSONObject> orders = new ArrayList<JSONObject>();
        for (JSONObject order : mOrders.values()) {
            if (userId.equals(order.optString("userId")) && productId.equals(order.optString("productId"))) {
                orders.add(0, order); // newest first
            }
        }
        if (command.equals("auth")) {
            for (JSONObject order : orders) {
                if (isUnexpired(order)) {
                    return withCode(order); // the newest paid order in force
                }
            }
            return reply(CODE_NOT_ORDERED, "not ordered");
        } else if (command.equals("add")) {
            return addOrder(request);
        } else if (command.equals("cancel-renew")) {
            JSONArray changed = new JSONArray();
            for (JSONObject order : orders) {
                if ("new".equals(order.optString("status"))) {
                    put(order, "status", "cancelled");
                    changed.put(order.optString("orderId"));
                } else if ("paid".equals(order.optString("status")) && !order.optBoolean("cancelRenew")) {
                    put(order, "cancelRenew", true);
                    changed.put(order.optString("orderId"));
                }
            }
            JSONObject reply = changed.length() == 0 ? reply(CODE_ALREADY_CANCELED_RENEW, "nothing to cancel")
                    : reply(0, "cancelled");
            return put(reply, "orderIds", changed);
        } else { // history-list, unexpired-list
            boolean history = command.equals("history-list");
            int pageSize = history ? request.optInt("pageSize") : 0;
            int first = pageSize > 0 ? (Math.max(request.optInt("current", 1), 1) - 1) * pageSize : 0;
            JSONArray list = new JSONArray();
            int total = 0;
            for (JSONObject order : orders) {
                if (history || isUnexpired(order)) {
                    if (total >= first && (pageSize <= 0 || total < first + pageSize)) {
                        list.put(order);
                    }
                    total++;
                }
            }
            JSONObject reply = put(put(reply(0, "ok"), "total", total), "list", list);
            return history ? put(put(reply, "current", request.optInt("current", 1)), "pageSize", pageSize) : reply;
        }
    }

    private JSONObject checkVersion(JSONObject request) {
        String version = request.optString("code");
        if (request.optString("channelCode").length() == 0 || version.length() == 0) {
            return reply(CODE_BAD_PARAMS, "channelCode and code are needed");
        }
        JSONObject reply = new JSONObject();
        if (mVersionName == null || compareVersions(mVersionName, version) <= 0) {
            return put(reply, "flag", 0);
        }
        put(reply, "flag", mVersionForced ? 1 : 2);
        put(reply, "newVersionCode", mVersionName);
        put(reply, "newVersionDescription", mVersionDescription == null ? "" : mVersionDescription);
        return put(reply, "newVersionApkUrl", baseUrl() + FILES_PATH + apkName(mVersionName));
    }

    private JSONObject addOrder(JSONObject request) {
        String[] plan = null;
        for (String[] row : PLANS) {
            if (row[0].equals(request.optString("orderConfigId")) || row[1].equals(request.optString("orderType"))) {
                plan = row;
            }
        }
        if (plan == null) {
            return reply(CODE_BAD_PARAMS, "unknown orderConfigId / orderType");
        }
        int count = Math.max(request.optInt("orderCount", 1), 1);
        String orderId = System.currentTimeMillis() + String.format("%04d", ++mOrderSeq % 10000);
        String userId = request.optString("userId");
        int price = Integer.parseInt(plan[3]) * count;
        Object[] fields = {"orderId", orderId, "userId", userId, "channelId", request.optString("channelId"),
                "productId", request.optString("productId"), "orderConfigId", plan[0], "orderType", plan[1],
                "productName", request.optString("productId") + plan[2], "price", price,
                "duration", Integer.parseInt(plan[4]) * count, "orderCount", count,
                "payChannelType", request.optString("payChannelType"),
                "cancelRenew", !"auto".equals(request.optString("continueType")), // "auto": renewed until cancelled
                "status", "new", "qrCode", baseUrl() + PAY_PATH + orderId,
                "token", sha256(orderId + "/" + userId + "/" + price)};
        JSONObject order = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            put(order, (String) fields[i], fields[i + 1]);
        }
        mOrders.put(orderId, order);
        mLastOrderId = orderId;
        // The order string and its signature a cashier app (alibaba) takes
        String orderString = "orderId=" + orderId + "&productName=" + order.optString("productName")
                + "&price=" + order.optInt("price");
        return put(put(withCode(order), "order", orderString), "sign", sha256(orderString));
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = mFiles.get(name);
        }
        if (data == null) {
            send(exchange, 404, "text/plain; charset=UTF-8", "no such file: " + name);
            return;
        }
        // "Range: bytes=<from>-": DownloadController goes on with a stopped download; other ranges get the whole file
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d{1,9}-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from < data.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            send(exchange, 206, "application/octet-stream", data, from, data.length);
        } else {
            send(exchange, 200, "application/octet-stream", data, 0, data.length);
        }
    }

    // ---------------- helpers ----------------

    private String baseUrl() {
        return "http://127.0.0.1:" + mPort;
    }

    private static String apkName(String versionName) {
        return "app-" + versionName + ".apk";
    }

    private static boolean isUnexpired(JSONObject order) {
        return "paid".equals(order.optString("status")) && order.optLong("expireTime") > System.currentTimeMillis();
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long diff = leadingNumber(pa, i) - leadingNumber(pb, i);
            if (diff != 0) {
                return diff < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceFirst("^(\\d{0,18}).*$", "$1") : "";
        return digits.length() == 0 ? 0 : Long.parseLong(digits);
    }

    private static JSONObject reply(int code, String msg) {
        return put(put(new JSONObject(), "code", code), "msg", msg);
    }

    private static JSONObject withCode(JSONObject order) {
        try {
            return put(new JSONObject(order.toString()), "code", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        send(exchange, status, type, body, 0, body.length);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, int from, int end) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, end == from ? -1 : end - from);
        OutputStream os = exchange.getResponseBody();
        os.write(body, from, end - from);
        os.close();
    }
}
