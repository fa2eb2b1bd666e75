package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.tortavex.EnmlConverter;
import com.evernote.client.BaseAccount;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.FileUtils2;
import com.obnevio.evertask.R;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import note.editing.DraftSource;
import note.editing.EditSessionManager;
import note.editing.UriPair;
import logging.Logger2;

/**
 * Wrapper around a note draft.
 *
 * Contains the unsaved state of the editable note and its resources so that it can easily be
 * persisted.
 */
public class Draft {

    public interface SaveCallback {
        void onComplete();
    }

    public interface DraftListener {
        void onDraftReady(Draft draft);
    }

    /**
     * Work item passed to the worker thread: an optional latch to release when done and a callback.
     */
    public static class SaveRequest {
        CountDownLatch latch;
        SaveCallback callback;
    }

    public static final int DEFAULT_STATE = 0;

    static final class PathResult {
        String path;
        boolean needsRepair;
    }

    protected final Context context;

    protected final Object lock = new Object();

    protected DraftListener listener;

    @NonNull
    protected MetaInfo note = new MetaInfo();

    @NonNull
    protected List<String> stringValues = new ArrayList<>();

    protected DraftSource autoSaver = null;
    protected BaseAccount account = null;

    protected String contentFilePath;
    protected List<DraftResource> resources = null;
    private String lastGuid3;

    protected int usn = 0;

    protected boolean dirty = false;
    protected boolean dirty2 = false;
    protected boolean isEnabled = true;
    protected boolean initialized = false;
    protected boolean isActive = false;
    protected boolean exited = false;
    protected boolean forceSave = false;

    protected int     holdCount = 0;
    protected boolean deferred;
    protected boolean inProgress = false;

    /**
     * We add handlers with messages to perform tasks on the worker thread
     */
    private DraftHandlerThread    workerThread = null;

    private boolean checkPaywall = false;

    protected static final Logger2 log = new Logger2(Draft.class.getSimpleName(), null);

    protected String lastGuid;
    protected String lastGuid2;
    protected String draftPath;
    protected String extraText;
    protected int  pendingAction = -1;

    protected boolean created = false;

    protected Draft(Context context, final String notebookGuid, final boolean isLocal, final boolean forceSave,
                    final DraftSource           autoSaver,
                    final BaseAccount account, final String lastGuid, final boolean paywall)
            throws Exception {
        this.autoSaver = autoSaver;
        this.account = account;
        this.forceSave = forceSave;
        this.context = context;
        this.lastGuid2 = lastGuid;
        this.checkPaywall = paywall;
        isActive = true;

        note.setNotebook(notebookGuid, isLocal);

        // Each message code selects one operation on the worker thread: 1 is an intermediate save
        // whose second flag is taken from arg1 > 0, 2 and 5 are intermediate saves with the first
        // flag set, 3 finishes, 4 discards, 6 and 7 save content with the flag false or true.
        workerThread = new DraftHandlerThread(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The latch is released in the finally block even when the operation throws, so a
                // caller blocked on SaveRequest.latch is never left waiting because of a failed
                // save.
                CountDownLatch doneSignal = null;
                try {
                    SaveCallback callback = null;
                    // Only a SaveRequest payload supplies a latch and callback; any other msg.obj
                    // leaves both null and the operation runs without notification.
                    if (msg.obj instanceof SaveRequest) {
                        SaveRequest saveRequest = (SaveRequest) msg.obj;
                        doneSignal = saveRequest.latch;
                        callback   = saveRequest.callback;
                    }
                    switch (msg.what) {
                        case 1:
                            saveIntermediate3(context, false, msg.arg1 > 0, true, callback);
                            break;
                        case 2:
                            saveIntermediate3(context, true, true, true, callback);
                            break;
                        case 3:
                            finish(context, true, callback);
                            break;
                        case 4:
                            discard2(context);
                            break;
                        case 5:
                            saveIntermediate3(context, true, false, true, callback);
                            break;
                        case 6:
                            saveContent(Draft.this, context, false);
                            break;
                        case 7:
                            saveContent(Draft.this, context, true);
                            break;
                    }
                } catch (Exception e) {
                    // Errors are logged and swallowed so one failing task does not stop the worker
                    // thread from handling later messages.
                    log.debug("mWorkerHandler()::error=" + e.toString(), e);
                } finally {
                    if (doneSignal != null) {
                        doneSignal.countDown();
                    }
                }
                // Returning true marks every message as handled, including unknown codes, which
                // fall through the switch and do nothing.
                return true;
            }
        });
        workerThread.start();
        try {
            // The constructor blocks until the worker thread reports ready, so messages posted
            // right after construction have a live handler to receive them. Note that wait() is
            // called on this Draft, which requires holding its monitor; without it the call throws
            // IllegalMonitorStateException instead of waiting.
            while (!workerThread.waitUntilReady()) {
                wait();
            }
        } catch (InterruptedException e) {
            log.error(("error").toString() + e.toString(), e);
        }
    }

    /**
     * Persists the note content to disk.
     *
     * @return new content file path
     */
    private String writeEnmlContent(Context context, final boolean allowMerge, int resourceCount, List<DraftResource> resources, boolean assumeAllExcluded) throws Exception {
        // When the source supplies a primary URI, the content is produced from the URIs below and
        // the offline/content-path preparation here is skipped.
        UriPair uriPair = autoSaver.getUris();
        if (uriPair == null || uriPair.primaryUri == null) {
            if (isOffline()) {
                String rawContent = autoSaver.getSource();
                if (rawContent == null) {
                    rawContent = takeSimpleRichText();
                } else if (rawContent.length() == 0) {
                    rawContent = RichTextComposer.toEnml(rawContent);
                }
                lastGuid3 = rawContent;
            } else {
                ensureContentPath();
            }
        }

        List<EnmlConverter.MediaResource> newResources = new ArrayList<>(resourceCount);

        // When merging is disabled, this.resources stays unchanged and newResources stays empty,
        // so the written content references no resources.
        if (allowMerge) {
            List<DraftResource> oldResources = this.resources;

            /// remove existing resources that are not in the updated resource list
            if (!assumeAllExcluded) {
                for (DraftResource oldResource : oldResources) {
                    if (findMatchingResource(resources, oldResource) == null) {
                        removeResource2(oldResource, true, false);
                    }
                }
            }

            /// explode every new resource onto disk
            for (DraftResource resource : resources) {
                Resource existingResource = findMatchingResource(oldResources, resource);
                if (existingResource == null) {
                    addResource2(context, resource, true);
                } else {
                    // A resource already present keeps the hash of the existing record, so it is
                    // not written to disk a second time.
                    resource.mResourceHash = existingResource.mResourceHash;

                    if (note.hasNotebookGuid() && note.isLinked()) {
                        ContentValues values = new ContentValues();
                        values.put("linked_notebook_guid", note.getNotebookGuid());
                        updateHashRecord(existingResource.mResourceHash, values);


                        // make sure that if we are writing to a linked notebook, that we also update the corresponding and possibly existing
                        // resource_app_data rows to point to the same notebook
                        values = new ContentValues();
                        values.put("linked_notebook_guid", note.getNotebookGuid());
                        account.getWriteProvider().update(ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, values, "guid=?", new String[]{
                                existingResource.mGuid
                        });
                    }
                }
                newResources.add(new EnmlConverter.MediaResource(resource.mResourceHash, resource.mMime));
            }
            // The new list replaces the old one only after every resource has been added or
            // matched.
            this.resources = resources;
        }
        String newContentFilePath = draftPath + "/" + "content.enml";

        String localContentPath = lastGuid + "/" + "local_content.ydoc";

        // URI-backed content returns here, before the USN check, the merge and the temp-file
        // write, so none of those run for it.
        if (uriPair != null && uriPair.primaryUri != null) {
            createEnml(uriPair.primaryUri, newContentFilePath, false);
            if (uriPair.secondaryUri != null) {
                createEnml(uriPair.secondaryUri, localContentPath, true);
            }
            return newContentFilePath;
        }

        boolean mergeNeeded = false;
        int editedUSN = usn;
        Cursor usnCursor = null;
        try {
            if (isNewNote()) {
                usnCursor = account.getReadProvider().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, new String[]{
                        "usn"
                }, "guid =? ", new String[]{
                        note.getGuid()
                }, null);
            } else {
                usnCursor = account.getReadProvider().query(ProviderContract.NoteUris.NOTES_URI, new String[]{
                        "usn"
                }, "guid =? ", new String[]{
                        note.getGuid()
                }, null);
            }

            int currentUSN = 0;
            if (usnCursor != null && usnCursor.moveToFirst()) {
                currentUSN = usnCursor.getInt(0);
            }
            log.debug("isNoteUSNChanged()::editedUSN=" + editedUSN + "::currentUSN=" + currentUSN,
                  null);
            // A differing USN means the stored note changed since this draft was loaded, so the
            // content has to be merged with the stored version. If the USN query fails,
            // mergeNeeded stays false and no merge happens.
            mergeNeeded = editedUSN != currentUSN;
            if (mergeNeeded) {
                log.debug("isNoteUSNChanged()::Merge needed",
                      null);
            }
        } catch (Exception e) {
            log.error("isNoteUSNChanged()::", e);
        } finally {
            if (usnCursor != null) {
                usnCursor.close();
            }
        }
        List<EnmlConverter.MediaResource> resourcesToMerge = newResources;
        if (mergeNeeded) {
            log.debug("mergeResources()::start", null);
            // Media resources whose hash is not among the stored note's resources are dropped from
            // the merge list. For example, with stored hashes {A, B} and new {A, C}, only A is
            // kept. The check is a linear scan of the cursor for every resource.
            if (resourcesToMerge.size() == 0) {
                log.debug("mergeResources()::No res were added", null);
            } else {
                Cursor resCursor = null;
                try {
                    resCursor = account.getReadProvider().query(ProviderContract.ResourcesUris.RESOURCES_URI, new String[]{
                            "hash", "mime"
                    }, "note_guid =?", new String[]{
                            note.getGuid()}, null);

                    if (resCursor != null) {
                        int count = resCursor.getCount();
                        Iterator itMedia = resourcesToMerge.iterator();
                        while (itMedia.hasNext()) {
                            EnmlConverter.MediaResource mediaResource = (EnmlConverter.MediaResource) itMedia.next();
                            boolean isAlreadyThere = false;
                            int i = 0;
                            while (i < count) {
                                if (resCursor.moveToPosition(i) && Arrays.equals(resCursor.getBlob(0), mediaResource.hash)) {
                                    isAlreadyThere = true;
                                    break;
                                }
                                i++;
                            }
                            if (!isAlreadyThere) {
                                log.debug("Removing::" + mediaResource.mimeType, null);
                                itMedia.remove();
                            }
                        }
                    }
                } catch (Exception e2) {
                    log.debug("mergeResources()::Error" + e2.toString(), e2);
                } finally {
                    if (resCursor != null) {
                        resCursor.close();
                    }
                }
            }
        }

        String guid = note.getGuid();
        try {
            // Editing of this note is locked for the whole write, and the finally block always
            // unlocks it, even when an IOException is rethrown.
            EditSessionManager.getInstance().lockEditing(guid);
            EnmlConverter converter = new EnmlConverter();

            // Write new content file //
            String tempFilePath = newContentFilePath + "temp";
            File tempFile = new File(tempFilePath);
            tempFile.createNewFile();
            FileOutputStream tempFileOs = new FileOutputStream(tempFile);
            Writer contentWriter = new BufferedWriter(new OutputStreamWriter(tempFileOs), 1024);

            File oldContentFile = null;

            if (!isOffline()) {
                oldContentFile = new File(contentFilePath);
                converter.writeFromFile(oldContentFile, contentWriter, null, resourcesToMerge);
            } else {
                // In offline mode the ENML comes from the string captured earlier rather than from
                // contentFilePath.
                converter.writeFromReader(new StringReader(lastGuid3), contentWriter, null, true, resourcesToMerge);
            }
            try {
                contentWriter.flush();
                tempFileOs.getFD().sync();
                contentWriter.close();
            } catch (Exception e3) {
                log.error("writer error::" + e3.toString(), e3);
            }
            if (mergeNeeded) {
                mergeContentFile(context, tempFilePath);
            }

            try {
                // The validator may return a different, repaired file. In that case the original
                // temp file is deleted and the repaired path is the one renamed into place.
                PathResult pathResult = validateAndRepairEnml(tempFilePath);
                if (!TextUtils.equals(pathResult.path, tempFilePath)) {
                    File f = new File(tempFilePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    tempFilePath = pathResult.path;
                }
                // When a repair was needed, the current content file is kept as ".prev"; a clean
                // result deletes any earlier ".prev".
                if (pathResult.needsRepair) {
                    File curFile = new File(newContentFilePath);
                    if (curFile.exists()) {
                        curFile.renameTo(new File(newContentFilePath + ".prev"));
                    }
                } else {
                    File prevFile = new File(newContentFilePath + ".prev");
                    if (prevFile.exists()) {
                        prevFile.delete();
                    }
                }
            } catch (Throwable e4) {
                log.error(e4, null);
            }

            try {
                FileUtils2.renameFile(tempFilePath, newContentFilePath);
                tempFile.delete();
            } catch (Exception e2) {
                log.error("rename error::" + e2.toString(), e2);
            }

            // The old content file is deleted only when its path differs from the new one. In
            // every other case, including offline, the cached offline content is cleared instead.
            if (oldContentFile != null && !oldContentFile.getPath()
                                                         .equals(newContentFilePath)) {
                oldContentFile.delete();
            } else {
                lastGuid3 = null;
            }
        } catch (IOException e) {
            log.error("Unable to create new ENML for guid::" + guid, e);
            throw e;
        } finally {
            EditSessionManager.getInstance()
                              .unlockEditing2(guid);
        }
        return newContentFilePath;
    }

    /**
     * Merge the content file stored in the attached tempFilePath with the external version of the content
     * file
     */
    private void mergeContentFile(Context context, String tempFilePath) {
        FileInputStream inputStream = null;
        FileInputStream localInputStream = null;
        FileOutputStream outputStream = null;
        BufferedReader localReader = null;
        BufferedReader tempFileReader = null;
        BufferedWriter contentWriter = null;
        try {
            File tempFile = new File(tempFilePath);
            File externalFile = new File(account.getFileHelper()
                                                .getNoteDirectory(note.getGuid(), isNewNote(), false) + "/content.enml");
            // Merged output goes to tempFilePath + ".merge" and is renamed back over the temp
            // file, so the temp file changes only when the merge completes. On failure the
            // unmerged temp content stays.
            File mergedFile = new File(tempFilePath + ".merge");

            inputStream = new FileInputStream(tempFile);
            localInputStream = new FileInputStream(externalFile);

            tempFileReader = new BufferedReader(new InputStreamReader(inputStream), 1024);
            localReader = new BufferedReader(new InputStreamReader(localInputStream), 1024);

            outputStream = new FileOutputStream(mergedFile);
            contentWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

            DateFormat formatter = android.text.format.DateFormat.getLongDateFormat(context);
            // The merge label's "%d" placeholder is replaced with the current date in the locale's
            // long format, not with a number.
            String dateModified = context.getString(R.string.merge_content);
            dateModified = dateModified.replace("%d", formatter.format(new Date()));
            new EnmlConverter().mergeContent(localReader, dateModified, tempFileReader, contentWriter);
            localReader.close();
            tempFileReader.close();
            outputStream.getFD()
                        .sync();
            contentWriter.close();
            boolean isDone = mergedFile.renameTo(tempFile);
            log.info("Wrote merged content file: " + isDone, null);
        } catch (Exception e) {
            log.error("merge error::" + e.toString(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                }
            }
            if (localInputStream != null) {
                try {
                    localInputStream.close();
                } catch (IOException e3) {
                }
            }
            if (tempFileReader != null) {
                try {
                    tempFileReader.close();
                } catch (IOException e4) {
                }
            }
            if (localReader != null) {
                try {
                    localReader.close();
                } catch (IOException e5) {
                }
            }
            // The writer is closed again after syncing in case an exception skipped the close in
            // the try block; a second close on an already closed writer is harmless.
            if (contentWriter != null) {
                try {
                    outputStream.getFD()
                                .sync();
                    contentWriter.close();
                } catch (IOException e6) {
                }
            }
        }
    }
}
