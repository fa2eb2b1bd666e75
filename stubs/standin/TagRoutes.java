// Part of the services stand-in (see StandInService): the tag calls of the note store beside
// createTag (NoteStoreRoutes): getTag answers a tag the account stores, by its guid.
package standin;

import app.auth.Tag;

final class TagRoutes {

    private TagRoutes() {}

    static void register(StandInService s) {
        s.thrift(NoteStoreRoutes.NOTE_STORE, "getTag", call -> {
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(s.account(call.string(1)));
            String guid = call.string(2);
            synchronized (store) {
                Tag tag = store.tags.get(guid);
                if (tag == null) {
                    throw NoteStoreRoutes.notFound("Tag.guid", guid);
                }
                return tag;
            }
        });
    }
}
