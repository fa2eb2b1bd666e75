// Part of the services stand-in (see StandInService): the group spaces
// (/third/cooperation-space/velvitra/*). Keeps the spaces the program creates, with their members
// (the creator owns a space) and notebooks (a new space has one, named after it, which takes the
// notes copied into the space in the creator's note store); each account is answered with the spaces
// it is a member of, and a space's data with what was stored for it; notes trashed in a space are
// inactive in the note store. Calls not listed here answer 404.
package standin;

import app.auth.Note;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import standin.StandInService.Account;

final class SpaceRoutes {

    private static final String API = "/third/cooperation-space/velvitra/";

    /** One space: its row, members and notebooks (as the program reads them) and its update count. */
    static final class Space {
        final JsonObject row = new JsonObject();
        final Map<String, JsonObject> members = new LinkedHashMap<>();
        final Map<String, JsonObject> notebooks = new LinkedHashMap<>();
        int updateCount = 1;
    }

    private final StandInService s;
    /** Every space, by its uuid. */
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    private SpaceRoutes(StandInService s) {
        this.s = s;
    }

    interface Handler {
        JsonObject answer(Account account, JsonObject body) throws IOException;
    }

    static void register(StandInService s) {
        SpaceRoutes r = new SpaceRoutes(s);
        r.on("createSpace", r::createSpace);
        r.on("getSpaceList", (a, b) -> r.spaceList(a));
        r.on("getSpaceData", r::spaceData);
        r.on("getMemberList", (a, b) -> r.page("members", r.member(a, b).members.values()));
        r.on("getNotebookList", (a, b) -> r.page("notebooks", r.member(a, b).notebooks.values()));
        // The note and tombstone lists always come back as empty pages here, whatever the space
        // holds, while a real space lists its notes and their deletions.
        r.on("getNoteList", (a, b) -> r.page("noteMetadata", new ArrayList<>()));
        r.on("getTombstoneList", (a, b) -> r.page("tombstones", new ArrayList<>()));
        r.on("getSpaceLimits", (a, b) -> ok());
        r.on("createNotebook", r::createNotebook);
        r.on("modifySpaceName", r::rename);
        r.on("trashNotes", r::trashNotes);
    }

    private void on(String method, Handler handler) {
        s.route(API + method, ex -> {
            String auth = ex.getRequestHeaders().getFirst("auth");
            Account account;
            try {
                account = s.account(auth);
            } catch (Exception e) {
                StandInService.json(ex, 401, "{\"commonResponse\":{\"status\":401,\"msg\":\"INVALID_AUTH\"}}");
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            JsonObject reply;
            synchronized (this) {
                reply = handler.answer(account, body);
            }
            StandInService.json(ex, 200, reply.toString());
        });
    }

    private static JsonObject ok() {
        JsonObject status = new JsonObject();
        status.addProperty("status", 0);
        status.addProperty("msg", "ok");
        JsonObject reply = new JsonObject();
        reply.add("commonResponse", status);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = ok();
        reply.getAsJsonObject("commonResponse").addProperty("status", code);
        reply.getAsJsonObject("commonResponse").addProperty("msg", msg);
        return reply;
    }

    private static String string(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The space the body's spaceId names when the account is a member of it; else an empty one. */
    private Space member(Account account, JsonObject body) {
        Space space = spaces.get(string(body, "spaceId"));
        return space != null && space.members.containsKey(String.valueOf(account.id)) ? space : new Space();
    }

    private JsonObject page(String name, Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        JsonObject reply = ok();
        reply.addProperty("offset", array.size());
        reply.addProperty("total", array.size());
        reply.add(name, array);
        return reply;
    }

    private static String displayName(Account account) {
        return account.name != null ? account.name : account.username != null ? account.username : "user" + account.id;
    }

    /** A new space named as asked, owned by the account; answered with its row and its owner. */
    private JsonObject createSpace(Account account, JsonObject body) {
        String name = string(body, "name");
        if (name == null || name.trim().isEmpty()) {
            return error(400, "name required");
        }
        long now = System.currentTimeMillis();
        Space space = new Space();
        String id = UUID.randomUUID().toString();
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(account.id));
        user.addProperty("userName", displayName(account));
        space.row.addProperty("uuid", id);
        space.row.addProperty("name", name.trim());
        space.row.addProperty("ownerId", String.valueOf(account.id));
        space.row.addProperty("createTs", now);
        space.row.addProperty("updateTs", now);
        space.row.add("createUser", user);
        space.row.add("updateUser", user);
        space.row.addProperty("updateUserId", String.valueOf(account.id));
        space.row.addProperty("isActive", true);
        space.row.addProperty("isSharing", false);
        space.row.addProperty("isTombstone", false);
        space.row.addProperty("joinPermission", 0);
        space.row.addProperty("noteCount", 0);
        space.row.addProperty("shardId", "s1");
        JsonObject owner = new JsonObject();
        owner.addProperty("userId", String.valueOf(account.id));
        owner.addProperty("spaceId", id);
        owner.addProperty("userName", displayName(account));
        owner.addProperty("role", 1); // SpaceRole.OWNER
        owner.addProperty("joinTime", now);
        owner.addProperty("isActive", true);
        owner.addProperty("isTombstone", false);
        space.members.put(String.valueOf(account.id), owner);
        addNotebook(space, account, id, name.trim());
        spaces.put(id, space);
        return update(space);
    }

    /** The space's row (with its current update counts) and its members and notebooks. */
    private JsonObject update(Space space) {
        space.row.addProperty("spaceUpdateCount", space.updateCount);
        space.row.addProperty("membersUpdateCount", space.members.size());
        space.row.addProperty("notebooksUpdateCount", space.notebooks.size());
        space.row.addProperty("notesUpdateCount", 0);
        space.row.addProperty("tombstoneUpdateCount", 0);
        JsonObject reply = ok();
        reply.add("space", space.row);
        reply.add("members", page("m", space.members.values()).get("m"));
        reply.add("notebooks", page("n", space.notebooks.values()).get("n"));
        return reply;
    }

    private JsonObject spaceList(Account account) {
        JsonArray list = new JsonArray();
        for (Space space : spaces.values()) {
            if (space.members.containsKey(String.valueOf(account.id))) {
                list.add(update(space).get("space"));
            }
        }
        JsonObject reply = ok();
        reply.add("space", list);
        reply.addProperty("monolithUsn", 0);
        return reply;
    }

    /** The data kinds asked for (2 notebooks, 3 notes, 4 members, 5 tombstones) from their offsets. */
    private JsonObject spaceData(Account account, JsonObject body) {
        Space space = member(account, body);
        JsonObject reply = ok();
        JsonArray kinds = body.has("dataTypes") ? body.getAsJsonArray("dataTypes") : new JsonArray();
        for (JsonElement kind : kinds) {
            int type = kind.getAsJsonObject().get("type").getAsInt();
            int offset = kind.getAsJsonObject().has("offset") ? kind.getAsJsonObject().get("offset").getAsInt() : 0;
            if (type == 2) {
                reply.add("notebookList", page("notebooks", from(space.notebooks.values(), offset)));
            } else if (type == 3) {
                reply.add("noteList", page("noteMetadata", new ArrayList<>()));
            } else if (type == 4) {
                reply.add("memberList", page("members", from(space.members.values(), offset)));
            } else if (type == 5) {
                reply.add("tombstoneList", page("tombstones", new ArrayList<>()));
            }
        }
        return reply;
    }

    private static List<JsonObject> from(Iterable<JsonObject> items, int offset) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items) {
            list.add(item);
        }
        return list.subList(Math.min(offset, list.size()), list.size());
    }

    /** A new notebook in a space the account is a member of. */
    private JsonObject createNotebook(Account account, JsonObject body) {
        Space space = member(account, body);
        String name = string(body, "name");
        if (space.row.size() == 0 || name == null) {
            return error(404, "no such space");
        }
        addNotebook(space, account, string(body, "spaceId"), name);
        space.updateCount++;
        return update(space);
    }

    /** A new notebook of the space, which takes the notes copied into it in the account's note store. */
    private static void addNotebook(Space space, Account account, String spaceId, String name) {
        long now = System.currentTimeMillis();
        JsonObject notebook = new JsonObject();
        String guid = UUID.randomUUID().toString();
        notebook.addProperty("guid", guid);
        notebook.addProperty("name", name);
        notebook.addProperty("spaceId", spaceId);
        notebook.addProperty("createUserId", String.valueOf(account.id));
        notebook.addProperty("updateUserId", String.valueOf(account.id));
        notebook.addProperty("createTs", now);
        notebook.addProperty("updateTs", now);
        notebook.addProperty("hasOuter", false);
        notebook.addProperty("isActive", true);
        notebook.addProperty("isTombstone", false);
        space.notebooks.put(guid, notebook);
        NoteStoreRoutes.Store store = NoteStoreRoutes.store(account);
        synchronized (store) {
            store.spaceNotebooks.put(guid, spaceId);
        }
    }

    /** The notes asked for (noteId) that sit in the space's notebooks go inactive in the note store. */
    private JsonObject trashNotes(Account account, JsonObject body) {
        Space space = member(account, body);
        if (space.row.size() == 0) {
            return error(404, "no such space");
        }
        JsonArray ids = body.has("noteId") ? body.getAsJsonArray("noteId") : new JsonArray();
        NoteStoreRoutes.Store store = NoteStoreRoutes.store(account);
        synchronized (store) {
            for (JsonElement id : ids) {
                Note note = store.notes.get(id.getAsString());
                if (note != null && space.notebooks.containsKey(note.getNotebookGuid())) {
                    note.setActive(false);
                    note.setDeleted(System.currentTimeMillis());
                    note.setUpdateSequenceNum(++store.updateCount);
                }
            }
        }
        space.updateCount++;
        return update(space);
    }

    private JsonObject rename(Account account, JsonObject body) {
        Space space = member(account, body);
        String name = string(body, "spaceName") != null ? string(body, "spaceName") : string(body, "name");
        if (space.row.size() == 0 || name == null) {
            return error(404, "no such space");
        }
        space.row.addProperty("name", name);
        space.row.addProperty("updateTs", System.currentTimeMillis());
        space.updateCount++;
        return update(space);
    }
}
