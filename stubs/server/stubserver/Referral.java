// Replacement for the referral service at https://www.ref-r.com/campaign/mobile_app/ (part of StubServer):
// brand and campaigns come from data.json, users, invites, contacts and tracked events are recorded in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers six referral endpoints under one path prefix, replying 404 for any other path and an
 * Authentication "fail" body when the bid and bid_e parameters don't match the brand object. A
 * user is looked up by email, ignoring case, or by mobile when no email is given. On first lookup
 * the user is created with the next id from 1001 and a code made of up to three letters of fname
 * plus that id. Invites, contact lists keyed by user and campaign, and tracking events are
 * appended to lists, and stats() counts them into the HTML referral_stats string. handle is
 * synchronized, so only one request at a time changes this shared state.
 */
final class Referral {

    private static final String PREFIX = "/campaign/mobile_app/";
    private static final Set<String> ENDPOINTS = Set.of(
            "widgetDetails", "userDetails", "thankyouMsg", "update_contact_details", "tracking", "trackInvite");

    private record User(int id, String email, String fname, String mobile, String code) { }
    private record Invite(int userId, int campaignId, String channel) { }
    private record Event(String email, String event, String androidId, String orderId, String purchaseValue,
                         String actionType) { }

    private final JsonObject brand;
    private final List<User> users = new ArrayList<>();
    private final List<Invite> invites = new ArrayList<>();
    private final Map<String, List<JsonElement>> contacts = new HashMap<>(); // key "userID/campaignID"
    private final List<Event> events = new ArrayList<>();
    private int nextUserId = 1001;

    Referral(JsonObject brand) {
        this.brand = brand;
    }

    synchronized StubServer.Reply handle(String path, Map<String, String> p) {
        String endpoint = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        if (!ENDPOINTS.contains(endpoint)) {
            return StubServer.notFound(path);
        }
        JsonObject body;
        if (!brandMatches(p)) {
            body = answer("fail");
            body.addProperty("message", "Invalid bid or bid_e");
            if (endpoint.equals("userDetails")) {
                body.addProperty("userID", 0);
            }
        } else {
            switch (endpoint) {
                case "widgetDetails" -> body = widgetDetails();
                case "userDetails" -> body = userDetails(p);
                case "thankyouMsg" -> body = thankyouMsg(p);
                case "update_contact_details" -> body = updateContacts(p);
                case "tracking" -> body = tracking(p);
                default -> body = trackInvite(p);
            }
        }
        return new StubServer.Reply(200, body);
    }

    private boolean brandMatches(Map<String, String> p) {
        return brand.get("bid").getAsString().equals(param(p, "bid"))
                && brand.get("bid_e").getAsString().equals(param(p, "bid_e"));
    }

    private JsonObject widgetDetails() {
        JsonObject body = answer("success");
        body.addProperty("default_campaign", brand.get("default_campaign").getAsInt());
        body.add("campaigns", brand.getAsJsonArray("campaigns").deepCopy());
        return body;
    }

    private JsonObject userDetails(Map<String, String> p) {
        String email = param(p, "email");
        String mobile = param(p, "mobile");
        if (email.isEmpty() && mobile.isEmpty()) {
            JsonObject body = answer("Invalid user details");
            body.addProperty("userID", 0);
            return body;
        }
        User user = users.stream()
                .filter(u -> email.isEmpty() ? u.mobile().equals(mobile) : u.email().equalsIgnoreCase(email))
                .findFirst().orElse(null);
        if (user == null) {
            String fname = param(p, "fname");
            int id = nextUserId++;
            user = new User(id, email, fname, mobile, referralCode(fname, id));
            users.add(user);
        }
        JsonObject body = answer("success");
        body.addProperty("userID", user.id());
        body.addProperty("email", user.email());
        body.addProperty("fname", user.fname());
        body.addProperty("mobile", user.mobile());
        body.addProperty("referral_code", user.code());
        JsonObject userStats = new JsonObject();
        for (JsonElement campaign : brand.getAsJsonArray("campaigns")) {
            int campaignId = campaign.getAsJsonObject().get("campaignID").getAsInt();
            JsonObject stats = new JsonObject();
            stats.addProperty("referral_link", "https://www.ref-r.com/c/" + campaignId + "/" + user.code());
            stats.addProperty("unique_code", user.code() + "-" + campaignId);
            stats.addProperty("referral_stats", stats(user, campaignId));
            userStats.add(String.valueOf(campaignId), stats);
        }
        body.add("userStats2", userStats);
        return body;
    }

    private JsonObject thankyouMsg(Map<String, String> p) {
        String referrer = param(p, "referrer");
        User user = users.stream().filter(u -> u.code().equals(referrer)).findFirst().orElse(null);
        JsonObject body = answer(user == null ? "fail" : "success");
        body.addProperty("message", user == null ? "" : "Thank you for joining on " + user.fname() + "'s invitation!");
        return body;
    }

    private JsonObject updateContacts(Map<String, String> p) {
        String userId = param(p, "userID");
        User user = users.stream().filter(u -> String.valueOf(u.id()).equals(userId)).findFirst().orElse(null);
        Integer campaignId = intParam(p, "campaignID");
        JsonArray list;
        try {
            JsonElement parsed = JsonParser.parseString(param(p, "contacts"));
            list = parsed.isJsonArray() ? parsed.getAsJsonArray() : null;
        } catch (JsonParseException e) {
            list = null;
        }
        if (user == null || campaignId == null || list == null) {
            return answer("fail");
        }
        List<JsonElement> kept = contacts.computeIfAbsent(user.id() + "/" + campaignId, k -> new ArrayList<>());
        list.forEach(kept::add);
        JsonObject body = answer("success");
        body.addProperty("referral_stats", stats(user, campaignId));
        return body;
    }

    private JsonObject tracking(Map<String, String> p) {
        events.add(new Event(param(p, "email"), param(p, "event"), param(p, "android_id"), param(p, "orderID"),
                param(p, "purchaseValue"), param(p, "actionType")));
        return answer("success");
    }

    private JsonObject trackInvite(Map<String, String> p) {
        Integer userId = intParam(p, "userID");
        Integer campaignId = intParam(p, "campaignID");
        if (userId == null || campaignId == null) {
            return answer("fail");
        }
        invites.add(new Invite(userId, campaignId, param(p, "channel")));
        return answer("success");
    }

    /** The stats HTML, counted from what was recorded for this user and campaign. */
    private String stats(User user, int campaignId) {
        long shared = invites.stream()
                .filter(i -> i.userId() == user.id() && i.campaignId() == campaignId).count();
        int synced = contacts.getOrDefault(user.id() + "/" + campaignId, List.of()).size();
        // tracking carries no campaign: a user's events count in every campaign
        long tracked = user.email().isEmpty() ? 0 : events.stream()
                .filter(e -> e.email().equalsIgnoreCase(user.email())).count();
        return "<p>Invites shared: " + shared + "</p><p>Contacts synced: " + synced
                + "</p><p>Events tracked: " + tracked + "</p>";
    }

    /** Upper-cased first letters (up to 3) of the name, or "IR", followed by the user id: "ANN1001". */
    private static String referralCode(String fname, int id) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < fname.length() && letters.length() < 3; i++) {
            if (Character.isLetter(fname.charAt(i))) {
                letters.append(fname.charAt(i));
            }
        }
        String prefix = letters.length() == 0 ? "IR" : letters.toString().toUpperCase(Locale.ROOT);
        return prefix + id;
    }

    private static JsonObject answer(String authentication) {
        JsonObject body = new JsonObject();
        body.addProperty("Authentication", authentication);
        return body;
    }

    private static String param(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value.trim();
    }

    private static Integer intParam(Map<String, String> p, String name) {
        try {
            return Integer.valueOf(param(p, name));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
