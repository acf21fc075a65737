/*
 * Replacement of the app's backend server (which cannot be had), for the tests and the start.
 * It serves every URL of the app's constant.UrlConstant at http://localhost:8080/ from the data
 * file server/data.json (menu group 475, combo parts 488, stores 481, promos 474, app items 470,
 * rewards, receipt codes, survey questions, one member) and from what earlier calls stored; members,
 * points, orders and survey answers live in memory only.
 *
 * JSON calls (POST or GET; params from the query string and a form body, repeated keys in order):
 *   categories                groupId                          -> {"Category":[...]}
 *   categoryitems             groupId [categoryId] [otherFields...] [fromDate, promos only]
 *                                                              -> {"CategoryItem":[...]}
 *   categoryitem              id                               -> the item itself
 *   categoryitems/hasnewupdates updatedate ("yyyy-MM-dd HH:mm:ss") -> {"hasNewUpdate","currentServerDate"}
 *   datetime                                                   -> year, month 1-12, day, hour 0-23,
 *                                                                 minute, second, millisecond, ampm 0/1
 *   member/register, member/login, member/update              -> the member; failures 400/401/404/409
 *   member/updatepassword     id oldpassword newpassword       -> {"success":bool}
 *   member/forgotpassword     email                            -> {"success":bool,"notificationMessage"}
 *   checkout                  memberId itemIds.. itemQtys.. ... -> {"id":<cartId>}; failures 400/404
 * Pages (WebPages): rewards, qrreward, qravailablerewards, qrcheck, survey, orderhistory, payment,
 * payment/result, and images/** (PNG drawn here).
 *
 * Codes scanned in qrcheck:
 *   action=addpoints:   a receipt code, either "RCPT-<orderId>" of an order recorded by checkout,
 *                       worth floor(order total / 10) points, or a code listed under "receipts" in
 *                       data.json with its points. Each code counts once; a second scan is refused.
 *   action=enterreward: a reward code listed under "rewards" in data.json (e.g. "RWD-FRIES"); it is
 *                       redeemed when the member has at least its points, which are deducted.
 *   A member's own code (qrreward page) is "MEMBER-<memberId>".
 * Payment (billing stand-in): an order is paid only after a test calls setPaid(cartId).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class BackendServer {

    static final String BASE = "http://localhost:8080";
    static final String[] MEMBER_KEYS = { "email", "firstname", "middlename", "lastname",
            "memberCompanyName", "mobile", "info1", "address1", "address2", "info2", "province", "city" };

    private static BackendServer instance;

    /** A failure answered with a non-200 code and a plain reason. */
    static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int code;

        Failure(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    /** Request params, query string first, then the form body; repeated keys kept in order. */
    static class Params {
        final Map<String, List<String>> map = new LinkedHashMap<>();

        String get(String key) {
            List<String> values = map.get(key);
            return values == null ? null : values.get(0);
        }

        List<String> all(String key) {
            List<String> values = map.get(key);
            return values == null ? new ArrayList<>() : values;
        }

        String require(String key) {
            String value = get(key);
            if (value == null || value.trim().isEmpty()) {
                throw new Failure(400, "Missing " + key);
            }
            return value.trim();
        }

        void parse(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new Failure(400, "Bad encoding: " + s);
            }
        }
    }

    final JSONObject data;
    final List<JSONObject> categories = new ArrayList<>();
    final Map<Integer, JSONObject> items = new LinkedHashMap<>();
    final Map<Integer, JSONObject> members = new LinkedHashMap<>();
    final List<JSONObject> orders = new ArrayList<>();
    final Map<Integer, JSONObject> surveys = new LinkedHashMap<>();
    final Set<String> usedReceipts = new HashSet<>();
    final Set<String> paidCarts = new HashSet<>();
    private final WebPages pages = new WebPages(this);
    private int nextMemberId = 101;
    private int nextOrderId = 1001;
    private Date newestUpdate;
    private volatile Clock clock = Clock.systemDefaultZone();

    /** Starts the server on localhost:8080 once; later calls return the running instance. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            if (System.getProperty("java.awt.headless") == null) {
                System.setProperty("java.awt.headless", "true");
            }
            BackendServer server = new BackendServer();
            server.listen();
            instance = server;
        }
        return instance;
    }

    /** A test's own call: the payment page of this order then leads to status=paid. */
    public synchronized void setPaid(String cartId) {
        paidCarts.add(cartId);
    }

    /** For tests of rules that depend on the server's time (breakfast hours, store hours). */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Copies of the orders recorded by checkout, oldest first. */
    public synchronized List<JSONObject> getOrders() {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject order : orders) {
            copies.add(copy(order));
        }
        return copies;
    }

    private BackendServer() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/data.json")) {
            if (in == null) {
                throw new IllegalStateException("/server/data.json is not on the classpath");
            }
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray list = data.getJSONArray("categories");
            for (int i = 0; i < list.length(); i++) {
                categories.add(withDefaults(list.getJSONObject(i), "categories"));
            }
            list = data.getJSONArray("items");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = withDefaults(list.getJSONObject(i), "items");
                items.put(item.getInt("id"), item);
            }
            for (JSONObject entry : categories) {
                noteUpdate(entry.getString("updatedOn"));
            }
            for (JSONObject entry : items.values()) {
                noteUpdate(entry.getString("updatedOn"));
            }
            list = data.getJSONArray("members");
            for (int i = 0; i < list.length(); i++) {
                addMember(copy(list.getJSONObject(i)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException | ParseException e) {
            throw new IllegalStateException("Bad /server/data.json: " + e.getMessage(), e);
        }
    }

    private JSONObject withDefaults(JSONObject entry, String imageFolder) throws JSONException {
        if (!entry.has("createdOn")) {
            entry.put("createdOn", data.getString("createdOn"));
        }
        if (!entry.has("updatedOn")) {
            entry.put("updatedOn", data.getString("updatedOn"));
        }
        if (!entry.has("imagesUrl")) {
            entry.put("imagesUrl", imageFolder + "/image1/" + entry.getInt("id") + ".png");
        }
        return entry;
    }

    private void noteUpdate(String updatedOn) throws ParseException {
        Date date = updateFormat().parse(updatedOn);
        if (newestUpdate == null || date.after(newestUpdate)) {
            newestUpdate = date;
        }
    }

    private static SimpleDateFormat updateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    ZonedDateTime now() {
        return ZonedDateTime.now(clock);
    }

    private void listen() {
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes the daemon flag of the thread that starts it, so a
            // daemon starter keeps the server from holding the JVM open after the last test.
            Thread starter = new Thread(http::start, "backend-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on localhost:8080", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Params params = new Params();
            params.parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") && path.length() > "/images/".length()) {
                send(ex, 200, "image/png", WebPages.image(path.substring("/images/".length())));
                return;
            }
            Object reply;
            synchronized (this) {
                reply = route(path, params);
            }
            if (reply instanceof JSONObject) {
                send(ex, 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                WebPages.Page page = (WebPages.Page) reply;
                send(ex, page.code, "text/html; charset=utf-8", page.html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Failure f) {
            send(ex, f.code, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            String reason = "Server error: " + e;
            send(ex, 500, "text/plain; charset=utf-8", reason.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String path, Params p) throws Exception {
        switch (path) {
            case "/categories": return categories(p);
            case "/categoryitems": return categoryItems(p);
            case "/categoryitem": return categoryItem(p);
            case "/categoryitems/hasnewupdates": return hasNewUpdates(p);
            case "/datetime": return dateTime();
            case "/member/register": return register(p);
            case "/member/login": return login(p);
            case "/member/update": return updateMember(p);
            case "/member/updatepassword": return updatePassword(p);
            case "/member/forgotpassword": return forgotPassword(p);
            case "/checkout": return checkout(p);
            case "/rewards": return pages.rewards(p);
            case "/qrreward": return pages.qrReward(p);
            case "/qravailablerewards": return pages.availableRewards();
            case "/qrcheck": return pages.qrCheck(p);
            case "/survey": return pages.survey(p);
            case "/orderhistory": return pages.orderHistory(p);
            case "/payment": return pages.payment(p);
            case "/payment/result": return pages.paymentResult(p);
            default: throw new Failure(404, "No such page: " + path);
        }
    }

    // ---- menu, stores, promos ----

    private JSONObject categories(Params p) throws JSONException {
        long group = number(p.require("groupId"), "groupId");
        JSONArray list = new JSONArray();
        for (JSONObject category : categories) {
            if (category.optLong("parentGroup", -1) == group) {
                list.put(copy(category));
            }
        }
        return new JSONObject().put("Category", list);
    }

    private JSONObject categoryItems(Params p) throws JSONException {
        long group = number(p.require("groupId"), "groupId");
        String categoryId = p.get("categoryId");
        long category = categoryId == null ? -1 : number(categoryId, "categoryId");
        Date from = null;
        if (p.get("fromDate") != null) {
            from = promoDate(p.get("fromDate"), "fromDate");
        }
        JSONArray list = new JSONArray();
        for (JSONObject item : items.values()) {
            if (item.getLong("groupId") != group
                    || (categoryId != null && item.optLong("categoryId", -1) != category)) {
                continue;
            }
            // A promo whose valid-until date is before fromDate has ended.
            if (from != null && item.has("itemDate")
                    && promoDate(item.getString("itemDate"), "itemDate").before(from)) {
                continue;
            }
            list.put(itemJson(item, p.all("otherFields")));
        }
        return new JSONObject().put("CategoryItem", list);
    }

    private JSONObject categoryItem(Params p) throws JSONException {
        long id = number(p.require("id"), "id");
        JSONObject item = items.get((int) id);
        if (item == null) {
            throw new Failure(404, "No item " + id);
        }
        List<String> fields = new ArrayList<>();
        if (item.has("otherFields")) {
            JSONArray names = item.getJSONObject("otherFields").names();
            for (int i = 0; i < names.length(); i++) {
                fields.add(names.getString(i));
            }
        }
        return itemJson(item, fields);
    }

    /** The item as sent: its otherFields become {"entry":[{"key","value"}...]} for the keys asked. */
    private static JSONObject itemJson(JSONObject item, List<String> otherFields) throws JSONException {
        JSONObject json = copy(item);
        json.remove("otherFields");
        JSONObject fields = item.optJSONObject("otherFields");
        JSONArray entry = new JSONArray();
        for (String key : otherFields) {
            if (fields != null && fields.has(key)) {
                entry.put(new JSONObject().put("key", key).put("value", fields.getString(key)));
            }
        }
        if (!otherFields.isEmpty()) {
            json.put("otherFields", new JSONObject().put("entry", entry));
        }
        return json;
    }

    private JSONObject hasNewUpdates(Params p) throws JSONException {
        Date since;
        try {
            since = updateFormat().parse(p.require("updatedate"));
        } catch (ParseException e) {
            throw new Failure(400, "Bad updatedate, expected yyyy-MM-dd HH:mm:ss");
        }
        return new JSONObject()
                .put("hasNewUpdate", newestUpdate.after(since))
                .put("currentServerDate", now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    private JSONObject dateTime() throws JSONException {
        ZonedDateTime now = now();
        return new JSONObject()
                .put("year", now.getYear())
                .put("month", now.getMonthValue())
                .put("day", now.getDayOfMonth())
                .put("hour", now.getHour())
                .put("minute", now.getMinute())
                .put("second", now.getSecond())
                .put("millisecond", now.getNano() / 1_000_000)
                .put("ampm", now.getHour() < 12 ? 0 : 1);
    }

    // ---- members ----

    private JSONObject addMember(JSONObject member) throws JSONException {
        member.put("id", nextMemberId++);
        member.put("points", member.optInt("points", 0));
        member.put("history", new JSONArray());
        members.put(member.getInt("id"), member);
        return member;
    }

    JSONObject memberOrNull(String id) {
        try {
            return id == null ? null : members.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JSONObject memberByEmail(String email) {
        for (JSONObject member : members.values()) {
            if (member.optString("email").equalsIgnoreCase(email.trim())) {
                return member;
            }
        }
        return null;
    }

    /** The member as the app reads it: id and the profile keys, no password or points. */
    private static JSONObject memberJson(JSONObject member) throws JSONException {
        JSONObject json = new JSONObject().put("id", member.getInt("id"));
        for (String key : MEMBER_KEYS) {
            json.put(key, member.optString(key));
        }
        return json;
    }

    private JSONObject register(Params p) throws JSONException {
        String email = p.get("email") != null ? p.require("email") : p.require("username");
        String password = p.require("password");
        if (memberByEmail(email) != null) {
            throw new Failure(409, "Email already registered: " + email);
        }
        JSONObject member = new JSONObject();
        for (String key : MEMBER_KEYS) {
            member.put(key, p.get(key) == null ? "" : p.get(key));
        }
        member.put("email", email);
        member.put("password", password);
        return memberJson(addMember(member));
    }

    private JSONObject login(Params p) throws JSONException {
        JSONObject member = memberByEmail(p.require("username"));
        if (member == null || !member.getString("password").equals(p.get("password"))) {
            throw new Failure(401, "Invalid username or password");
        }
        return memberJson(member);
    }

    private JSONObject updateMember(Params p) throws JSONException {
        JSONObject member = memberOrNull(p.require("id"));
        if (member == null) {
            throw new Failure(404, "Unknown member " + p.get("id"));
        }
        String email = p.get("email");
        if (email != null && !email.trim().isEmpty()) {
            JSONObject owner = memberByEmail(email);
            if (owner != null && owner != member) {
                throw new Failure(409, "Email already registered: " + email);
            }
        }
        for (String key : MEMBER_KEYS) {
            if (p.get(key) != null && !("email".equals(key) && p.get(key).trim().isEmpty())) {
                member.put(key, p.get(key));
            }
        }
        return memberJson(member);
    }

    private JSONObject updatePassword(Params p) throws JSONException {
        JSONObject member = memberOrNull(p.get("id"));
        String newPassword = p.get("newpassword");
        boolean ok = member != null && member.getString("password").equals(p.get("oldpassword"))
                && newPassword != null && !newPassword.isEmpty();
        if (ok) {
            member.put("password", newPassword);
        }
        return new JSONObject().put("success", ok);
    }

    private JSONObject forgotPassword(Params p) throws JSONException {
        String email = p.get("email") == null ? "" : p.get("email").trim();
        JSONObject member = email.isEmpty() ? null : memberByEmail(email);
        return new JSONObject().put("success", member != null).put("notificationMessage", member != null
                ? "Instructions to reset your password were sent to " + email + "."
                : "No account is registered with " + (email.isEmpty() ? "that email" : email) + ".");
    }

    // ---- orders ----

    private JSONObject checkout(Params p) throws JSONException {
        JSONObject member = memberOrNull(p.require("memberId"));
        if (member == null) {
            throw new Failure(404, "Unknown member " + p.get("memberId"));
        }
        List<String> ids = p.all("itemIds");
        List<String> qtys = p.all("itemQtys");
        if (ids.isEmpty() || ids.size() != qtys.size()) {
            throw new Failure(400, "itemIds and itemQtys must be given in pairs");
        }
        JSONArray lines = new JSONArray();
        double total = 0;
        for (int i = 0; i < ids.size(); i++) {
            JSONObject item = items.get((int) number(ids.get(i), "itemIds"));
            if (item == null || (item.getInt("groupId") != 475 && item.getInt("groupId") != 488)) {
                throw new Failure(400, "Unknown item " + ids.get(i));
            }
            long qty = number(qtys.get(i), "itemQtys");
            if (qty < 1) {
                throw new Failure(400, "Bad quantity " + qtys.get(i));
            }
            double amount = item.getDouble("price") * qty;
            total += amount;
            lines.put(new JSONObject().put("itemId", item.getInt("id")).put("name", item.getString("name"))
                    .put("qty", qty).put("price", item.getDouble("price")).put("amount", amount));
        }
        double shipping = 0;
        if (p.get("shippingCostAmount") != null && !p.get("shippingCostAmount").isEmpty()) {
            try {
                shipping = Double.parseDouble(p.get("shippingCostAmount"));
            } catch (NumberFormatException e) {
                throw new Failure(400, "Bad shippingCostAmount " + p.get("shippingCostAmount"));
            }
        }
        JSONObject order = new JSONObject().put("id", nextOrderId++).put("memberId", member.getInt("id"))
                .put("date", now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US)));
        for (String key : new String[] { "paymentType", "shippingType", "name", "address1", "phoneNumber",
                "city", "state", "country", "comments", "branch" }) {
            order.put(key, p.get(key) == null ? "" : p.get(key));
        }
        order.put("lines", lines).put("shippingCostAmount", shipping).put("total", total + shipping);
        orders.add(order);
        return new JSONObject().put("id", order.getInt("id"));
    }

    JSONObject orderOrNull(String id) {
        for (JSONObject order : orders) {
            if (String.valueOf(order.optInt("id")).equals(id)) {
                return order;
            }
        }
        return null;
    }

    // ---- helpers ----

    static long number(String value, String name) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, "Bad " + name + ": " + value);
        }
    }

    private static Date promoDate(String value, String name) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(value);
        } catch (ParseException e) {
            throw new Failure(400, "Bad " + name + ", expected MM/dd/yyyy HH:mm:ss: " + value);
        }
    }

    static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
