package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.NoteSyncHelper;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.MetaInfo;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import note.editing.NoteMetaLoader;

/**
 * Moves stored notes into another notebook (possibly of another account) through
 * {@link Draft#moveNote}: each note is written anew in the target notebook and leaves the source.
 */
public final class MoveNotesAsyncTask {

    protected static final Logger2 logger = new Logger2("MoveNotesAsyncTask", null);

    private MoveNotesAsyncTask() {
    }

    /**
     * Moves each note of noteGuids (stored in fromAccount, linked or not as sourceLinked says) to
     * targetNotebookGuid of toAccount. A note that cannot be read or moved is logged and skipped.
     *
     * @return the guids the moved notes have now, in the order moved
     */
    public static List<String> moveNote(@NonNull BaseAccount fromAccount, @NonNull BaseAccount toAccount,
                                        List<String> noteGuids, boolean sourceLinked, String targetNotebookGuid,
                                        String targetNotebookName, boolean targetLinked, String userName) {
        List<String> moved = new ArrayList<>();
        logger.info("moveNote - moving " + noteGuids.size() + " note(s) to notebook " + targetNotebookName
                + " of " + userName, null);
        for (String guid : noteGuids) {
            MetaInfo meta = NoteMetaLoader.getMetaInfo2(fromAccount, guid, sourceLinked);
            if (meta == null) {
                logger.warn("moveNote - note not found: " + guid, null);
                continue;
            }
            meta.setMoveToNotebook(targetNotebookGuid, targetLinked);
            try {
                moved.add(Draft.moveNote(Evernote.getAppContext(), meta, fromAccount, toAccount));
                // the old guid leads to the moved note, as a draft's own move records it (an editor
                // still open on the note goes on with it)
                if (fromAccount.equals(toAccount)) {
                    NoteSyncHelper.addGuidUpdate2(fromAccount, guid, moved.get(moved.size() - 1), 0);
                }
            } catch (Exception e) {
                logger.error("moveNote - could not move " + guid, e);
            }
        }
        return moved;
    }
}
