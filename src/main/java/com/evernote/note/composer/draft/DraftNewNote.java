/*
 * A Draft for a note that has not been saved yet. The constructor needs a notebook guid, uses the
 * given note guid or a random one, and marks the draft dirty, enabled and not created. It also
 * sets the source application and a source string for shared or mobile notes, and may restrict the
 * note by calling isSpaceOwner. prepareSimpleRichText holds the edit lock for the guid while it
 * reads the note's ENML through getEnmlReader2 up to three times: to test for simple rich text, to
 * pull resource hashes into resources, and to copy the whole text into draftTitle.
 */
package com.evernote.note.composer.draft;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import query.StringConverter;

import app.velvitra.VelviTraStore;
import app.tortavex.EnmlConverter;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.richtext.RichTextParser;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.ResourceUtils;

import note.editing.DraftSource;
import note.editing.EditSessionManager;

import snote.SNoteConstants;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DraftNewNote extends Draft {
    protected static final Logger2 LOG = Logger2.getLogger(DraftNewNote.class);

    public DraftNewNote(Context ctx, String noteGuid, String notebookGuid, boolean linked, boolean isNewNote, DraftSource callback, BaseAccount account) throws Exception {
        // Delegates with no source guid.
        this(ctx, noteGuid, notebookGuid, linked, isNewNote, callback, account, null);
    }

    public DraftNewNote(Context ctx, String noteGuid, String notebookGuid, boolean linked, boolean isNewNote, DraftSource callback, BaseAccount account, String sourceGuid) throws Exception {
        // Delegates as a note that is not shared.
        this(ctx, noteGuid, notebookGuid, linked, isNewNote, callback, account, sourceGuid, false);
    }

    public DraftNewNote(Context ctx, String noteGuid, String notebookGuid, boolean linked, boolean isNewNote, DraftSource callback, BaseAccount account, String sourceGuid, boolean shared) throws Exception {
        // The base constructor runs before notebookGuid is checked, so an empty notebook guid
        // fails only after it has run.
        super(ctx, notebookGuid, linked, isNewNote, callback, account, sourceGuid, shared);
        if (TextUtils.isEmpty(notebookGuid)) {
            throw new IllegalArgumentException("notebook not set");
        } else {
            String startGuid = noteGuid;
            if (noteGuid == null) {
                // Only null is replaced by a random UUID; an empty string is kept and fails the
                // next check.
                startGuid = Evernote.randomUuid();
            }

            if (TextUtils.isEmpty(startGuid)) {
                throw new NullPointerException("cannot generate new guid");
            } else {
                LOG.log("DraftNewN::started::" + startGuid, null);
                this.dirty2 = true;
                this.isEnabled = true;
                this.note.setGuid(startGuid);
                this.note.setSourceApplication("notekeeper.task.android").setUser(account);
                this.created = false;
                this.resources = new ArrayList();
                if (shared) {
                    this.note.setSource(SNoteConstants.SHARED_SOURCE);
                } else {
                    this.note.setSource("mobile.android");
                }

                // Blocks on isSpaceOwner for lastGuid2. An error or an empty result counts as
                // false, so the note is restricted unless ownership is confirmed.
                if (!TextUtils.isEmpty(this.lastGuid2) && !(Boolean) (new VelviTraStore()).isSpaceOwner(this.lastGuid2).onErrorReturnItem(false).blockingFirst(false)) {
                    this.note.setNoteRestrictions(1);
                }

                // Runs last, once guid, source and restrictions have all been set.
                this.refreshSyncState();
            }
        }
    }

    /**
     * Resolves the draft's resources from the hashes in its ENML. It throws
     * IllegalArgumentException when isOffline() is false; the edit lock is still released in that
     * case.
     */
    public void prepareSimpleRichText() throws IOException {
        String guid = this.note.getGuid();
        Reader reader = null;

        try {
            EditSessionManager.getInstance().lockEditing(guid);
            EnmlConverter converter = new EnmlConverter();
            reader = this.getEnmlReader2();
            if (reader != null) {
                // isEnabled changes only when a reader could be opened; otherwise it keeps the
                // true set in the constructor.
                this.isEnabled = RichTextParser.isSimpleRichText(reader, null);
            }

            if (!this.isOffline()) {
                throw new IllegalArgumentException("this draft can only handle simple rich text");
            }

            List<String> reference;
            // Each pass needs a fresh reader, so the used one is closed. It is set to null so that
            // the finally block does not close it again.
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e) {
                }
            }

            reader = this.getEnmlReader2();
            if (reader != null) {
                reference = converter.extractHashes(reader);
            } else {
                reference = null;
            }

            List<String> hashes = reference;
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e) {
                }
            }

            // With no hashes, the resources list from the constructor is left as it was.
            if (hashes != null) {
                this.resources = ResourceUtils.getDraftResources(this.account, guid, this.isNewNote(), hashes, new StringConverter() {
                    @Nullable
                    public DraftResource convert(@NonNull Cursor cursor) {
                        byte[] hash = cursor.getBlob(cursor.getColumnIndex("hash"));
                        String hashStr = EdamClients.hashToHex(hash);
                        String mime = cursor.getString(cursor.getColumnIndex("mime"));
                        Uri noteResourceUri = ProviderContract.ResourceUris.getNoteResourceUri(DraftNewNote.this.account.getUserId(), DraftNewNote.this.isNewNote(), guid, hashStr);
                        return new DraftResource(noteResourceUri, hash, mime);
                    }
                });
                // Reads the third reader in chunks of 2048 chars until read returns -1, skipping
                // empty reads. The full text becomes draftTitle, which DraftEditHelper's callback
                // later reports as the source.
                if (this.isOffline()) {
                    reader = this.getEnmlReader2();
                    if (reader != null) {
                        char[] tmp = new char[2048];
                        StringBuilder builder = new StringBuilder();
                        int len;
                        while ((len = reader.read(tmp)) >= 0) {
                            if (len > 0) {
                                builder.append(tmp, 0, len);
                            }
                        }

                        this.draftTitle = builder.toString();
                    }
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }

            // Always runs, so the lock taken at the start is released even when an exception is
            // thrown.
            EditSessionManager.getInstance().unlockEditing2(guid);
        }

    }

    /**
     * Tries openReader(true) first and falls back to openReader(false) on any exception. Returns
     * null when both fail, so every caller checks for null.
     */
    private Reader getEnmlReader2() {
        Reader ret = null;

        try {
            ret = this.openReader(true);
        } catch (Exception e) {
            LOG.log("DraftNewNote::getEnmlReader() got an exception: " + e, null);

            try {
                ret = this.openReader(false);
            } catch (Exception innerException) {
                LOG.log("DraftNewNote::getEnmlReader() inner got an exception: " + innerException, null);
            }
        }

        return ret;
    }

    /**
     * Overrides the source string chosen in the constructor.
     */
    public void setSource(String source) {
        this.note.setSource(source);
    }
}
