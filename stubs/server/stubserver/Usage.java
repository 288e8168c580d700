// Replacement for the mobile-data usage service at https://usage.api.example/v0/cdr/data/usage/overall/customer/<id>
// and https://usage-new.api.example/cdrsvc/v0/cdr/data/usage/overall/customer/<id> (part of StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Serves usage for one line from the read-only accounts array. A path under the given prefix must
 * carry a Bearer token (else 401) and name a known, active line (else 404 or 403). It then gets
 * every line of that line's account, plus, for a shared plan, a group whose bytes are the total of
 * those lines.
 */
final class Usage {

    private final JsonArray accounts; // from data.json; read only

    Usage(JsonArray accounts) {
        this.accounts = accounts;
    }

    /** prefix is the path form of the host that was called; a path of another form is not found. */
    StubServer.Reply handle(String prefix, String path, String authorization) {
        String lineId = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        if (lineId.isEmpty() || lineId.contains("/")) {
            return StubServer.notFound(path);
        }
        if (bearerToken(authorization).isEmpty()) {
            return failure(401, 40100);
        }
        JsonObject account = null;
        JsonObject line = null;
        for (JsonElement a : accounts) {
            for (JsonElement l : a.getAsJsonObject().getAsJsonArray("lines")) {
                if (l.getAsJsonObject().get("id").getAsString().equals(lineId)) {
                    account = a.getAsJsonObject();
                    line = l.getAsJsonObject();
                }
            }
        }
        if (line == null) {
            return failure(404, 40400);
        }
        if (!line.get("active").getAsBoolean()) {
            return failure(403, 40257);
        }

        JsonObject data = new JsonObject();
        data.addProperty("startDate", account.get("startDate").getAsString());
        data.addProperty("endDate", account.get("endDate").getAsString());
        JsonArray users = new JsonArray();
        long total = 0;
        for (JsonElement l : account.getAsJsonArray("lines")) {
            JsonObject in = l.getAsJsonObject();
            JsonObject user = new JsonObject();
            user.addProperty("id", in.get("id").getAsString());
            user.addProperty("firstName", in.get("firstName").getAsString());
            user.addProperty("bytes", in.get("bytes").getAsLong());
            user.addProperty("maxBytes", in.get("maxBytes").getAsLong());
            user.addProperty("isProrated", in.get("isProrated").getAsBoolean());
            users.add(user);
            total += in.get("bytes").getAsLong();
        }
        data.add("users", users);
        if ("shared".equals(account.get("plan").getAsString())) {
            JsonObject plan = account.getAsJsonObject("group");
            JsonObject group = new JsonObject();
            group.addProperty("bytes", total);
            group.addProperty("maxBytes", plan.get("maxBytes").getAsLong());
            group.addProperty("isProrated", plan.get("isProrated").getAsBoolean());
            data.add("group", group);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "SUCCESS");
        body.add("data", data);
        return new StubServer.Reply(200, body);
    }

    private static String bearerToken(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return "";
        }
        return authorization.substring(7).trim();
    }

    private static StubServer.Reply failure(int status, int resCode) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "FAILURE");
        body.addProperty("resCode", resCode);
        return new StubServer.Reply(status, body);
    }
}
