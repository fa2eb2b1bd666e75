// Part of the services stand-in (see StandInService): the tag calls of the note store beside
// createTag (NoteStoreRoutes): getTag answers a tag the account stores, by its guid.
package standin;

import app.auth.Tag;
import errors.AlreadyLinkedException;
import errors.ErrorCode;

final class TagRoutes {

    private TagRoutes() {}

    static void register(StandInService s) {
        s.thrift(NoteStoreRoutes.NOTE_STORE, "getTag", call -> {
            NoteStoreRoutes.Store store = NoteStoreRoutes.store(s.account(call.string(1)));
            String guid = call.string(2);
            synchronized (store) {
                Tag tag = store.tags.get(guid);
                if (tag == null) {
                    AlreadyLinkedException e = new AlreadyLinkedException(ErrorCode.DATA_REQUIRED);
                    e.setIdentifier("Tag.guid");
                    e.setKey(guid);
                    throw e;
                }
                return tag;
            }
        });
    }
}
