/*
 * Applies one edit at a time to an existing note. Each edit method builds a fresh NoteDraft for
 * the stored note and notebook ids, changes it, and saves it. Any error text the draft reports
 * through the inner callback lands in the error field, and the edit method then turns it into an
 * IOException. The static helpers turn a resource URI into a DraftResource, either from the
 * provider's hash, mime and length columns or from a hex hash carried in the URI; swapResource
 * chains that lookup into a new helper's replaceResource2.
 */
package com.evernote.note.composer.draft;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.auth.Note;

import logging.Logger2;

import com.evernote.android.edam.EdamClients;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.note.composer.NoteSizeUpgradeException;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppComponents;

import note.editing.DefaultDraftSource;
import note.editing.DraftSource;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

public class DraftEditHelper {
    protected static final Logger2 LOG = Logger2.getLogger(DraftEditHelper.class);
    private String noteGuid;
    private String notebookGuid;
    private boolean linked;
    private AppAccountInfo account = null;
    /**
     * Written only by the callback's setAttributes during a save. After the save, any non-empty
     * value is rethrown as an IOException by appendResource2, replaceResource2 and
     * updateCheckBoxes.
     */
    protected String error = null;
    /**
     * Replaced by every edit method. The callback's getSource reads draftTitle from whichever
     * draft is current.
     */
    protected NoteDraft noteWriter = null;
    /**
     * Set once an append, replace or checkbox edit has run. Any later call to those three methods
     * then throws IOException, so each instance is good for one such edit.
     */
    private boolean finished = false;
    // Minimal draft source; only records the error text reported during a save.
    private DraftSource callback = new DefaultDraftSource() {
        public void setAttributes(String text, String search, boolean truncated) {
            DraftEditHelper.this.error = text;
        }

        public Uri getUri() {
            return null;
        }

        public List<String> getTags() {
            return null;
        }

        public void setDirty(boolean dirty) {
        }

        public void reset() {
        }

        public List<DraftResource> getResources2() {
            return null;
        }

        // Reports priority 1 whatever note is passed in.
        public int getSyncPriority(Note note) {
            return 1;
        }

        public void addMetadata(MetaInfo metaInfo) {
        }

        public void bindMetadata(MetaInfo metaInfo) {
        }

        // Hands the current draft's title to the draft as its source; this is null when no title
        // was read.
        public String getSource() {
            return DraftEditHelper.this.noteWriter.draftTitle != null ? DraftEditHelper.this.noteWriter.draftTitle : null;
        }
    };

    /**
     * Only stores its arguments; no draft is opened until an edit method runs.
     */
    public DraftEditHelper(String noteGuid, String notebookGuid, boolean linked, AppAccountInfo account) throws Exception {
        this.noteGuid = noteGuid;
        this.notebookGuid = notebookGuid;
        this.linked = linked;
        this.account = account;
    }

    /**
     * Path layout depends on getUserId. When it returns -1, the type and guid are segments 0 and
     * 1; otherwise the first two segments are skipped and they are segments 2 and 3. lnb picks the
     * linked or the personal resources table for the lookup.
     */
    public static DraftResource resourceFromUri(Uri uri, boolean lnb) throws Exception {
        byte[] resData = null;
        String resMime = null;
        long resSize = 0L;
        int resUserId = ProviderContract.getUserId(uri);
        String resourceType;
        String resourceGuid;
        if (resUserId == -1) {
            resourceType = (String) uri.getPathSegments().get(0);
            resourceGuid = (String) uri.getPathSegments().get(1);
        } else {
            resourceType = (String) uri.getPathSegments().get(2);
            resourceGuid = (String) uri.getPathSegments().get(3);
        }

        Cursor c = null;

        try {
            Uri resUri;
            if (lnb) {
                resUri = ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI.buildUpon().appendPath(resourceGuid).build();
            } else {
                resUri = ProviderContract.ResourcesUris.RESOURCES_URI.buildUpon().appendPath(resourceGuid).build();
            }

            // The account is looked up by the URI's user id, which may be -1. If no account is
            // found, nothing is queried, so a resources-type URI then fails below.
            BaseAccount account = AppComponents.accountManager().getAccount(resUserId);
            // Only URIs whose type contains "resources" are read from the provider. Any other type
            // skips the query and takes its hash from the URI further down.
            if (resourceType.contains("resources")) {
                LOG.log("processing old style resources uri", null);
                if (account != null) {
                    c = account.getProvider().query(resUri, new String[]{"hash", "mime", "length"}, null, null, null);
                }

                // Only the first row is used, and the columns follow the projection order: hash,
                // mime, length.
                if (c != null && c.moveToFirst()) {
                    resData = c.getBlob(0);
                    resMime = c.getString(1);
                    resSize = c.getLong(2);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }

        }

        // A resources-type URI that produced no row is an error. Every other URI falls through to
        // the hash parse.
        if (resData == null && resourceType.contains("resources")) {
            throw new IOException();
        } else {
            if (resData == null) {
                // Segment 3 is read whether or not a user id was found. Its hex text goes through
                // hexToBytes to give the raw hash bytes, while mime stays null and length stays 0.
                resourceGuid = (String) uri.getPathSegments().get(3);
                LOG.log("pulling hash from uri - got: " + resourceGuid, null);
                resData = EdamClients.hexToBytes(resourceGuid);
            }

            DraftResource dr = new DraftResource(uri, resData, resMime);
            // This is the provider's length column, or 0 when the hash came from the URI.
            dr.mLength = resSize;
            return dr;
        }
    }

    /**
     * Looks the resource up by its own guid in the linked or personal table and builds it from all
     * columns of the first row. The URI is then rebuilt from the account's user id, lnb, the row's
     * note guid and the hex hash.
     */
    public static DraftResource loadResourceByGuid(BaseAccount account, String guid, boolean lnb) {
        Cursor c = null;

        DraftResource result;
        try {
            String selection;
            if (lnb) {
                selection = "guid=?";
                c = account.getProvider().query(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, null, selection, new String[]{guid}, null);
            } else {
                selection = "guid=?";
                c = account.getProvider().query(ProviderContract.ResourcesUris.RESOURCES_URI, null, selection, new String[]{guid}, null);
            }

            // A null cursor or an empty result gives null; the finally block still closes any
            // cursor.
            if (c == null || !c.moveToFirst()) {
                return null;
            }

            DraftResource res = new DraftResource(c, lnb);
            // setUri also resolves the owning account from the user id inside the new URI.
            res.setUri(ProviderContract.ResourceUris.getNoteResourceUri(account.getUserId(), lnb, res.mNoteGuid, res.hashHex()));
            result = res;
        } finally {
            if (c != null) {
                c.close();
            }

        }

        return result;
    }

    /**
     * Resolves srcUri exactly as resourceFromUri does, then swaps it for a resource that holds
     * only destUri. The work is done by a new helper in which srcGuid fills the notebook guid and
     * the activity serves as the context. Returns the new resource URI that replaceResource2
     * reports.
     */
    public static String swapResource(String noteGuid, String srcGuid, Uri srcUri, Uri destUri, boolean lnb, Activity activity, AppAccountInfo account) throws Exception {
        LOG.log("replaceResource()::noteGuid=" + noteGuid + "::srcUri=" + srcUri + "::resultUri=" + destUri, null);
        byte[] resData = null;
        String resMime = null;
        long resSize = 0L;
        int resUserId = ProviderContract.getUserId(srcUri);
        String resourceType;
        String resourceGuid;
        if (resUserId == -1) {
            resourceType = (String) srcUri.getPathSegments().get(0);
            resourceGuid = (String) srcUri.getPathSegments().get(1);
        } else {
            resourceType = (String) srcUri.getPathSegments().get(2);
            resourceGuid = (String) srcUri.getPathSegments().get(3);
        }

        Cursor c = null;

        try {
            Uri resUri;
            if (lnb) {
                resUri = ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI.buildUpon().appendPath(resourceGuid).build();
            } else {
                resUri = ProviderContract.ResourcesUris.RESOURCES_URI.buildUpon().appendPath(resourceGuid).build();
            }

            BaseAccount sourceAccount = AppComponents.accountManager().getAccount(resUserId);
            if (resourceType.contains("resources")) {
                LOG.log("processing old style resources uri", null);
                if (sourceAccount != null) {
                    c = sourceAccount.getProvider().query(resUri, new String[]{"hash", "mime", "length"}, null, null, null);
                }

                if (c != null && c.moveToFirst()) {
                    resData = c.getBlob(0);
                    resMime = c.getString(1);
                    resSize = c.getLong(2);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }

        }

        if (resData == null && resourceType.contains("resources")) {
            throw new IOException();
        } else {
            if (resData == null) {
                resourceGuid = (String) srcUri.getPathSegments().get(3);
                LOG.log("pulling hash from uri - got: " + resourceGuid, null);
                resData = EdamClients.hexToBytes(resourceGuid);
            }

            DraftResource origRes = new DraftResource(srcUri, resData, resMime);
            origRes.mLength = resSize;
            // The destination carries only its URI; its data and mime stay null here.
            DraftResource destRes = new DraftResource(destUri, null, null);
            // A new helper is used, so its finished flag is still false and the replace can run.
            String newResUri = (new DraftEditHelper(noteGuid, srcGuid, lnb, account)).replaceResource2(activity, origRes, destRes, account);
            LOG.log("swap resource - got a newResourceUri: " + newResUri, null);
            return newResUri;
        }
    }

    /** File name for a downloaded image: the hex digest of its URL. */
    public static String urlToKey(String url, MessageDigest md) {
        // md comes from the caller and may hold bytes from an earlier update; reset drops them so
        // the digest covers only this url.
        md.reset();
        return EdamClients.bytesToHex(md.digest(EdamClients.stringToBytes(url)), false);
    }

    /**
     * Works like urlToKey: the string is converted to bytes, digested with the caller's algorithm,
     * and turned into hex.
     */
    public static String computeHash(String data, MessageDigest md) throws NoSuchAlgorithmException {
        md.reset();
        byte[] hashBytes = md.digest(EdamClients.stringToBytes(data));
        return EdamClients.bytesToHex(hashBytes, false);
    }

    public void appendResource2(Context ctx, DraftResource resource, long minSize, boolean sizeLimitUpgradeable) throws Exception {
        LOG.log("appendResource()::resource=" + resource, null);
        // The draft is opened before the finished check, in mode 1, the same as the replace and
        // checkbox edits. createNoteWithTitle passes 0 instead.
        this.noteWriter = new NoteDraft(ctx, this.noteGuid, this.notebookGuid, this.linked, 1, this.callback, this.account.getAccount());
        if (this.finished) {
            throw new IOException();
        } else {
            // A minSize of zero or less skips the size check altogether.
            if (minSize > 0L) {
                long noteSize = this.noteWriter.getTotalResourceSize();
                // getNoteSizeMax is the note size limit here. Example: noteSize 20 MB,
                // minSize 8 MB and a limit of 25 MB gives 28 > 25, so it throws.
                long maxAllowed = this.account.getNoteSizeMax();
                StringBuilder builder = new StringBuilder("current notesize:").append(noteSize).append(" required:");
                builder.append(noteSize + minSize);
                builder.append(" maxAllowed:").append(maxAllowed);
                builder.append(" isUpgradeable:").append(sizeLimitUpgradeable);
                String message = builder.toString();
                if (maxAllowed < noteSize + minSize) {
                    // The same overflow raises NoteSizeUpgradeException when the caller says the
                    // limit can be raised, and NoteSizeLimitException otherwise.
                    if (sizeLimitUpgradeable) {
                        throw new NoteSizeUpgradeException(message);
                    }

                    throw new NoteSizeLimitException(message);
                }
            }

            this.noteWriter.appendResource(ctx, resource);
            this.noteWriter.performSave(ctx, true, true);
            // finished is set before the error check, so a save that reported an error still uses
            // up this helper.
            this.finished = true;
            if (!TextUtils.isEmpty(this.error)) {
                throw new IOException(this.error);
            }
        }
    }

    /**
     * Hands both resources to the draft's replaceResource, saves, and returns the URI that the
     * draft produced. Errors follow the same rules as appendResource2.
     */
    public String replaceResource2(Context ctx, DraftResource origResource, DraftResource destResource, AppAccountInfo account) throws Exception {
        LOG.log("replaceResource()::origRes=" + origResource + "::destRes=" + destResource, null);
        this.noteWriter = new NoteDraft(ctx, this.noteGuid, this.notebookGuid, this.linked, 1, this.callback, this.account.getAccount());
        if (this.finished) {
            throw new IOException();
        } else {
            String newResUri = this.noteWriter.replaceResource(ctx, origResource, destResource, account);
            this.noteWriter.performSave(ctx, true, true);
            this.finished = true;
            if (!TextUtils.isEmpty(this.error)) {
                throw new IOException(this.error);
            } else {
                return newResUri;
            }
        }
    }

    /**
     * Opens the draft in mode 0 and stores title in the note's app data under the key appData,
     * then writes it with saveIntermediate3. Unlike the other edits, it neither checks nor sets
     * finished and does not check error.
     */
    public void createNoteWithTitle(Context ctx, String appData, String title) throws Exception {
        this.noteWriter = new NoteDraft(ctx, this.noteGuid, this.notebookGuid, this.linked, 0, this.callback, this.account.getAccount());
        this.noteWriter.note.putAppData(appData, title);
        this.noteWriter.saveIntermediate3(ctx, true, true, false, null);
    }

    public void updateCheckBoxes(Context ctx, BaseAccount account, int[] checkboxNumbers, boolean[] checkStates, boolean createConflictNote) throws Exception {
        LOG.log("updateCheckBox() :: createConflictNote:" + createConflictNote, null);
        // Pairs the arrays by index, so checkStates must be at least as long as checkboxNumbers. A
        // number that appears twice keeps its last state.
        HashMap<Integer, Boolean> checkMap = new HashMap();

        for (int i = 0; i < checkboxNumbers.length; ++i) {
            checkMap.put(checkboxNumbers[i], checkStates[i]);
        }

        this.noteWriter = new NoteDraft(ctx, this.noteGuid, this.notebookGuid, this.linked, 1, this.callback, this.account.getAccount());
        if (this.finished) {
            throw new IOException();
        } else {
            this.noteWriter.replaceChecklists(checkMap);
            // With createConflictNote set, the changed checklists go through copyDraftToNewNote
            // and a sync request instead of performSave.
            if (createConflictNote) {
                NoteDraft.copyDraftToNewNote(ctx, account, this.noteGuid, this.notebookGuid, this.linked);
                SyncService.requestSync(ctx, null, "DraftEditHelper::updateCheckBox with conflict note");
            } else {
                this.noteWriter.performSave(ctx, true, true);
            }

            this.finished = true;
            if (!TextUtils.isEmpty(this.error)) {
                throw new IOException(this.error);
            }
        }
    }
}
