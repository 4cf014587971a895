// A stand-in for the app's own backend server, which can't be had: a small HTTP server on the JDK's
// com.sun.net.httpserver that does the work behind each RepositoryNewNew call. Offers and settings
// come from data.json in this folder; users, orders, claimed packages and used purchase tokens live in
// memory for the life of the server.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Every call is a POST to {@code /<path>} with a JSON body that carries {@code deviceId} and
 * {@code country_zip_code} plus the call's own fields; every answer is {@code {code, msg, data}},
 * code 0 on success. The script file is a plain GET.
 */
public class BackendServer {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9._]{2,24}$");
    private static final String[] SERVICE_AMOUNTS = {"follow", "like", "buyFollow", "buyLike", "buyView",
            "buyComment", "followCount", "buyCount", "month"};

    private final Gson gson = new Gson();
    private final int requestedPort;
    private final Path dir;
    private final JsonObject data;
    private final Map<String, JsonObject> offers = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> usedTokens = new HashSet<>();
    private volatile Boolean online;
    private volatile String appType;
    private HttpServer server;
    private int orderCount;

    /** A user of the app, keyed by the device id that each request carries. */
    private static class User {
        int coins;
        boolean freeClaimed;
        String email;
        final List<JsonObject> orders = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
        final Set<String> rewardedTasks = new HashSet<>();
    }

    /**
     * Reads data.json from the folder named by the system property {@code backend.dir}, or else from
     * {@code stubs/backend} under the working directory. {@code backend.online} and
     * {@code backend.appType} override the file's {@code settings.online} and {@code settings.appType};
     * {@code backend.needShowSubscribe} overrides {@code newAppSettings.needShowSubscribe}.
     */
    public BackendServer(int port) {
        this.requestedPort = port;
        this.dir = Paths.get(System.getProperty("backend.dir", "stubs/backend"));
        try {
            this.data = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("data.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend data file not found in " + dir.toAbsolutePath(), e);
        }
        collectOffers(data);
        String onlineProperty = System.getProperty("backend.online");
        if (onlineProperty != null) {
            online = Boolean.valueOf(onlineProperty);
        }
        appType = System.getProperty("backend.appType");
    }

    /** false puts the app in review mode on its next settings fetch; null keeps the data file's value. */
    public void setOnline(Boolean online) {
        this.online = online;
    }

    /** The post page the app shows, for example "V5" or "V6"; null keeps the data file's value. */
    public void setAppType(String appType) {
        this.appType = appType;
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** {@code BackendServer [port]}: serves on loopback, port 8090 unless given. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.getPort() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
                return;
            }
            JsonObject body;
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            }
            JsonObject answer;
            synchronized (this) {
                answer = route(path, body, exchange.getRequestHeaders().getFirst("Host"));
            }
            if (answer == null) {
                send(exchange, 404, "application/json", gson.toJson(fail(404, "unknown path " + path)));
            } else {
                send(exchange, 200, "application/json", gson.toJson(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json", gson.toJson(fail(500, "bad request: " + e.getMessage())));
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        JsonArray files = data.getAsJsonArray("files");
        if (files == null || !files.contains(new JsonPrimitive(path))) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, "application/javascript", new String(Files.readAllBytes(dir.resolve(path)), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String path, JsonObject body, String host) {
        switch (path) {
            case "api/app/setting":
                return ok(appSettings(user(body), host));
            case "api/app/newSetting":
                JsonObject newSettings = data.getAsJsonObject("newAppSettings").deepCopy();
                String subscribe = System.getProperty("backend.needShowSubscribe");
                if (subscribe != null) {
                    newSettings.addProperty("needShowSubscribe", Boolean.valueOf(subscribe));
                }
                return ok(newSettings);
            case "api/task/custom":
                return ok(data.get("customTask"));
            case "api/task/customCallback":
                return customAdCallback(user(body), string(body, "taskId"));
            case "api/coin/list":
                return ok(data.getAsJsonObject("settings").get("coin_offers"));
            case "api/user/bindEmail":
                return bindEmail(user(body), string(body, "email"));
            case "api/user/coupons":
                return ok(gson.toJsonTree(user(body).coupons));
            case "api/order/buyWithCoins":
                return buyWithCoins(user(body), body);
            case "api/order/claimFree":
                return claimFree(user(body), body);
            case "api/pay/googlePayCallBack":
                return purchase(user(body), body, false);
            case "api/review/googlePayCallBack":
                return purchase(user(body), body, true);
            case "api/review/data":
                return reviewData(string(body, "username"));
            case "api/ins/data":
                return insData(string(body, "offerId"));
            default:
                JsonObject tabs = data.getAsJsonObject("tabOffers");
                String tab = path.startsWith("api/offers/") ? path.substring("api/offers/".length()) : null;
                return tab != null && tabs.has(tab) ? ok(tabs.get(tab)) : null;
        }
    }

    // ---------------------------------------------------------------- calls

    private JsonObject appSettings(User user, String host) {
        JsonObject settings = data.getAsJsonObject("settings").deepCopy();
        if (online != null) {
            settings.addProperty("online", online);
        }
        if (appType != null) {
            settings.addProperty("appType", appType);
        }
        String jsUrl = string(settings, "jsUrl");
        if (jsUrl != null && !jsUrl.startsWith("http")) {
            settings.addProperty("jsUrl", "http://" + host + "/" + jsUrl);
        }
        JsonObject u = new JsonObject();
        u.addProperty("is_new", !user.freeClaimed);
        u.addProperty("coins", user.coins);
        settings.add("user", u);
        settings.addProperty("ifBindEmail", user.email != null);
        return settings;
    }

    private JsonObject bindEmail(User user, String email) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return fail(1, "invalid email address");
        }
        user.email = email.trim();
        return ok(null);
    }

    private JsonObject customAdCallback(User user, String taskId) {
        JsonObject rewards = data.getAsJsonObject("customAdRewards");
        if (taskId == null || rewards == null || !rewards.has(taskId)) {
            return fail(1, "unknown task");
        }
        if (!user.rewardedTasks.add(taskId)) {
            return fail(2, "reward already given");
        }
        user.coins += rewards.get(taskId).getAsInt();
        return ok(null);
    }

    private JsonObject buyWithCoins(User user, JsonObject body) {
        JsonObject request = body.getAsJsonObject("request");
        JsonObject offer = request == null ? null : offers.get(string(request, "offerId"));
        if (offer == null) {
            return fail(1, "unknown offer");
        }
        int price = coinPrice(offer);
        if (price <= 0) {
            return fail(2, "this offer is not sold for coins");
        }
        if (!(request.get("media") instanceof JsonObject)) {
            return fail(3, "no post or account chosen");
        }
        if (user.coins < price) {
            return fail(4, "not enough coins");
        }
        JsonObject coupon = takeCoupon(user, body.get("couponId"));
        if (body.has("couponId") && !body.get("couponId").isJsonNull() && coupon == null) {
            return fail(5, "coupon not available");
        }
        user.coins -= price;
        JsonObject order = addOrder(user, offer, request, "coins", string(body, "userId"));
        order.add("coupon", coupon);
        return ok(new JsonPrimitive("Order " + string(order, "orderId")
                + " placed: " + price + " coins spent, " + user.coins + " left."));
    }

    private JsonObject claimFree(User user, JsonObject body) {
        JsonObject request = body.getAsJsonObject("request");
        if (user.freeClaimed) {
            return fail(1, "the free package was already claimed");
        }
        if (request == null || !(request.get("media") instanceof JsonObject)) {
            return fail(3, "no post or account chosen");
        }
        user.freeClaimed = true;
        addOrder(user, data.getAsJsonObject("freeOffer"), request, "free", string(body, "userId"));
        return ok(null);
    }

    /**
     * A Google Play purchase: the request names a known offer, its {@code data} is the purchase's
     * original JSON whose product is that offer and whose purchase token was never used before, and a
     * signature comes with it. Then a coin pack credits its coins, anything else records an order.
     */
    private JsonObject purchase(User user, JsonObject body, boolean reviewVip) {
        String offerId = string(body, "offerId");
        JsonObject offer = offers.get(offerId);
        if (offer == null || reviewVip != isReviewVipOffer(offerId)) {
            return fail(1, "unknown offer");
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(string(body, "data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(2, "no purchase data");
        }
        String signature = string(body, "signature");
        if (signature == null || signature.isEmpty()) {
            return fail(2, "purchase not signed");
        }
        String product = string(purchase, "productId");
        if (product == null && purchase.get("productIds") instanceof JsonArray
                && purchase.getAsJsonArray("productIds").size() > 0) {
            product = purchase.getAsJsonArray("productIds").get(0).getAsString();
        }
        if (product == null || !(product.equals(offerId) || product.equals(string(offer, "offerIdForGP")))) {
            return fail(3, "purchase does not match the offer");
        }
        String token = string(purchase, "purchaseToken");
        if (token == null || token.isEmpty() || !usedTokens.add(token)) {
            return fail(4, "purchase token already used");
        }
        JsonObject coupon = takeCoupon(user, body.get("couponId"));
        int credit = integer(offer, "effect") + integer(offer, "buyCoin");
        user.coins += credit;
        if (credit == 0 || deliversService(offer)) {
            JsonObject request = body.get("request") instanceof JsonObject ? body.getAsJsonObject("request") : new JsonObject();
            JsonObject order = addOrder(user, offer, request, "google_play", null);
            order.addProperty("purchaseToken", token);
            order.add("coupon", coupon);
        }
        return ok(null);
    }

    private JsonObject reviewData(String username) {
        if (username == null || !USERNAME.matcher(username).matches()) {
            return fail(1, "user not found");
        }
        JsonObject review = data.getAsJsonObject("reviewData");
        JsonObject entry = review.has(username) ? review.getAsJsonObject(username).deepCopy()
                : review.getAsJsonObject("default").deepCopy();
        entry.addProperty("username", username);
        return ok(entry);
    }

    private JsonObject insData(String offerId) {
        JsonObject ins = data.getAsJsonObject("insData");
        if (offerId == null || !ins.has(offerId)) {
            return fail(1, "offer not found");
        }
        return ok(ins.get(offerId));
    }

    // ---------------------------------------------------------------- helpers

    private User user(JsonObject body) {
        String deviceId = string(body, "deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            throw new IllegalArgumentException("no deviceId");
        }
        User user = users.get(deviceId);
        if (user == null) {
            user = new User();
            user.coins = integer(data, "startCoins");
            JsonArray coupons = data.getAsJsonArray("coupons");
            if (coupons != null) {
                for (JsonElement c : coupons) {
                    user.coupons.add(c.getAsJsonObject().deepCopy());
                }
            }
            users.put(deviceId, user);
        }
        return user;
    }

    private JsonObject addOrder(User user, JsonObject offer, JsonObject request, String payment, String userId) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "O" + (++orderCount));
        order.addProperty("offerId", offerId(offer));
        order.add("viewOffer", offer);
        order.add("media", request.get("media"));
        order.add("platform", request.get("platform"));
        order.add("category", request.get("category"));
        order.add("extra", request.get("extra"));
        order.addProperty("userId", userId);
        order.addProperty("payment", payment);
        order.addProperty("orderStatus", "pending");
        user.orders.add(order);
        return order;
    }

    /** Removes and returns the user's coupon with the given id, or null when there is none. */
    private static JsonObject takeCoupon(User user, JsonElement couponId) {
        if (couponId == null || couponId.isJsonNull()) {
            return null;
        }
        for (Iterator<JsonObject> it = user.coupons.iterator(); it.hasNext(); ) {
            JsonObject coupon = it.next();
            if (couponId.getAsInt() == integer(coupon, "id")) {
                it.remove();
                return coupon;
            }
        }
        return null;
    }

    /** The coin price: {@code coin} (post page offers), or {@code coins} for offers of type coin*. */
    private static int coinPrice(JsonObject offer) {
        if (integer(offer, "coin") > 0) {
            return integer(offer, "coin");
        }
        String type = string(offer, "type");
        return type != null && type.startsWith("coin") ? integer(offer, "coins") : 0;
    }

    private static boolean deliversService(JsonObject offer) {
        for (String key : SERVICE_AMOUNTS) {
            if (integer(offer, key) > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isReviewVipOffer(String offerId) {
        JsonArray vip = data.getAsJsonObject("settings").getAsJsonArray("reviewVipOffers");
        if (vip != null) {
            for (JsonElement e : vip) {
                if (offerId.equals(offerId(e.getAsJsonObject()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Indexes every object in the data file that carries an offer id, wherever it sits. */
    private void collectOffers(JsonElement element) {
        if (element instanceof JsonArray) {
            for (JsonElement e : element.getAsJsonArray()) {
                collectOffers(e);
            }
        } else if (element instanceof JsonObject) {
            JsonObject object = element.getAsJsonObject();
            String id = offerId(object);
            if (id != null && !offers.containsKey(id)) {
                offers.put(id, object);
            }
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                collectOffers(e.getValue());
            }
        }
    }

    private static String offerId(JsonObject offer) {
        String id = string(offer, "offer_id");
        return id != null ? id : string(offer, "offerId");
    }

    private static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int integer(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber() ? 0 : e.getAsInt();
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "success");
        answer.add("data", payload);
        return answer;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }
}
