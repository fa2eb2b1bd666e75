package com.evernote.client;

import android.content.ContentValues;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.provider.ProviderUtils;

/**
 * The local copies of one account's notes: whether a note's content is kept on the device (the
 * "cached" column) and the HTML rendered from its ENML, which must be dropped when the ENML
 * changes so the next view renders it again.
 */
public class NoteCacheManager {

    private final BaseAccount account;

    NoteCacheManager(@NonNull BaseAccount account) {
        this.account = account;
    }

    /** Drops the rendered HTML of a note (linkedNotebookGuid names its linked notebook, if any). */
    public void invalidateNoteCache(String guid, String linkedNotebookGuid, boolean isLinked) {
        ProviderUtils.clearHtml(account, guid, isLinked);
    }

    public void invalidate(String guid, boolean isLinked) {
        ProviderUtils.clearHtml(account, guid, isLinked);
    }

    public void invalidateLinked(String guid) {
        ProviderUtils.clearHtml(account, guid, true);
    }

    /** Whether the note's content is kept on the device. */
    public boolean isCached(String guid, boolean isLinked) {
        return account.noteHelper().isNoteCached(guid, isLinked);
    }

    /**
     * Marks the note row under notesUri as kept (or not kept) on the device; requestSync asks for
     * a sync afterwards.
     */
    public void setCached(String guid, Uri notesUri, boolean requestSync, boolean cached) {
        ContentValues values = new ContentValues();
        values.put("cached", cached);
        int updated = account.provider().update(notesUri, values, "guid=?", new String[]{guid});
        if (requestSync && updated > 0) {
            SyncService.requestSyncWithMessage(Evernote.getAppContext(), null, "note cache state changed");
        }
    }
}
