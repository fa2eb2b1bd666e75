// Part of the services stand-in (see StandInService): the note store (/shard/<id>/notestore,
// Thrift) of each account: the notes, notebooks and tags the program uploads. Every change takes
// the account's next update sequence number (usn), which the stored object carries; the sync state
// reports the last one, the bytes uploaded and the newest message event (MessageRoutes). The
// search (findNotesMetadata) finds the stored notes whose title or text holds every word asked (a
// word ending in * as a prefix). A note is copied (copyNote) into a notebook the account holds or a
// notebook of a space it made (SpaceRoutes).
// A sync chunk (getFilteredSyncChunk) holds what changed after a usn: the notes (no content; their
// resources without bytes), notebooks and tags, and the guids of expunged notebooks; a note's
// content and a resource's bytes are read at the web prefix (note/<guid>, res/<guid>).
package standin;

import app.auth.Note;
import app.auth.NoteRefStruct;
import app.auth.ApplicationData;
import app.auth.Resource2;
import app.auth.Tag;
import app.thrift.messages.SyncChunk;
import messages.ChunkFilter;
import com.sun.net.httpserver.HttpExchange;
import errors.AuthException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;
import java.util.TreeMap;
import errors.AlreadyLinkedException;
import errors.ErrorCode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import app.thrift.messages.NoteFilter;
import app.thrift.messages.NoteListResponse;
import notestore.SyncState;
import standin.StandInService.Account;

final class NoteStoreRoutes {

    /** The note stores of every shard: the path the account's note store URL names. */
    static final String NOTE_STORE = "/shard/";

    /** What one account keeps here. */
    static final class Store {
        int updateCount;
        long uploaded;
        final Map<String, Note> notes = new LinkedHashMap<>();
        final Map<String, NoteRefStruct> notebooks = new LinkedHashMap<>();
        final Map<String, Tag> tags = new LinkedHashMap<>();
        final Map<String, String> shareKeys = new LinkedHashMap<>();
        /** The guids of expunged notebooks, with the usn of their expunging. */
        final Map<String, Integer> expungedNotebooks = new LinkedHashMap<>();
        /** The notebooks of the spaces the account made (guid to space id): they take copies. */
        final Map<String, String> spaceNotebooks = new LinkedHashMap<>();
    }

    private NoteStoreRoutes() {}

    static void register(StandInService s) {
        s.thrift(NOTE_STORE, "getSyncState", call -> syncState(s.account(call.string(1))));
        s.thrift(NOTE_STORE, "createNote", call -> createNote(store(s.account(call.string(1))), call.struct(2, new Note())));
        s.thrift(NOTE_STORE, "updateNote", call -> updateNote(store(s.account(call.string(1))), call.struct(2, new Note())));
        s.thrift(NOTE_STORE, "copyNote", call -> copyNote(store(s.account(call.string(1))), call.string(2), call.string(3)));
        s.thrift(NOTE_STORE, "findNotesMetadata", call -> findNotes(store(s.account(call.string(1))),
                call.struct(2, new NoteFilter()), call.i32(3), call.i32(4)));
        s.thrift(NOTE_STORE, "listNotebooks", call -> {
            Store store = store(s.account(call.string(1)));
            synchronized (store) {
                return new ArrayList<>(store.notebooks.values());
            }
        });
        s.thrift(NOTE_STORE, "getDefaultNotebook", call -> {
            Store store = store(s.account(call.string(1)));
            synchronized (store) {
                return store.notebooks.values().stream().filter(NoteRefStruct::isDefaultNotebook).findFirst().orElse(null);
            }
        });
        s.thrift(NOTE_STORE, "createNotebook", call -> {
            return addNotebook(store(s.account(call.string(1))), call.struct(2, new NoteRefStruct()));
        });
        s.thrift(NOTE_STORE, "updateNotebook", call -> updateNotebook(store(s.account(call.string(1))), call.struct(2, new NoteRefStruct())));
        s.thrift(NOTE_STORE, "expungeNotebook", call -> expungeNotebook(store(s.account(call.string(1))), call.string(2)));
        s.thrift(NOTE_STORE, "getFilteredSyncChunk", call -> chunk(store(s.account(call.string(1))),
                call.i32(2), call.i32(3), call.struct(4, new ChunkFilter())));
        s.thrift(NOTE_STORE, "getResourceApplicationDataEntry", call -> {
            Store store = store(s.account(call.string(1)));
            synchronized (store) {
                ApplicationData data = heldResource(store, call.string(2)).getAttributes().getApplicationData();
                String value = data == null || data.getFullMap() == null ? null : data.getFullMap().get(call.string(3));
                if (value == null) {
                    throw notFound("ResourceAttributes.applicationData", call.string(3));
                }
                return value;
            }
        });
        s.route(NOTE_STORE + "s1/note/", ex -> web(s, ex, (store, guid) -> {
            Note note = store.notes.get(guid);
            return note == null || note.getContent() == null ? null : note.getContent().getBytes(StandardCharsets.UTF_8);
        }));
        s.route(NOTE_STORE + "s1/res/", ex -> web(s, ex, (store, guid) -> {
            Resource2 resource = resource(store, guid);
            return resource == null ? null : resource.getData().getBody();
        }));
        s.thrift(NOTE_STORE, "createTag", call -> {
            Store store = store(s.account(call.string(1)));
            Tag tag = call.struct(2, new Tag());
            synchronized (store) {
                tag.setGuid(newGuid(tag.getGuid(), store.tags));
                tag.setUpdateSequenceNum(++store.updateCount);
                store.tags.put(tag.getGuid(), tag);
            }
            return tag;
        });
    }

    /** A new account's default notebook, named after its user. */
    static void signedUp(Account account) {
        NoteRefStruct notebook = new NoteRefStruct();
        notebook.setName(account.username + "'s notebook");
        notebook.setDefaultNotebook(true);
        addNotebook(store(account), notebook);
    }

    /** Stores a notebook under its own guid (a new one when it has none or the guid is taken). */
    private static NoteRefStruct addNotebook(Store store, NoteRefStruct notebook) {
        synchronized (store) {
            long now = System.currentTimeMillis();
            notebook.setGuid(newGuid(notebook.getGuid(), store.notebooks));
            notebook.setUpdateSequenceNum(++store.updateCount);
            notebook.setServiceCreated(notebook.getServiceCreated() == 0 ? now : notebook.getServiceCreated());
            notebook.setServiceUpdated(now);
            store.notebooks.put(notebook.getGuid(), notebook);
        }
        return notebook;
    }

    /** A held notebook takes the name, stack and published flag sent; answers the new usn. */
    private static int updateNotebook(Store store, NoteRefStruct changed) throws AlreadyLinkedException {
        synchronized (store) {
            NoteRefStruct notebook = held(store, changed.getGuid());
            notebook.setName(changed.getName());
            notebook.setStack(changed.getStack());
            notebook.setPublished(changed.isPublished());
            notebook.setServiceUpdated(System.currentTimeMillis());
            notebook.setUpdateSequenceNum(++store.updateCount);
            return store.updateCount;
        }
    }

    /**
     * Removes a held notebook (never the last one); its notes go to the trash of the default
     * notebook (another one takes the default's place when the default goes). Answers the new usn.
     */
    private static int expungeNotebook(Store store, String guid) throws AlreadyLinkedException {
        synchronized (store) {
            NoteRefStruct notebook = held(store, guid);
            if (store.notebooks.size() == 1) {
                AlreadyLinkedException e = new AlreadyLinkedException(ErrorCode.LIMIT_REACHED);
                e.setIdentifier("Notebook");
                throw e;
            }
            store.notebooks.remove(guid);
            store.expungedNotebooks.put(guid, ++store.updateCount);
            NoteRefStruct fallback = store.notebooks.values().stream().filter(NoteRefStruct::isDefaultNotebook).findFirst()
                    .orElse(store.notebooks.values().iterator().next());
            fallback.setDefaultNotebook(true);
            for (Note note : store.notes.values()) {
                if (guid.equals(note.getNotebookGuid())) {
                    note.setNotebookGuid(fallback.getGuid());
                    note.setActive(false);
                    note.setUpdateSequenceNum(++store.updateCount);
                }
            }
            return store.updateCount;
        }
    }

    /** The account's notebook with this guid; one it does not hold is not found. */
    private static NoteRefStruct held(Store store, String guid) throws AlreadyLinkedException {
        NoteRefStruct notebook = guid == null ? null : store.notebooks.get(guid);
        if (notebook == null) {
            throw notFound("Notebook.guid", guid);
        }
        return notebook;
    }

    /** The account's note with this guid; one it does not hold is not found. */
    static Note heldNote(Store store, String guid) throws AlreadyLinkedException {
        Note note = guid == null ? null : store.notes.get(guid);
        if (note == null) {
            throw notFound("Note.guid", guid);
        }
        return note;
    }

    /** The note store's answer for an object (identifier) with this key that the account lacks. */
    static AlreadyLinkedException notFound(String identifier, String key) {
        AlreadyLinkedException e = new AlreadyLinkedException(ErrorCode.DATA_REQUIRED);
        e.setIdentifier(identifier);
        e.setKey(key);
        return e;
    }

    static Store store(Account account) {
        return account.data("notestore", Store::new);
    }

    private static SyncState syncState(Account account) {
        Store store = store(account);
        SyncState state = new SyncState();
        synchronized (store) {
            state.setCurrentTime(System.currentTimeMillis());
            state.setUpdateCount(store.updateCount);
            state.setUploaded(store.uploaded);
        }
        state.setUserMaxMessageEventId(MessageRoutes.userMaxEventId(account));
        return state;
    }

    /** Stores a new note under its own guid (a new one when it has none or the guid is taken). */
    private static Note createNote(Store store, Note note) {
        synchronized (store) {
            note.setGuid(newGuid(note.getGuid(), store.notes));
            return save(store, note);
        }
    }

    /** Replaces a stored note; a note the account does not hold is not found. */
    private static Note updateNote(Store store, Note note) throws AlreadyLinkedException {
        synchronized (store) {
            heldNote(store, note.getGuid());
            return save(store, note);
        }
    }

    /**
     * A copy of a stored note (content, attributes, tags) under a new guid in a notebook the account
     * holds or one of its spaces' notebooks; a note or notebook it does not hold is not found.
     */
    private static Note copyNote(Store store, String guid, String notebookGuid) throws AlreadyLinkedException {
        synchronized (store) {
            if (!store.spaceNotebooks.containsKey(notebookGuid)) {
                held(store, notebookGuid);
            }
            Note copy = heldNote(store, guid).deepCopy();
            copy.setGuid(newGuid(null, store.notes));
            copy.setNotebookGuid(notebookGuid);
            copy.setCreated(0);
            return save(store, copy);
        }
    }

    private static Note save(Store store, Note note) {
        long now = System.currentTimeMillis();
        if (note.getCreated() == 0) {
            note.setCreated(now);
        }
        note.setUpdated(now);
        note.setUpdateSequenceNum(++store.updateCount);
        store.uploaded += note.getContent() == null ? 0 : note.getContent().length();
        if (note.getResources() != null) {
            // each resource is kept with its bytes under its own guid (a new one when it has none)
            for (Resource2 resource : note.getResources()) {
                Resource2 held = resource.getGuid() == null ? null : resource(store, resource.getGuid());
                if (resource.getGuid() == null || held != null && !note.getGuid().equals(held.getNoteGuid())) {
                    resource.setGuid(UUID.randomUUID().toString());
                }
                resource.setNoteGuid(note.getGuid());
                resource.setUpdateSequenceNum(note.getUpdateSequenceNum());
                store.uploaded += resource.getData() == null ? 0 : resource.getData().getSize();
            }
        }
        store.notes.put(note.getGuid(), note);
        return note;
    }

    /** One page (offset, at most maxNotes) of the notes that hold every word, newest first. */
    private static NoteListResponse findNotes(Store store, NoteFilter filter, int offset, int maxNotes) {
        String words = filter.getWords() == null ? "" : filter.getWords().trim().toLowerCase(Locale.ROOT);
        List<String> asked = words.isEmpty() ? new ArrayList<>() : Arrays.asList(words.split("\\s+"));
        List<Note> found = new ArrayList<>();
        synchronized (store) {
            for (Note note : store.notes.values()) {
                String text = ((note.getTitle() == null ? "" : note.getTitle()) + " "
                        + (note.getContent() == null ? "" : note.getContent().replaceAll("<[^>]*>", " "))).toLowerCase(Locale.ROOT);
                boolean inNotebook = filter.getNotebookGuid() == null || filter.getNotebookGuid().equals(note.getNotebookGuid());
                if (inNotebook && note.isActive() != filter.isInactive() && asked.stream().allMatch(word -> text.contains(word.replace("*", "")))) {
                    found.add(note);
                }
            }
        }
        found.sort(Comparator.comparingLong(Note::getUpdated).reversed());
        NoteListResponse page = new NoteListResponse();
        page.setStartIndex(offset);
        page.setTotalNotes(found.size());
        page.setNotes(new ArrayList<>(found.subList(Math.min(offset, found.size()), Math.min(offset + maxNotes, found.size()))));
        page.setSearchedWords(new ArrayList<>(asked));
        return page;
    }

    /**
     * What changed after the usn, oldest first, at most maxEntries objects: notes (without content,
     * their resources without bytes), notebooks, tags and, when the filter asks, the guids of
     * expunged notebooks. The chunk's high usn is its last object's.
     */
    private static SyncChunk chunk(Store store, int afterUsn, int maxEntries, ChunkFilter filter) {
        SyncChunk chunk = new SyncChunk();
        synchronized (store) {
            chunk.setCurrentTime(System.currentTimeMillis());
            chunk.setUpdateCount(store.updateCount);
            TreeMap<Integer, Object> changed = new TreeMap<>();
            if (filter.isIncludeNotes()) {
                store.notes.values().forEach(n -> changed.put(n.getUpdateSequenceNum(), n));
            }
            if (filter.isIncludeNotebooks()) {
                store.notebooks.values().forEach(n -> changed.put(n.getUpdateSequenceNum(), n));
            }
            if (filter.isIncludeTags()) {
                store.tags.values().forEach(t -> changed.put(t.getUpdateSequenceNum(), t));
            }
            if (filter.isIncludeExpunged()) {
                store.expungedNotebooks.forEach((guid, usn) -> changed.put(usn, guid));
            }
            List<Note> notes = new ArrayList<>();
            List<NoteRefStruct> notebooks = new ArrayList<>();
            List<Tag> tags = new ArrayList<>();
            List<String> expunged = new ArrayList<>();
            for (Map.Entry<Integer, Object> e : changed.tailMap(afterUsn, false).entrySet()) {
                if (notes.size() + notebooks.size() + tags.size() + expunged.size() == maxEntries) {
                    break;
                }
                if (e.getValue() instanceof Note) {
                    Note note = ((Note) e.getValue()).deepCopy();
                    note.setContent(null);
                    if (note.getResources() != null) {
                        note.getResources().forEach(r -> r.getData().setBody(null));
                    }
                    notes.add(note);
                } else if (e.getValue() instanceof NoteRefStruct) {
                    notebooks.add((NoteRefStruct) e.getValue());
                } else if (e.getValue() instanceof Tag) {
                    tags.add((Tag) e.getValue());
                } else {
                    expunged.add((String) e.getValue());
                }
                chunk.setChunkHighUSN(e.getKey());
            }
            chunk.setNotes(notes);
            chunk.setNotebooks(notebooks);
            chunk.setTags(tags);
            if (filter.isIncludeExpunged()) {
                chunk.setExpungedNotebooks(expunged);
            }
        }
        return chunk;
    }

    /** The resource with this guid among the stored notes', or null. */
    private static Resource2 resource(Store store, String guid) {
        for (Note note : store.notes.values()) {
            for (Resource2 resource : note.getResources() == null ? List.<Resource2>of() : note.getResources()) {
                if (guid.equals(resource.getGuid())) {
                    return resource;
                }
            }
        }
        return null;
    }

    /** The account's resource with this guid; one it does not hold is not found. */
    private static Resource2 heldResource(Store store, String guid) throws AlreadyLinkedException {
        Resource2 resource = guid == null ? null : resource(store, guid);
        if (resource == null) {
            throw notFound("Resource.guid", guid);
        }
        return resource;
    }

    /**
     * Answers a web read of the account (its auth cookie) with the bytes that read gives for the
     * guid at the path's end: not found when none, unauthorized for an unknown token.
     */
    private static void web(StandInService s, HttpExchange exchange, BiFunction<Store, String, byte[]> read) throws IOException {
        Store store;
        try {
            store = store(s.account(exchange));
        } catch (AuthException e) {
            StandInService.reply(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        synchronized (store) {
            body = read.apply(store, path.substring(path.lastIndexOf('/') + 1));
        }
        StandInService.reply(exchange, body == null ? 404 : 200, "application/octet-stream", body == null ? new byte[0] : body);
    }

    private static String newGuid(String guid, Map<String, ?> taken) {
        return guid == null || guid.isEmpty() || taken.containsKey(guid) ? UUID.randomUUID().toString() : guid;
    }
}
