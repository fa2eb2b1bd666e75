// Part of the services stand-in (see StandInService): the task service of each account (/third/tasks/*,
// authorization header: the auth token, Base64-encoded). Task sync keeps the tasks, lists and repeat
// rules pushed, each stamped with the service time it was stored at; a pull answers what was stored
// after the caller's last sync time, page by page. A pushed row older (clientUpdatedTime) than the
// stored one does not replace it: the reply hands the stored row back. Also the list endpoints
// (cooperation state, share link, share audit, templates), the matrix settings, the calendar's
// agendas (their sharing: CalendarRoutes) and the focus (pomodoro) records and settings, all kept
// per account.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.StandInService.Account;

final class TaskRoutes {

    static final String TASKS = "/third/tasks/";
    static final String INVENTORY = TASKS + "app/inventory/";

    /** A stored row and the service time it was stored at. */
    static final class Row {
        JsonObject data;
        long stamp;
    }

    /** What one account keeps here. */
    static final class Store {
        long clock;
        final Map<String, Row> tasks = new LinkedHashMap<>();
        final Map<String, Row> lists = new LinkedHashMap<>();
        final Map<String, Row> rules = new LinkedHashMap<>();
        final Map<String, Row> agendas = new LinkedHashMap<>();
        final Map<String, Boolean> cooperation = new LinkedHashMap<>();
        final List<JsonObject> templates = new ArrayList<>();
        final Map<String, JsonObject> pomodoros = new LinkedHashMap<>();
        final JsonObject pomodoroConfig = new JsonObject();
        JsonObject setting;

        /** The next service time, later than every earlier one. */
        long tick() {
            clock = Math.max(System.currentTimeMillis(), clock + 1);
            return clock;
        }
    }

    interface Answer {
        JsonObject make(Store store, JsonObject body) throws IOException;
    }

    private final StandInService s;

    private TaskRoutes(StandInService s) {
        this.s = s;
    }

    static void register(StandInService s) {
        TaskRoutes r = new TaskRoutes(s);
        s.route(TASKS + "sync/taskSyncPull", ex -> r.answer(ex, r::pull));
        s.route(TASKS + "sync/taskNewSyncPush", ex -> r.answer(ex, r::push));
        s.route(INVENTORY + "cooperation/state", ex -> r.answer(ex, (st, b) -> {
            JsonObject data = new JsonObject();
            data.addProperty("cooperationStatus", st.cooperation.getOrDefault(string(b, "inventoryGuid"), false));
            return reply("NONE", "data", data);
        }));
        s.route(INVENTORY + "cooperation/state/change", ex -> r.answer(ex, (st, b) -> {
            st.cooperation.put(string(b, "inventoryGuid"), b.has("cooperationStatus") && b.get("cooperationStatus").getAsBoolean());
            return reply("NONE", null, null);
        }));
        s.route(INVENTORY + "generateUrl", ex -> r.answer(ex, r::shareUrl));
        s.route(INVENTORY + "sharePictureDataAudit", ex -> r.answer(ex, (st, b) ->
                reply(st.lists.containsKey(string(b, "inventoryGuid")) ? "NONE" : "INVENTORY_NOT_EXIST", null, null)));
        s.route(INVENTORY + "template/save", ex -> r.answer(ex, (st, b) -> {
            st.templates.add(b);
            return reply("NONE", null, null);
        }));
        s.route(TASKS + "setting", ex -> r.answer(ex, (st, b) -> reply("NONE", "data", st.setting)));
        s.route(TASKS + "setting/change", ex -> r.answer(ex, (st, b) -> {
            b.addProperty("updateTime", st.tick());
            st.setting = b;
            return reply("NONE", "data", b);
        }));
        s.route(TASKS + "agenda/save/v3", ex -> r.answer(ex, TaskRoutes::pushAgendas));
        s.route(TASKS + "agenda/push", ex -> r.answer(ex, TaskRoutes::pushAgendas));
        s.route(TASKS + "agenda/sync/pull/v2", ex -> r.answer(ex, TaskRoutes::pullAgendas));
        s.route(INVENTORY + "pomodoro/config", ex -> r.answer(ex, (st, b) -> {
            if ("PUT".equals(ex.getRequestMethod())) {
                b.remove("code");
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    st.pomodoroConfig.add(e.getKey(), e.getValue());
                }
            }
            JsonObject config = st.pomodoroConfig.deepCopy();
            config.addProperty("code", "NONE");
            return config;
        }));
        s.route(INVENTORY + "pomodoro/config/defaultDurations", ex -> r.answer(ex, (st, b) -> {
            st.pomodoroConfig.add("defaultDurations", b.get("durations"));
            return reply("NONE", null, null);
        }));
        s.route(INVENTORY + "pomodoro/config/bgMusic", ex -> r.answer(ex, (st, b) -> {
            st.pomodoroConfig.add("bgMusic", b.get("bgMusic"));
            return reply("NONE", null, null);
        }));
        s.route(INVENTORY + "pomodoro/upload", ex -> r.answer(ex, (st, b) -> {
            if (b.has("items") && b.get("items").isJsonArray()) {
                for (JsonElement item : b.getAsJsonArray("items")) {
                    st.pomodoros.put(string(item.getAsJsonObject(), "uuid"), item.getAsJsonObject());
                }
            }
            return reply("NONE", null, null);
        }));
        s.route(INVENTORY + "pomodoro/statistic/current", ex -> r.answer(ex, (st, b) -> {
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            return statistic(st, null, day.getTimeInMillis());
        }));
        s.route(INVENTORY + "pomodoro/statistic/task", ex -> r.answer(ex, (st, b) -> {
            JsonObject count = statistic(st, string(b, "taskId"), 0);
            count.addProperty("count", count.get("pomodoro").getAsInt());
            count.addProperty("duration", String.valueOf(count.get("duration").getAsInt()));
            return count;
        }));
    }

    // ------------------------------------------------------------------ task sync

    /** One page of what was stored after lastSyncTime: up to 500 tasks, 200 lists and 200 rules. */
    private JsonObject pull(Store st, JsonObject b) {
        long since = b.has("lastSyncTime") ? b.get("lastSyncTime").getAsLong() : 0;
        List<Row> tasks = since(st.tasks, since);
        List<Row> lists = since(st.lists, since);
        List<Row> rules = since(st.rules, since);
        JsonObject data = new JsonObject();
        data.add("tasks", page(tasks, b, "offsetTask", 500));
        data.add("taskLists", page(lists, b, "offsetTaskList", 200));
        data.add("rules", page(rules, b, "offsetRule", 200));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("lastSyncTime", Math.max(st.clock, since));
        reply.addProperty("totalTask", tasks.size());
        reply.addProperty("totalTaskList", lists.size());
        reply.addProperty("totalRule", rules.size());
        reply.add("syncDataObject", data);
        return reply;
    }

    /** Stores the pushed rows (a deletion, operation 2, stays as such for other devices to pull). */
    private JsonObject push(Store st, JsonObject b) {
        JsonObject in = b.has("syncDataObject") ? b.getAsJsonObject("syncDataObject") : new JsonObject();
        JsonObject data = new JsonObject();
        data.add("taskLists", store(st, st.lists, in, "taskLists", "taskListGuid"));
        data.add("tasks", store(st, st.tasks, in, "tasks", "taskGuid"));
        data.add("rules", store(st, st.rules, in, "rules", "ruleGuid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("lastSyncTime", st.clock);
        reply.add("syncDataObject", data);
        return reply;
    }

    private static JsonArray store(Store st, Map<String, Row> rows, JsonObject in, String key, String guidKey) {
        JsonArray stored = new JsonArray();
        if (!in.has(key) || !in.get(key).isJsonArray()) {
            return stored;
        }
        for (JsonElement e : in.getAsJsonArray(key)) {
            JsonObject item = e.getAsJsonObject();
            String guid = string(item, guidKey);
            if (guid == null) {
                continue;
            }
            Row row = rows.get(guid);
            if (row != null && number(row.data, "clientUpdatedTime") > number(item, "clientUpdatedTime")) {
                stored.add(row.data);
                continue;
            }
            if (row == null) {
                row = new Row();
                rows.put(guid, row);
            }
            item.addProperty("updatedTime", st.tick());
            row.data = item;
            row.stamp = st.clock;
            stored.add(item);
        }
        return stored;
    }

    private static List<Row> since(Map<String, Row> rows, long since) {
        List<Row> found = new ArrayList<>();
        for (Row row : rows.values()) {
            if (row.stamp > since) {
                found.add(row);
            }
        }
        found.sort((a, c) -> Long.compare(a.stamp, c.stamp));
        return found;
    }

    private static JsonArray page(List<Row> rows, JsonObject b, String offsetKey, int size) {
        int offset = (int) number(b, offsetKey);
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < rows.size() && i < offset + size; i++) {
            page.add(rows.get(i).data);
        }
        return page;
    }

    // ------------------------------------------------------------------ lists

    /** A share link of one of the account's lists (or of a template the program shares). */
    private JsonObject shareUrl(Store st, JsonObject b) {
        String list = string(b, "inventoryGuid");
        if (list != null && !st.lists.containsKey(list)) {
            return reply("INVENTORY_NOT_EXIST", null, null);
        }
        JsonObject reply = reply("NONE", null, null);
        reply.addProperty("url", s.baseUrl() + "/list-share/" + (list != null ? list : "template-" + st.templates.size()));
        return reply;
    }

    // ------------------------------------------------------------------ agendas and focus

    private static JsonObject pushAgendas(Store st, JsonObject b) {
        JsonArray stored = new JsonArray();
        if (b.has("agendas") && b.get("agendas").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("agendas")) {
                if (!e.isJsonObject() || string(e.getAsJsonObject(), "guid") == null) {
                    continue;
                }
                Row row = st.agendas.computeIfAbsent(string(e.getAsJsonObject(), "guid"), k -> new Row());
                row.data = e.getAsJsonObject();
                row.stamp = st.tick();
                stored.add(row.data);
            }
        }
        JsonObject reply = reply("NONE", "agendas", stored);
        reply.addProperty("lastUpdateTime", st.clock);
        return reply;
    }

    private static JsonObject pullAgendas(Store st, JsonObject b) {
        List<Row> rows = since(st.agendas, number(b, "lastSyncTime"));
        int size = b.has("pageSize") ? b.get("pageSize").getAsInt() : 200;
        int pageNumber = b.has("pageNumber") ? b.get("pageNumber").getAsInt() : 1;
        JsonObject offset = new JsonObject();
        offset.addProperty("offset", (long) (pageNumber - 1) * size);
        JsonObject reply = reply("NONE", "agendas", page(rows, offset, "offset", size));
        reply.addProperty("lastSyncTime", st.clock);
        reply.addProperty("totalAgenda", rows.size());
        return reply;
    }

    /** Focus records (of one task, or all) started from the given time: their count and seconds. */
    private static JsonObject statistic(Store st, String taskId, long from) {
        int count = 0;
        int duration = 0;
        for (JsonObject item : st.pomodoros.values()) {
            if ((taskId == null || taskId.equals(string(item, "taskId"))) && number(item, "startTime") >= from) {
                count += !item.has("receivePomodoro") || item.get("receivePomodoro").getAsBoolean() ? 1 : 0;
                duration += (int) number(item, "actualDuration");
            }
        }
        JsonObject reply = reply("NONE", null, null);
        reply.addProperty("pomodoro", count);
        reply.addProperty("duration", duration);
        return reply;
    }

    // ------------------------------------------------------------------ common

    /** Answers with the JSON made for the caller's account: 401 without a known token. */
    private void answer(HttpExchange ex, Answer answer) throws IOException {
        String header = ex.getRequestHeaders().getFirst("authorization");
        Account account;
        try {
            account = s.account(header == null ? null : decode(header));
        } catch (Exception e) {
            StandInService.json(ex, 401, "{\"code\":\"AUTH_REJECTED\"}");
            return;
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        Store store = account.data("tasks", Store::new);
        JsonObject reply;
        synchronized (store) {
            reply = answer.make(store, body);
        }
        StandInService.json(ex, 200, reply.toString());
    }

    /** The token of the header: Base64 of it, or (as one caller sends it) the token itself. */
    static String decode(String header) {
        if (header.startsWith("S=")) {
            return header;
        }
        try {
            return new String(Base64.getDecoder().decode(header.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return header;
        }
    }

    static JsonObject reply(String code, String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        if (key != null) {
            reply.add(key, value);
        }
        return reply;
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static long number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }
}
