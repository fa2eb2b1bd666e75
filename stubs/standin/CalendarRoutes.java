// Part of the services stand-in (see StandInService): the sharing of the calendar's agendas
// (/third/tasks/agenda/*; the agendas themselves are kept by TaskRoutes, per account). Each
// account keeps the members of its shared agendas: sharing makes the owner the first member and
// gives the agenda its share id (its guid), which the next pull hands back. An agenda's detail tells
// the caller's right (the owner may edit and share), members are listed page by page, a member's
// right is changed (chmod) and the agendas of a share id are listed.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.StandInService.Account;
import standin.TaskRoutes.Row;
import standin.TaskRoutes.Store;

final class CalendarRoutes {

    private static final String AGENDA = TaskRoutes.TASKS + "agenda/";

    /** The members of each shared agenda of one account: agenda guid to (user id to member). */
    static final class Members extends LinkedHashMap<String, Map<String, JsonObject>> {
    }

    interface Answer {
        JsonObject make(Account account, Store store, Members members, JsonObject body);
    }

    static void register(StandInService s) {
        s.route(AGENDA + "detail", ex -> answer(s, ex, CalendarRoutes::detail));
        s.route(AGENDA + "share", ex -> answer(s, ex, CalendarRoutes::share));
        s.route(AGENDA + "members", ex -> answer(s, ex, CalendarRoutes::members));
        s.route(AGENDA + "chmod", ex -> answer(s, ex, CalendarRoutes::chmod));
        s.route(AGENDA + "listBySharedId", ex -> answer(s, ex, CalendarRoutes::listByShareId));
    }

    /** The agenda with the caller's right: the owner's is edit and share, a member's its own. */
    private static JsonObject detail(Account account, Store st, Members members, JsonObject b) {
        Row row = st.agendas.get(TaskRoutes.string(b, "agendaGuid"));
        if (row == null) {
            return TaskRoutes.reply("AGENDA_NOT_EXIST", null, null);
        }
        Map<String, JsonObject> of = members.get(TaskRoutes.string(row.data, "guid"));
        JsonObject me = of == null ? null : of.get(String.valueOf(account.id));
        JsonObject reply = TaskRoutes.reply("NONE", "agenda", row.data);
        reply.addProperty("mod", me != null ? TaskRoutes.string(me, "mod") : "EDIT_AND_SHARE");
        reply.addProperty("isShared", of != null && !of.isEmpty());
        reply.addProperty("enableShare", true);
        return reply;
    }

    /** Shares the agenda (the caller becomes its first member) or, with quit, leaves it. */
    private static JsonObject share(Account account, Store st, Members members, JsonObject b) {
        String guid = TaskRoutes.string(b, "agendaGuid");
        Row row = st.agendas.get(guid);
        if (row == null) {
            return TaskRoutes.reply("AGENDA_NOT_EXIST", null, null);
        }
        String me = String.valueOf(account.id);
        if (b.has("quit") && b.get("quit").getAsBoolean()) {
            Map<String, JsonObject> of = members.get(guid);
            if (of == null || of.remove(me) == null) {
                return TaskRoutes.reply("AGENDA_NOT_SHARE", null, null);
            }
            return TaskRoutes.reply("NONE", null, null);
        }
        Map<String, JsonObject> of = members.computeIfAbsent(guid, k -> new LinkedHashMap<>());
        if (!of.containsKey(me)) {
            JsonObject member = new JsonObject();
            member.addProperty("userId", me);
            member.addProperty("nickname", account.name != null ? account.name : account.username);
            member.addProperty("email", account.email);
            member.addProperty("mod", "EDIT_AND_SHARE");
            of.put(me, member);
        }
        if (TaskRoutes.string(row.data, "shareId") == null) {
            row.data.addProperty("shareId", guid);
            row.stamp = st.tick();
        }
        return TaskRoutes.reply("NONE", null, null);
    }

    /** One page (pageNumber from 1) of the agenda's members, and the caller's own entry. */
    private static JsonObject members(Account account, Store st, Members members, JsonObject b) {
        String guid = TaskRoutes.string(b, "agendaGuid");
        if (!st.agendas.containsKey(guid)) {
            return TaskRoutes.reply("AGENDA_NOT_EXIST", null, null);
        }
        List<JsonObject> all = new ArrayList<>(members.getOrDefault(guid, Map.of()).values());
        JsonObject page = b.has("page") ? b.getAsJsonObject("page") : new JsonObject();
        int size = Math.max(1, (int) TaskRoutes.number(page, "pageSize"));
        int number = Math.max(1, (int) TaskRoutes.number(page, "pageNumber"));
        JsonArray list = new JsonArray();
        for (int i = (number - 1) * size; i < all.size() && i < number * size; i++) {
            list.add(all.get(i));
        }
        JsonObject answered = new JsonObject();
        answered.addProperty("pageNumber", number);
        answered.addProperty("pageSize", size);
        answered.addProperty("total", all.size());
        JsonObject reply = TaskRoutes.reply("NONE", "members", list);
        reply.addProperty("ownerId", account.id);
        reply.add("page", answered);
        reply.add("current", members.getOrDefault(guid, Map.of()).get(String.valueOf(account.id)));
        reply.addProperty("lastSyncTime", String.valueOf(st.clock));
        return reply;
    }

    /** Sets a member's right (mod). */
    private static JsonObject chmod(Account account, Store st, Members members, JsonObject b) {
        String guid = TaskRoutes.string(b, "agendaGuid");
        if (!st.agendas.containsKey(guid)) {
            return TaskRoutes.reply("AGENDA_NOT_EXIST", null, null);
        }
        JsonObject member = members.getOrDefault(guid, Map.of()).get(TaskRoutes.string(b, "userId"));
        if (member == null) {
            return TaskRoutes.reply("REMOVED_FROM_AGENDA", null, null);
        }
        member.addProperty("mod", TaskRoutes.string(b, "mod"));
        return TaskRoutes.reply("NONE", null, null);
    }

    /** The agendas of a share id (an agenda without one is its own, by guid). */
    private static JsonObject listByShareId(Account account, Store st, Members members, JsonObject b) {
        String shareId = TaskRoutes.string(b, "shareId");
        JsonArray list = new JsonArray();
        for (Row row : st.agendas.values()) {
            String own = TaskRoutes.string(row.data, "shareId");
            if (shareId != null && shareId.equals(own != null ? own : TaskRoutes.string(row.data, "guid"))) {
                list.add(row.data);
            }
        }
        JsonObject reply = TaskRoutes.reply("NONE", "agendas", list);
        reply.addProperty("lastUpdateTime", st.clock);
        return reply;
    }

    /** Answers with the JSON made for the caller's account: 401 without a known token. */
    private static void answer(StandInService s, HttpExchange ex, Answer answer) throws IOException {
        String header = ex.getRequestHeaders().getFirst("authorization");
        Account account;
        try {
            account = s.account(header == null ? null : TaskRoutes.decode(header));
        } catch (Exception e) {
            StandInService.json(ex, 401, "{\"code\":\"AUTH_REJECTED\"}");
            return;
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        Store store = account.data("tasks", Store::new);
        Members members = account.data("agendaMembers", Members::new);
        JsonObject reply;
        synchronized (store) {
            reply = answer.make(account, store, members, body);
        }
        StandInService.json(ex, 200, reply.toString());
    }
}
