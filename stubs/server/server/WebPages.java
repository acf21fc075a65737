/*
 * Part of the replacement of the app's backend server (see BackendServer): the web pages the
 * app shows in its WebViews, the payment page (a billing stand-in that answers unpaid unless a
 * test called BackendServer.setPaid) and the images, which are drawn here as small PNGs.
 * Each page that needs a member answers 404 with a page saying so when the member is unknown;
 * a refused scan answers 4xx with a page giving the reason.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.imageio.ImageIO;

class WebPages {

    /** An HTML page and its status code. */
    static class Page {
        final int code;
        final String html;

        Page(int code, String title, String body) {
            this(code, title, body, "");
        }

        Page(int code, String title, String body, String head) {
            this.code = code;
            this.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + head
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                    + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        }
    }

    private final BackendServer server;

    WebPages(BackendServer server) {
        this.server = server;
    }

    private static Page unknownMember(String id) {
        return new Page(404, "Unknown member", "<p>No member has the id " + esc(id) + ".</p>");
    }

    private static String fullName(JSONObject member) {
        return member.optString("firstname") + " " + member.optString("lastname");
    }

    Page rewards(BackendServer.Params p) throws JSONException {
        JSONObject member = server.memberOrNull(p.get("member_id"));
        if (member == null) {
            return unknownMember(p.get("member_id"));
        }
        StringBuilder body = new StringBuilder("<p>" + esc(fullName(member)) + "</p><p>Points: <b id=\"points\">"
                + member.getInt("points") + "</b></p>");
        JSONArray history = member.getJSONArray("history");
        body.append(history.length() == 0 ? "<p>No points earned or spent yet.</p>" : "<ul>");
        for (int i = 0; i < history.length(); i++) {
            body.append("<li>").append(esc(history.getString(i))).append("</li>");
        }
        body.append(history.length() == 0 ? "" : "</ul>");
        return new Page(200, "My Rewards", body.toString());
    }

    Page qrReward(BackendServer.Params p) throws JSONException {
        JSONObject member = server.memberOrNull(p.get("member_id"));
        if (member == null) {
            return unknownMember(p.get("member_id"));
        }
        return new Page(200, "My Code", "<p>Show this code at the counter:</p><p><b id=\"code\">MEMBER-"
                + member.getInt("id") + "</b></p><p>" + esc(fullName(member)) + " - "
                + member.getInt("points") + " points</p>");
    }

    Page availableRewards() throws JSONException {
        JSONArray rewards = server.data.getJSONArray("rewards");
        StringBuilder body = new StringBuilder("<table><tr><th>Reward</th><th>Points</th><th>Code</th></tr>");
        for (int i = 0; i < rewards.length(); i++) {
            JSONObject reward = rewards.getJSONObject(i);
            body.append("<tr><td>").append(esc(reward.getString("name"))).append("</td><td>")
                    .append(reward.getInt("points")).append("</td><td>").append(esc(reward.getString("code")))
                    .append("</td></tr>");
        }
        return new Page(200, "Available Rewards", body.append("</table>").toString());
    }

    Page qrCheck(BackendServer.Params p) throws JSONException {
        JSONObject member = server.memberOrNull(p.get("memberId"));
        if (member == null) {
            return unknownMember(p.get("memberId"));
        }
        String code = p.get("qrCode") == null ? "" : p.get("qrCode").trim();
        String action = p.get("action") == null ? "" : p.get("action");
        if ("addpoints".equals(action)) {
            int points = receiptPoints(code);
            if (points < 0) {
                return new Page(404, "Points not added", "<p>" + esc(code) + " is not a receipt code.</p>");
            }
            if (!server.usedReceipts.add(code)) {
                return new Page(409, "Points not added", "<p>Receipt " + esc(code)
                        + " was already scanned.</p>");
            }
            member.put("points", member.getInt("points") + points);
            member.getJSONArray("history").put("+" + points + " points: receipt " + code);
            return new Page(200, "Points added", "<p>" + points + " points added for receipt " + esc(code)
                    + ".</p><p>You now have <b id=\"points\">" + member.getInt("points") + "</b> points.</p>");
        }
        if ("enterreward".equals(action)) {
            JSONObject reward = reward(code);
            if (reward == null) {
                return new Page(404, "Reward not redeemed", "<p>" + esc(code) + " is not a reward code.</p>");
            }
            int cost = reward.getInt("points");
            if (member.getInt("points") < cost) {
                return new Page(409, "Reward not redeemed", "<p>" + esc(reward.getString("name")) + " needs "
                        + cost + " points; you have " + member.getInt("points") + ".</p>");
            }
            member.put("points", member.getInt("points") - cost);
            member.getJSONArray("history").put("-" + cost + " points: " + reward.getString("name"));
            return new Page(200, "Reward redeemed", "<p>Enjoy your " + esc(reward.getString("name"))
                    + ".</p><p>You now have <b id=\"points\">" + member.getInt("points") + "</b> points.</p>");
        }
        return new Page(400, "Unknown action", "<p>The action " + esc(action) + " is not known.</p>");
    }

    /** Points of a receipt code: "RCPT-<orderId>" gives floor(total / 10), or a code listed in the data; -1 if none. */
    private int receiptPoints(String code) throws JSONException {
        if (code.startsWith("RCPT-")) {
            JSONObject order = server.orderOrNull(code.substring(5));
            if (order != null) {
                return (int) Math.floor(order.getDouble("total") / 10);
            }
        }
        JSONArray receipts = server.data.getJSONArray("receipts");
        for (int i = 0; i < receipts.length(); i++) {
            if (receipts.getJSONObject(i).getString("code").equals(code)) {
                return receipts.getJSONObject(i).getInt("points");
            }
        }
        return -1;
    }

    private JSONObject reward(String code) throws JSONException {
        JSONArray rewards = server.data.getJSONArray("rewards");
        for (int i = 0; i < rewards.length(); i++) {
            if (rewards.getJSONObject(i).getString("code").equals(code)) {
                return rewards.getJSONObject(i);
            }
        }
        return null;
    }

    /** The form, or, when it comes with answers (q1, q2, ... or comments), keeps them and thanks. */
    Page survey(BackendServer.Params p) throws JSONException {
        String id = p.get("memberid");
        JSONObject member = server.memberOrNull(id);
        if (member == null) {
            return unknownMember(id);
        }
        JSONArray questions = server.data.getJSONArray("surveyQuestions");
        JSONObject answers = new JSONObject();
        for (int i = 0; i < questions.length(); i++) {
            String answer = p.get("q" + (i + 1));
            if (answer != null && !answer.isEmpty()) {
                answers.put(questions.getString(i), answer);
            }
        }
        String comments = p.get("comments");
        if (comments != null && !comments.isEmpty()) {
            answers.put("Comments", comments);
        }
        if (answers.length() > 0) {
            answers.put("date", server.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US)));
            server.surveys.put(member.getInt("id"), answers);
            return new Page(200, "Thank you", "<p>Thank you, " + esc(member.optString("firstname"))
                    + ". We received your answers.</p>");
        }
        StringBuilder body = new StringBuilder();
        JSONObject last = server.surveys.get(member.getInt("id"));
        if (last != null) {
            body.append("<p>Your last answers (").append(esc(last.getString("date"))).append("):</p><ul>");
            JSONArray keys = last.names();
            for (int i = 0; i < keys.length(); i++) {
                if (!"date".equals(keys.getString(i))) {
                    body.append("<li>").append(esc(keys.getString(i))).append(": ")
                            .append(esc(last.getString(keys.getString(i)))).append("</li>");
                }
            }
            body.append("</ul>");
        }
        body.append("<form method=\"post\" action=\"").append(BackendServer.BASE).append("/survey\">")
                .append("<input type=\"hidden\" name=\"memberid\" value=\"").append(member.getInt("id")).append("\">");
        for (int i = 0; i < questions.length(); i++) {
            body.append("<p>").append(esc(questions.getString(i))).append("<br>");
            for (int rating = 1; rating <= 5; rating++) {
                body.append("<label><input type=\"radio\" name=\"q").append(i + 1).append("\" value=\"")
                        .append(rating).append("\">").append(rating).append("</label> ");
            }
            body.append("</p>");
        }
        body.append("<p>Comments<br><textarea name=\"comments\"></textarea></p>")
                .append("<p><input type=\"submit\" value=\"Send\"></p></form>");
        return new Page(200, "Survey", body.toString());
    }

    Page orderHistory(BackendServer.Params p) throws JSONException {
        JSONObject member = server.memberOrNull(p.get("member_id"));
        if (member == null) {
            return unknownMember(p.get("member_id"));
        }
        StringBuilder body = new StringBuilder();
        for (JSONObject order : server.orders) {
            if (order.getInt("memberId") != member.getInt("id")) {
                continue;
            }
            body.append("<div class=\"order\"><h2>Order ").append(order.getInt("id")).append("</h2><p>")
                    .append(esc(order.getString("date"))).append(" - ").append(esc(order.getString("shippingType")))
                    .append(" - ").append(esc(paymentStatus(order))).append("</p><ul>");
            JSONArray lines = order.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                body.append("<li>").append(line.getInt("qty")).append(" x ").append(esc(line.getString("name")))
                        .append(" ").append(money(line.getDouble("amount"))).append("</li>");
            }
            body.append("</ul><p>Total: ").append(money(order.getDouble("total"))).append("</p></div>");
        }
        return new Page(200, "Order History", body.length() == 0 ? "<p>No orders yet.</p>" : body.toString());
    }

    private String paymentStatus(JSONObject order) throws JSONException {
        if (!"I_PAY88".equals(order.getString("paymentType"))) {
            return "pay in cash";
        }
        return server.paidCarts.contains(String.valueOf(order.getInt("id"))) ? "paid online" : "not paid";
    }

    /** The billing stand-in: leads on to the result page, paid only if a test called setPaid. */
    Page payment(BackendServer.Params p) throws JSONException {
        String cartId = p.get("cartId") == null ? "" : p.get("cartId");
        JSONObject order = server.orderOrNull(cartId);
        String note;
        boolean paid = false;
        if (order == null) {
            note = "There is no order " + cartId + ".";
        } else if (!"ipay".equals(p.get("paymenttype"))) {
            note = "The payment type " + p.get("paymenttype") + " is not accepted.";
        } else {
            note = "Order " + cartId + ": " + money(order.getDouble("total")) + ".";
            paid = server.paidCarts.contains(cartId);
        }
        String result = BackendServer.BASE + "/payment/result?cartId="
                + URLEncoder.encode(cartId, StandardCharsets.UTF_8) + "&status="
                + (paid ? "paid" : "failed");
        return new Page(200, "Online Payment", "<p>" + esc(note) + "</p><p>"
                + (paid ? "The payment was received." : "The payment was not made.")
                + "</p><p><a href=\"" + result + "\">Continue</a></p>",
                "<meta http-equiv=\"refresh\" content=\"1;url=" + result + "\">");
    }

    Page paymentResult(BackendServer.Params p) throws JSONException {
        String cartId = p.get("cartId") == null ? "" : p.get("cartId");
        JSONObject order = server.orderOrNull(cartId);
        if (order != null && server.paidCarts.contains(cartId)) {
            return new Page(200, "Payment received", "<p>Order " + esc(cartId) + " is paid: "
                    + money(order.getDouble("total")) + ".</p>");
        }
        return new Page(200, "Payment failed", "<p>Order " + esc(cartId) + " was not paid.</p>");
    }

    /** A small PNG of one colour taken from the path; its image1/thumbnail/original variants share it. */
    static byte[] image(String path) throws IOException {
        String base = path.replace("thumbnail", "image1").replace("original", "image1");
        Color color = Color.getHSBColor((base.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        int size = path.contains("thumbnail") ? 48 : 96;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String money(double amount) {
        return String.format(Locale.US, "P %,.2f", amount);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
