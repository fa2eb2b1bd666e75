// Part of the services stand-in (see StandInService): sharing a note the account stores. shareNote
// gives the note a share key (its public link's) and a share date, the same while it stays
// shared; stopSharingNote and the batch stop (/third/share/note/batchStopSharing, JSON) take them
// off; getNote answers the stored note, getNoteShares its shares with people (none are made here).
package standin;

import app.auth.Note;
import app.auth.NoteAttributes;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import notestore.NoteShares;

final class ShareRoutes {

    private ShareRoutes() {}

    static void register(StandInService s) {
        s.thrift(NoteStoreRoutes.NOTE_STORE, "getNote", call -> {
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(s.account(call.string(1)));
            synchronized (store) {
                return NoteStoreRoutes.heldNote(store, call.string(2));
            }
        });
        s.thrift(NoteStoreRoutes.NOTE_STORE, "getNoteShares", call -> {
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(s.account(call.string(1)));
            synchronized (store) {
                NoteStoreRoutes.heldNote(store, call.string(2));
                return new NoteShares();
            }
        });
        s.thrift(NoteStoreRoutes.NOTE_STORE, "shareNote", call -> {
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(s.account(call.string(1)));
            synchronized (store) {
                Note note = NoteStoreRoutes.heldNote(store, call.string(2));
                String key = store.shareKeys.get(note.getGuid());
                if (key == null) {
                    key = UUID.randomUUID().toString().substring(0, 8);
                    store.shareKeys.put(note.getGuid(), key);
                    if (note.getAttributes() == null) {
                        note.setAttributes(new NoteAttributes());
                    }
                    note.getAttributes().setShareDate(System.currentTimeMillis());
                }
                return key;
            }
        });
        s.thrift(NoteStoreRoutes.NOTE_STORE, "stopSharingNote", call -> {
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(s.account(call.string(1)));
            synchronized (store) {
                stop(store, NoteStoreRoutes.heldNote(store, call.string(2)));
                return null;
            }
        });
        s.route("/third/share/note/batchStopSharing", ex -> {
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            NoteStoreRoutes.Store store;
            try {
                store = NoteStoreRoutes.store(s.account(body.get("authToken").getAsString()));
            } catch (Exception e) {
                StandInService.json(ex, 200, "{\"code\":\"401\",\"message\":\"invalid auth\"}");
                return;
            }
            synchronized (store) {
                for (JsonElement guid : body.getAsJsonArray("guidArr")) {
                    Note note = store.notes.get(guid.getAsString());
                    if (note != null) {
                        stop(store, note);
                    }
                }
            }
            StandInService.json(ex, 200, "{\"code\":\"200\",\"message\":\"ok\"}");
        });
    }

    private static void stop(NoteStoreRoutes.Store store, Note note) {
        store.shareKeys.remove(note.getGuid());
        if (note.getAttributes() != null) {
            note.getAttributes().unsetShareDate();
        }
    }
}
