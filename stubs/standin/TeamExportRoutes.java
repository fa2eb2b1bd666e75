// Part of the services stand-in (see StandInService): export to the team service
// (/third/businessService/...). getConnection (personalAuthToken) answers whether the account is
// bound to the team service; syncImport (type, guid, "auth" header) takes, for a bound account, a
// note it stores (types 1 and 2, NoteStoreRoutes) or a library material it holds (type 3,
// LibraryRoutes) and keeps a copy among its exports: status 0; 13015 when the account is not bound;
// 404 when it holds no such note or material. No screen of the program binds an account.
// TEST ONLY: POST /standin-test/team/bind ("auth" header) binds the account;
// GET /standin-test/team/exports ("auth" header) answers {"exports": [its copies, oldest first]}.
package standin;

import app.auth.Note;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.Map;
import standin.StandInService.Account;

final class TeamExportRoutes {

    /** An account's binding to the team service and what it exported there. */
    static final class Team {
        boolean bound;
        final JsonArray exports = new JsonArray();
    }

    private TeamExportRoutes() {}

    static void register(StandInService s) {
        s.route("/third/businessService/business/getConnection", ex -> {
            Account account = account(s, ex, StandInService.form(ex).get("personalAuthToken"));
            if (account == null) {
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("hasConnection", team(account).bound);
            JsonObject reply = reply(0);
            reply.add("data", data);
            StandInService.json(ex, 200, reply.toString());
        });
        s.route("/third/businessService/syncImport", ex -> {
            Map<String, String> form = StandInService.form(ex);
            Account account = account(s, ex, ex.getRequestHeaders().getFirst("auth"));
            if (account != null) {
                StandInService.json(ex, 200, reply(syncImport(account, form.get("type"), form.get("guid"))).toString());
            }
        });
        s.route("/standin-test/team/bind", ex -> {
            Account account = account(s, ex, ex.getRequestHeaders().getFirst("auth"));
            if (account != null) {
                Team team = team(account);
                synchronized (team) {
                    team.bound = true;
                }
                StandInService.json(ex, 200, reply(0).toString());
            }
        });
        s.route("/standin-test/team/exports", ex -> {
            Account account = account(s, ex, ex.getRequestHeaders().getFirst("auth"));
            if (account != null) {
                Team team = team(account);
                JsonObject reply = new JsonObject();
                synchronized (team) {
                    reply.add("exports", team.exports.deepCopy());
                }
                StandInService.json(ex, 200, reply.toString());
            }
        });
    }

    /** Copies the account's note (type 1 or 2) or material (type 3) among its exports; the status. */
    private static int syncImport(Account account, String type, String guid) {
        Team team = team(account);
        synchronized (team) {
            if (!team.bound) {
                return 13015;
            }
        }
        JsonObject copy = new JsonObject();
        if ("1".equals(type) || "2".equals(type)) {
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(account);
            synchronized (store) {
                Note note = guid == null ? null : store.notes.get(guid);
                if (note == null) {
                    return 404;
                }
                copy.addProperty("title", note.getTitle());
                copy.addProperty("content", note.getContent());
            }
        } else if ("3".equals(type)) {
            synchronized (account) {
                JsonObject material = guid == null ? null
                        : account.data("library.materials", LibraryRoutes.Materials::new).byId.get(guid);
                if (material == null) {
                    return 404;
                }
                copy.add("material", material.deepCopy());
            }
        } else {
            return 404;
        }
        copy.addProperty("type", Integer.parseInt(type));
        copy.addProperty("guid", guid);
        synchronized (team) {
            team.exports.add(copy);
        }
        return 0;
    }

    private static Team team(Account account) {
        return account.data("team", Team::new);
    }

    /** The account of the token; null, after a 401 answer, for an unknown one. */
    private static Account account(StandInService s, HttpExchange ex, String token) throws IOException {
        try {
            return s.account(token);
        } catch (Exception e) {
            StandInService.json(ex, 401, reply(401).toString());
            return null;
        }
    }

    private static JsonObject reply(int status) {
        JsonObject common = new JsonObject();
        common.addProperty("status", status);
        common.addProperty("msg", status == 0 ? "ok" : status == 13015 ? "not bound to the team service" : "not found");
        JsonObject reply = new JsonObject();
        reply.add("commonResponse", common);
        return reply;
    }
}
