/*
 * Saves a note held in memory as a new local draft for an account. File paths are built from the
 * note guid and the resource guids, so assignGuid and assignResourceGuid have to run before
 * saveResource. saveResource adds each resource to the note and writes its body to the path from
 * resourceFile. saveNote then fills in the notebook, USN, active flag and title, writes the ENML
 * content to a file, builds a QuickSendDraft through createDraft and saves it with DraftNewNote.
 * createDraft finds each resource's bytes at the same path through resourceFile and its shared
 * cache.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.client.BaseAccount;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.obnevio.evertask.R;
import content.ContentClass;
import note.editing.DefaultDraftSource;
import note.editing.DraftSource;
import logging.Logger2;
import app.auth.Note;
import app.auth.NoteAttributes;
import app.auth.Resource2;
import app.auth.ResourceAttributes;
import model.ResourceData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteSaver implements MapBasedObjectSaveCallbackHolder {

    protected static final Logger2 LOG;
    private final Context context;
    private final BaseAccount account;
    /**
     * Used when the note arrives with a null or empty notebook guid.
     */
    private final String defaultNotebookGuid;
    /**
     * When non-null, saveNote uses the DraftNewNote constructor that also takes this share guid.
     */
    private final String shareGuid;
    private final String ownerName;
    /**
     * Maps a resource guid to its data file and holds up to 20 entries. On a miss, resourceFile
     * builds the path again from the same inputs.
     */
    private final LruCache<String, File> resourceCache;
    private final SaveCallback saveCallback;

    public interface SaveCallback {
        void onSaveFinished(String noteGuid, String draftUri, boolean finished);
    }

    /**
     * Passed to save2 in saveNote; changed only through setSkipAutoSync.
     */
    private boolean skipAutoSync;

    /**
     * Draft source backed by a Note already in memory. Content comes from the file uri passed in,
     * resources from the prepared list, and metadata is copied from the note's own fields; reset,
     * setDirty and bindMetadata do nothing.
     */
    private static class QuickSendDraft extends DefaultDraftSource {

        private final SaveCallback callback;

        protected final Uri uri;
        protected final Note note;
        protected final List<DraftResource> resources;

        public QuickSendDraft(Context context,
                              Note note,
                              Uri content,
                              List<DraftResource> resources,
                              SaveCallback callback) {
            this.note = note;
            this.uri = content;
            this.resources = resources;
            this.callback = callback;
        }

        @Override
        public void reset() {

        }

        @Override
        public void setDirty(boolean dirty) {

        }

        @Override
        public void setAttributes(String noteGuid, String notebookGuid, boolean dirty) {
            LOG.debug("Quick_send::onSaveFinish()::" + noteGuid, null);
            if (!TextUtils.isEmpty(noteGuid)) {
                ToastUtils.showMessageWithGravity(R.string.create_error, 0, 0);
            }

            // Passes the saved note guid, the notebook guid and the dirty flag to the callback
            // given to NoteSaver, if there is one.
            if (callback != null) {
                callback.onSaveFinished(noteGuid, notebookGuid, dirty);
            }
        }

        @Override
        public int getSyncPriority(Note note) {
            return 3;
        }

        @Override
        public List<String> getTags() {
            return note.getTagNames();
        }

        @Override
        public List<DraftResource> getResources2() {
            return resources;
        }

        @Override
        public void bindMetadata(MetaInfo metaInfo) {

        }

        /**
         * Copies only the fields that are marked set on the note and its attributes. Position and
         * USN get explicit fallbacks, and a Reminder is always built.
         */
        @Override
        public void addMetadata(MetaInfo metaInfo) {

            NoteAttributes attrs = note.getAttributes();

            if (attrs.isSetAuthor()) {
                metaInfo.setAuthor(attrs.getAuthor());
            }

            Position position = null;
            // A position needs both latitude and longitude. Altitude stays null unless it is set,
            // and without coordinates Position.EMPTY is used.
            if (attrs.isSetLatitude() && attrs.isSetLongitude()) {
                Double alt = null;
                if (attrs.isSetAltitude()) {
                    alt = attrs.getAltitude();
                }
                position = new Position(attrs.getLatitude(), attrs.getLongitude(), alt);
            } else {
                position = Position.EMPTY;
            }
            metaInfo.setPosition(position);

            // Built from the attributes whether or not any reminder fields are set.
            Reminder reminder = new Reminder(attrs);
            metaInfo.setReminder(reminder);

            if (attrs.isSetSourceURL()) {
                metaInfo.setSourceUrl(attrs.getSourceURL());
            }

            if (note.isSetTitle()) {
                metaInfo.setTitle(note.getTitle());
            }

            if (note.isSetUpdateSequenceNum()) {
                metaInfo.setUsn(note.getUpdateSequenceNum());
            } else {
                // An unset update sequence number is recorded as 0, the same value saveNote
                // assigns.
                metaInfo.setUsn(0);
            }

            if (note.isSetNotebookGuid()) {
                metaInfo.setNotebook(note.getNotebookGuid(), false);
            }

            if (note.isSetCreated()) {
                metaInfo.setCreated(note.getCreated());
            }

            if (note.isSetUpdated()) {
                metaInfo.setUpdated(note.getUpdated());
            }

            if (attrs.isSetSource()) {
                metaInfo.setSource(attrs.getSource());
            }

            if (attrs.isSetSourceApplication()) {
                metaInfo.setSourceApplication(attrs.getSourceApplication());
            }

            if (attrs.isSetSubjectDate()) {
                metaInfo.setSubjectDate(attrs.getSubjectDate());
            }

            if (note.isSetContentHash()) {
                metaInfo.setContentHash(note.getContentHash());
            }

            if (note.isSetContentLength()) {
                metaInfo.setContentLength(note.getContentLength());
            }

            if (attrs.isSetContentClass()) {
                ContentClass contentClass = ContentClass.fromValue(attrs.getContentClass());
                metaInfo.setContentClass(contentClass);
            }

            if (attrs.isSetNoteTitleQuality()) {
                metaInfo.setTitleQuality(attrs.getNoteTitleQuality());
            }

            if (attrs.isSetConflictSourceNoteGuid()) {
                metaInfo.setConflictNoteGuid(attrs.getConflictSourceNoteGuid());
            }

            // The attributes' application data map is merged into the draft's app data.
            if (attrs.isSetApplicationData()) {
                Map<String, String> map = attrs.getApplicationData().getFullMap();
                metaInfo.putAllAppData(map);
            }

            if (attrs.isSetPlaceName()) {
                metaInfo.setPlaceName(attrs.getPlaceName());
            }

            if (attrs.isSetFormerServiceLevel()) {
                metaInfo.setHighestServiceLevel(attrs.getFormerServiceLevel());
            }
        }

        @Override
        public Uri getContentUri() throws IOException {
            return uri;
        }

        @Override
        public String getSource() throws IOException {
            return null;
        }
    }

    /**
     * dbUser is stored as ownerName, which saveNote passes to DraftNewNote.
     */
    public NoteSaver(Context context, BaseAccount account, @Nullable String dbUser, String defaultNotebookGuid,
                     @Nullable String shareGuid, SaveCallback callback) {
        this.context = context;
        this.account = account;
        this.defaultNotebookGuid = defaultNotebookGuid;
        this.shareGuid = shareGuid;
        this.ownerName = dbUser;
        this.resourceCache = new LruCache<String, File>(20);
        this.saveCallback = callback;
    }

    /**
     * Results are cached per resource guid. On a miss, the file name comes from the hex form of
     * the body hash and the folder from the note's path for its guid. The returned File is not
     * checked for existence here.
     */
    private File resourceFile(final Note note, final Resource2 resource) throws FileNotFoundException {
        String noteResourceGuid = resource.getGuid();
        File file = resourceCache.get(noteResourceGuid);
        if (file != null) {
            return file;
        }

        String bodyHash = EdamClients.toHex(resource.getData().getBodyHash());
        String fileName = account.fileHelper().getDataFileName(bodyHash);

        String path = account.fileHelper().getNotePath2(note.getGuid(), false, true);
        file = new File(path, fileName);
        resourceCache.put(noteResourceGuid, file);
        return file;
    }

    /**
     * Builds a DraftResource for each Resource2, pointing at the file saveResource wrote. With
     * no resources, or an empty list, the draft gets null rather than an empty list.
     */
    protected DraftSource createDraft(Note note, Uri content) throws FileNotFoundException {
        List<DraftResource> draftResources = null;

        List<Resource2> noteResources = note.getResources();
        final boolean hasResources = noteResources != null && !noteResources.isEmpty();
        if (hasResources) {
            draftResources = new ArrayList<DraftResource>(noteResources.size());
            for (Resource2 rnote : noteResources) {
                ResourceData data = rnote.getData();
                ResourceAttributes attributes = rnote.getAttributes();
                // resourceFile returns the same path saveResource wrote to, so the draft resource
                // points at bytes that are already on disk.
                Uri resourceFileUri = Uri.fromFile(resourceFile(note, rnote));

                DraftResource resource = new DraftResource(resourceFileUri, data.getBodyHash(), rnote.getMime());

                // Optional fields are copied only when marked set; otherwise the DraftResource
                // keeps its own defaults.
                if (rnote.isSetGuid()) {
                    resource.mGuid = rnote.getGuid();
                }
                if (rnote.isSetNoteGuid()) {
                    resource.mNoteGuid = rnote.getNoteGuid();
                }
                if (rnote.isSetWidth()) {
                    resource.mWidth = rnote.getWidth();
                }
                if (rnote.isSetHeight()) {
                    resource.mHeight = rnote.getHeight();
                }
                if (rnote.isSetUpdateSequenceNum()) {
                    resource.mUSN = rnote.getUpdateSequenceNum();
                }
                if (data.isSetSize()) {
                    resource.mLength = data.getSize();
                }

                if (attributes != null) {
                    if (attributes.isSetFileName()) {
                        resource.mFileName = attributes.getFileName();
                    }

                    // Application data is copied into a Bundle as string pairs; for example,
                    // {"k":"v"} becomes a Bundle holding putString("k", "v").
                    if (attributes.isSetApplicationData()) {
                        Map<String, String> map = attributes.getApplicationData().getFullMap();
                        resource.mAppData = new Bundle();
                        for (String mapKey : map.keySet()) {
                            resource.mAppData.putString(mapKey, map.get(mapKey));
                        }
                    }
                    if (attributes.isSetCameraMake()) {
                        resource.mCameraMake = attributes.getCameraMake();
                    }
                    if (attributes.isSetCameraModel()) {
                        resource.mCameraModel = attributes.getCameraModel();
                    }
                    if (attributes.isSetAttachment()) {
                        resource.mIsAttachment = attributes.isAttachment();
                    }
                }
                draftResources.add(resource);
            }
        }

        return new QuickSendDraft(context, note, content, draftResources, saveCallback);
    }

    public void saveNote(Note note) {

        // A null or empty notebook guid falls back to the default notebook given to the
        // constructor.
        if (TextUtils.isEmpty(note.getNotebookGuid())) {
            note.setNotebookGuid(defaultNotebookGuid);
        }
        // USN 0 and active true are set on every save, whatever values the note carried before.
        note.setUpdateSequenceNum(0);
        note.setActive(true);

        // Empty titles and titles not matching the allowed pattern get the default title
        String title = note.getTitle() == null ? null : note.getTitle().trim();
        // The pattern accepts 1 to 255 characters. The first and last characters may be neither
        // control nor separator characters, and the middle may hold no control, line or paragraph
        // separators. So "My note" passes, while a title with a newline inside fails and is
        // replaced by the untitled string.
        if (TextUtils.isEmpty(title)
                || !androidx.appcompat.widget.a_2.matchesWhole("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$",
                title)) {
            note.setTitle(context.getString(R.string.untitled_note));
        }

        try {
            // The directory is looked up by the note guid, which assignGuid sets.
            String noteDir = AppComponents.file().noteDir(note.getGuid(), true);
            File outputFile = new File(noteDir, "content.enml");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            FileUtils2.writeFile(outputFile.getAbsolutePath(), note.getContent().getBytes());

            DraftNewNote item;
            DraftSource draft = createDraft(note, Uri.fromFile(outputFile));
            if (shareGuid == null) {
                item = new DraftNewNote(context, ownerName, note.getNotebookGuid(), false, false, draft, account);
            } else {
                item = new DraftNewNote(context, ownerName, note.getNotebookGuid(), false, false, draft, account, shareGuid);
            }
            // skipAutoSync is handed to save2 here.
            item.save2(true, skipAutoSync, null, false);
        } catch (Exception ex) {
            LOG.error("failed to save content", ex);
            // Any failure in writing the content, building the draft or saving it is logged, and
            // the callback is called with finished false.
            saveCallback.onSaveFinished(ex.getLocalizedMessage(), ownerName, false);
        }
    }

    public void saveResource(Note note, Resource2 resource) {
        // The resource joins the note's resource list before its body is written, and it stays
        // there if writing fails.
        note.addToResources(resource);

        // out stays null if resourceFile or the stream constructor throws; IoUtil.close is called
        // with it either way.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(resourceFile(note, resource));
            byte[] bytes = resource.getData().getBody();
            out.write(bytes);
        } catch (IOException e) {
            LOG.info("Failed to save resource", e);
        } finally {
            IoUtil.close(out);
        }
    }

    public void setSkipAutoSync(boolean skipAutoSync) {
        this.skipAutoSync = skipAutoSync;

    }

    public void assignGuid(Note note) {
        // saveNote and resourceFile both build paths from this guid.
        note.setGuid(Evernote.randomUuid());
    }

    public void assignResourceGuid(Note note, Resource2 resource) {
        // Links the resource to the note's current guid, so this runs after assignGuid. The new
        // resource guid is also the key used in resourceCache.
        resource.setNoteGuid(note.getGuid());
        resource.setGuid(Evernote.randomUuid());
        resource.setUpdateSequenceNum(0);

    }

    static {
        LOG = Logger2.forClass(NoteSaver.class);
    }
}
