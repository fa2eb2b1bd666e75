// Part of the services stand-in (see StandInService): sharing a note the account stores. shareNote
// gives the note a share key (its public link's) and a share date, the same while it stays
// shared; stopSharingNote and the batch stop (/third/share/note/batchStopSharing, JSON) take them
// off; getNote answers the stored note. A note is shared with people (createOrUpdateSharedNotes:
// each recipient contact an account found by its e-mail, with the privilege asked); getNoteShares
// answers its shares and memberships, manageNoteShares changes a member's privilege or drops its
// share, stopSharingNoteWithRecipients drops them all.
package standin;

import app.auth.Contact2;
import app.auth.Note;
import app.auth.NoteAttributes;
import app.thrift.messages.Membership;
import app.thrift.messages.ShareUpdateResult;
import app.thrift.messages.UpdateShareRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import notestore.NoteShares;
import notestore.SharedNoteSpec;
import standin.StandInService.Account;
import types.NoteShare;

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
            Account account = s.account(call.string(1));
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(account);
            synchronized (store) {
                NoteShares answer = new NoteShares();
                answer.setShares(new ArrayList<>(shares(account, NoteStoreRoutes.heldNote(store, call.string(2))).values()));
                answer.setMemberships(new ArrayList<>());
                for (NoteShare share : answer.getShares()) {
                    Membership member = new Membership();
                    member.setRecipientUserId(share.getRecipientIdentity().getUserId());
                    member.setDisplayName(share.getRecipientIdentity().getContact().getName());
                    member.setPrivilege(share.getPrivilege());
                    answer.getMemberships().add(member);
                }
                return answer;
            }
        });
        s.thrift(NoteStoreRoutes.NOTE_STORE, "createOrUpdateSharedNotes", call -> {
            Account account = s.account(call.string(1));
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(account);
            SharedNoteSpec spec = call.struct(2, new SharedNoteSpec());
            synchronized (store) {
                Map<Integer, NoteShare> shares = shares(account, NoteStoreRoutes.heldNote(store, spec.getNoteGuid()));
                List<NoteShare> made = new ArrayList<>();
                for (Contact2 contact : spec.getRecipientContacts() == null ? List.<Contact2>of() : spec.getRecipientContacts()) {
                    Account recipient = s.findAccount(contact.getId());
                    if (recipient == null || recipient.email == null || !recipient.email.equalsIgnoreCase(contact.getId())) {
                        continue;
                    }
                    NoteShare share = shares.computeIfAbsent(recipient.id, id -> {
                        NoteShare created = new NoteShare();
                        created.setSharerUserId(account.id);
                        created.setRecipientIdentity(MessageRoutes.identity(recipient));
                        created.setServiceCreated(System.currentTimeMillis());
                        return created;
                    });
                    share.setPrivilege(spec.getPrivilege());
                    share.setServiceUpdated(System.currentTimeMillis());
                    made.add(share);
                }
                return made;
            }
        });
        s.thrift(NoteStoreRoutes.NOTE_STORE, "manageNoteShares", call -> {
            Account account = s.account(call.string(1));
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(account);
            UpdateShareRequest request = call.struct(2, new UpdateShareRequest());
            synchronized (store) {
                Map<Integer, NoteShare> shares = shares(account, NoteStoreRoutes.heldNote(store, request.getNoteGuid()));
                for (Membership member : request.getMembershipsToUpdate() == null ? List.<Membership>of() : request.getMembershipsToUpdate()) {
                    NoteShare share = shares.get(member.getRecipientUserId());
                    if (share != null) {
                        share.setPrivilege(member.getPrivilege());
                        share.setServiceUpdated(System.currentTimeMillis());
                    }
                }
                if (request.getMembershipsToUnshare() != null) {
                    shares.keySet().removeAll(request.getMembershipsToUnshare());
                }
                return new ShareUpdateResult();
            }
        });
        s.thrift(NoteStoreRoutes.NOTE_STORE, "stopSharingNoteWithRecipients", call -> {
            Account account = s.account(call.string(1));
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(account);
            synchronized (store) {
                shares(account, NoteStoreRoutes.heldNote(store, call.string(2))).clear();
                return null;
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

    /** The note's shares with people that the account keeps, by recipient user id. */
    static Map<Integer, NoteShare> shares(Account account, Note note) {
        Map<String, Map<Integer, NoteShare>> notes = account.data("noteshares", LinkedHashMap::new);
        return notes.computeIfAbsent(note.getGuid(), guid -> new LinkedHashMap<>());
    }

    private static void stop(NoteStoreRoutes.Store store, Note note) {
        store.shareKeys.remove(note.getGuid());
        if (note.getAttributes() != null) {
            note.getAttributes().unsetShareDate();
        }
    }
}
