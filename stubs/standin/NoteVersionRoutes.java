// Part of the services stand-in (see StandInService): the versions of rich-text notes
// (/third/rte/version/create and /third/rte/version/list/{shard}/{guid}/offset/{ts}/limit/{n}).
// Keeps per account the versions the program creates (snapshot, description, collaborators, stamped
// with the time they arrive) and lists a note's versions older than the offset, newest first, a page
// at a time ("more" when older ones are left). Both calls carry the account's token in "auth".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import standin.StandInService.Account;

final class NoteVersionRoutes {

    private final StandInService s;

    /** The last stamp given, so that versions made in the same millisecond still differ. */
    private long lastStamp;

    private NoteVersionRoutes(StandInService s) {
        this.s = s;
    }

    static void register(StandInService s) {
        NoteVersionRoutes r = new NoteVersionRoutes(s);
        s.route("/third/rte/version/create", r::create);
        s.route("/third/rte/version/list/", r::list);
    }

    private Account account(HttpExchange ex) throws IOException {
        try {
            return s.account(ex.getRequestHeaders().getFirst("auth"));
        } catch (Exception e) {
            StandInService.json(ex, 401, "{\"code\":401}");
            return null;
        }
    }

    /** An account's versions by note guid, oldest first. */
    private static Map<String, List<JsonObject>> versions(Account account) {
        return account.data("noteversions", HashMap::new);
    }

    private void create(HttpExchange ex) throws IOException {
        Account account = account(ex);
        if (account == null) {
            return;
        }
        JsonObject request = JsonParser.parseString(
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!request.has("guid") || !request.has("snapshot")) {
            StandInService.json(ex, 400, "{\"code\":400}");
            return;
        }
        JsonObject version = new JsonObject();
        synchronized (this) {
            lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
            version.addProperty("ts", lastStamp);
        }
        version.add("snapshot", request.get("snapshot"));
        if (request.has("desc")) {
            version.add("desc", request.get("desc"));
        }
        version.add("uids", request.has("collaboraters") ? request.get("collaboraters") : new JsonObject());
        synchronized (account) {
            versions(account).computeIfAbsent(request.get("guid").getAsString(), g -> new ArrayList<>()).add(version);
        }
        StandInService.json(ex, 200, "{\"code\":0}");
    }

    private void list(HttpExchange ex) throws IOException {
        Account account = account(ex);
        if (account == null) {
            return;
        }
        // {shard}/{guid}/offset/{ts}/limit/{n}
        String[] parts = ex.getRequestURI().getPath().substring("/third/rte/version/list/".length()).split("/");
        if (parts.length != 6 || !"offset".equals(parts[2]) || !"limit".equals(parts[4])) {
            StandInService.json(ex, 404, "{\"code\":404}");
            return;
        }
        long offset = Long.parseLong(parts[3]);
        int limit = Integer.parseInt(parts[5]);
        JsonArray data = new JsonArray();
        boolean more = false;
        synchronized (account) {
            List<JsonObject> note = versions(account).getOrDefault(parts[1], new ArrayList<>());
            for (int i = note.size() - 1; i >= 0; i--) {
                if (note.get(i).get("ts").getAsLong() < offset) {
                    if (data.size() == limit) {
                        more = true;
                        break;
                    }
                    data.add(note.get(i));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("more", more);
        reply.add("data", data);
        StandInService.json(ex, 200, reply.toString());
    }
}
