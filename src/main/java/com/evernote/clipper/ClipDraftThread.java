/*
 * Builds a web-clip note draft on a background thread and saves it right away. Callers configure a
 * ClipRequest through its chained with… setters, then call fromUrl or fromSelection. That call
 * fills in the default notebook if none was given and starts a ClipDraftThread. run saves either a
 * NoteDraft located by notebook name or a DraftNewNote in the request's notebook, and hands both a
 * DraftCallback. The callback supplies tags, an icon resource, a pending-content file and clip
 * metadata. After the save it posts an error toast on the main thread or opens the share dialog.
 * The request object is shared by the builder, the thread and the callback, and the callback
 * mutates it.
 */
package com.evernote.clipper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import app.auth.Note;
import content.ContentClass;
import logging.Logger2;
import note.editing.DefaultDraftSource;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One-shot thread: each instance saves the draft for one ClipRequest and then ends.
 */
public class ClipDraftThread extends Thread {
   protected static final Logger2 LOG = new Logger2(ClipDraftThread.class.getSimpleName(), null);
   /**
    * Shared with the DraftCallback built in run, so both read the same options.
    */
   private final ClipRequest request;

   /**
    * Built and started by ClipRequest.start2 once the request is fully configured.
    */
   protected ClipDraftThread(ClipRequest req) {
      this.request = req;
   }

    @Override
    public void run() {
        // Any exception while building or saving is logged and shown as an operation_failed toast.
        // A failure of the toast itself is swallowed, so the thread still ends without throwing.
        try {
            DraftCallback draftCallback = new DraftCallback(this.request);
            ClipRequest clipRequest = this.request;
            // A notebook name set through withNotebookName selects the re-clip path, which returns
            // before the new_note tracking event below.
            if (clipRequest.notebookName != null) {
                // useNotebookName chooses the lookup. When true, getLinkedNotebookGuid is used;
                // otherwise findNotebookGuid is called with false.
                String selectedNotebookGuid = clipRequest.useNotebookName ? this.request.account.notebooks().getLinkedNotebookGuid(this.request.notebookName) : this.request.account.notebooks().findNotebookGuid(this.request.notebookName, false);
                ClipRequest clipRequest2 = this.request;
                // A null clip type is replaced by "reclip_other" and written back into the
                // request, so the tracker and any later reader see the default.
                if (clipRequest2.clipType == null) {
                    clipRequest2.clipType = "reclip_other";
                }
                Tracker.trackClip(clipRequest2.clipType, WebClipUtils.getUrlHash(this.request.url));
                // The activity comes from a weak reference, so this passes null if the activity
                // has already been collected.
                new NoteDraft(this.request.activity.get(), this.request.notebookName, selectedNotebookGuid, this.request.useNotebookName, draftCallback, this.request.account).saveNow();
                return;
            }
            // New-clip path. request.notebook was filled by start2 with the account's default
            // notebook info when no notebook was supplied.
            Tracker.trackEvent("new_note", "new_webclip", "android_webclipper", WebClipUtils.getUrlHash(clipRequest.url), true);
            DraftNewNote note = new DraftNewNote(this.request.activity.get(), null, this.request.notebook.getNotebookGuid(), this.request.notebook.isLinked(), false, draftCallback, this.request.account);
            note.setSource("web.clip");
            note.saveNow();
        } catch (Exception e) {
            try {
                LOG.info("Create clip draft error: " + e, null);
                ToastUtils.showMessageWithGravity(R.string.operation_failed, 0, 0);
            } catch (Exception e2) {
            }
        }
    }

   /**
    * Mutable builder for one clip. Its setters return this for chaining. fromUrl and fromSelection
    * end the chain by starting the thread, so every option must be set before either is called.
    */
   public static class ClipRequest {
      protected final WeakReference<Activity> activity;
      protected final BaseAccount account;
      private String author;
      private boolean fromSelection;
      protected boolean isClipboard;
      protected QuickSendFragment.NotebookInfo notebook;
      protected String notebookName;
      private boolean openShareDialog;
      private String selectionTitle;
      private CharSequence selectionText;
      private String source;
      private List<String> tags;
      protected boolean useNotebookName;
      protected String clipType;
      private String titleOverride;
      protected String url;

      public ClipRequest(Activity activity, BaseAccount account) {
         // Held weakly so a pending clip does not keep the activity alive. Readers must handle
         // get() returning null.
         this.activity = new WeakReference<>(activity);
         this.account = account;
      }

      /**
       * Falls back to the account's default notebook only when withNotebook was not called, then
       * starts the worker thread.
       */
      private void start2() {
         if(this.notebook == null) {
            this.notebook = QuickSendFragment.NotebookInfo.loadInfo(this.account.info().getDefaultNotebookGuid(), this.account);
         }

         new ClipDraftThread(this).start();
      }

      public ClipRequest withNotebook(QuickSendFragment.NotebookInfo nb) {
         this.notebook = nb;
         return this;
      }

      /**
       * createIfNeeded is stored as useNotebookName. run uses that flag to pick
       * getLinkedNotebookGuid over findNotebookGuid.
       */
      public ClipRequest withNotebookName(String name, boolean createIfNeeded, String clipType) {
         this.notebookName = name;
         this.useNotebookName = createIfNeeded;
         this.clipType = clipType;
         return this;
      }

      public ClipRequest withOpenShare(boolean openShare) {
         this.openShareDialog = openShare;
         return this;
      }

      public ClipRequest withAuthor(String author) {
         this.author = author;
         return this;
      }

      public ClipRequest withTitle(String title) {
         this.titleOverride = title;
         return this;
      }

      public ClipRequest withTags(List<String> tags) {
         this.tags = tags;
         return this;
      }

      /**
       * The value becomes the note's initial title in addMetadata, which a withTitle override then
       * replaces.
       */
      public ClipRequest withSource(String url) {
         this.source = url;
         return this;
      }

      /**
       * Starts the clip at once. addMetadata later writes the selection text and title to a local
       * HTML file for LOCAL mode.
       */
      public void fromSelection(CharSequence code, String title) {
         this.selectionText = code;
         this.selectionTitle = title;
         this.fromSelection = true;
         this.start2();
      }

      /**
       * Starts the clip at once. The URL is tracked by hash and set as the note's source URL.
       */
      public void fromUrl(String url) {
         this.url = url;
         this.fromSelection = false;
         this.start2();
      }
   }

    /**
     * Draft-source hooks that feed the draft's content and metadata from the ClipRequest and react
     * to the save result.
     */
    private static class DraftCallback extends DefaultDraftSource {
        private final ClipRequest request;
        private final Handler h;

        class SaveErrorToast implements Runnable {
            SaveErrorToast() {
            }

            @Override
            public void run() {
                ClipDraftThread.LOG.info("onSaveFinish: error occurred in draft.", null);
                ToastUtils.showMessageWithGravity(R.string.operation_failed, 0, 0);
            }
        }

        public DraftCallback(ClipRequest request) {
            this.request = request;
            // Bound to the main looper so the error toast runs on the UI thread, even though the
            // callback is invoked from the worker.
            this.h = new Handler(Looper.getMainLooper());
        }

        @Override
        public void setAttributes(String error, String noteGuid, boolean nodraftGuid) {
            try {
                Logger2 log = ClipDraftThread.LOG;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("onSaveFinish: noteGuid = ");
                stringBuilder.append(noteGuid);
                stringBuilder.append(", error = ");
                stringBuilder.append(error == null ? "null" : error);
                log.info(stringBuilder.toString(), null);
                // A null or empty error string counts as success, and no toast is posted.
                if (!TextUtils.isEmpty(error)) {
                    this.h.post(new SaveErrorToast());
                }
                if (this.request.notebookName == null) {
                    log = ClipDraftThread.LOG;
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("onSaveFinish: done");
                    log.info(stringBuilder.toString(), null);
                } else {
                    log = ClipDraftThread.LOG;
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("onSaveFinish: nbname is null");
                    log.info(stringBuilder.toString(), null);
                }
                Activity activity = this.request.activity.get();
                // The dialog opens only when requested and the activity is still alive. The intent
                // carries share type 1 and the note GUID, plus the notebook GUID for linked
                // notebooks. The flag is then cleared so a repeated call does not reopen it.
                if (this.request.openShareDialog && activity != null) {
                    Intent intent = new Intent(activity, ShareDialogActivity.class);
                    intent.putExtra("EXTRA_SHARE_TYPE", 1);
                    intent.putExtra("GUID", noteGuid);
                    if (this.request.notebook.isLinked()) {
                        intent.putExtra("LINKED_NB", this.request.notebook.getNotebookGuid());
                    }
                    activity.startActivity(intent);
                    this.request.openShareDialog = false;
                }
            } catch (Exception e) {
                ClipDraftThread.LOG.info("onSaveFinish", e);
            }
        }

        @Override
        public List<String> getTags() {
            return this.request.tags;
        }

        @Override
        public List<DraftResource> getResources2() {
            // The draft always has exactly one resource: the clipper icon at index 0.
            return Collections.singletonList(ClipperIcons.getDraftResource(Evernote.getAppContext(), 0));
        }

        @Override
        public void bindMetadata(MetaInfo meta) {
        }

        @Override
        public boolean canSyncFromServer() {
            try {
                ClipDraftThread.LOG.info("ClipActivity:onSaveStart", null);
                return true;
            } catch (Exception e) {
                Logger2 log = ClipDraftThread.LOG;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("ClipActivity:");
                stringBuilder.append(e);
                log.info(stringBuilder.toString(), null);
                return true;
            }
        }

        @Override
        public void addMetadata(MetaInfo meta) {
            meta.setTitle(this.request.source);
            meta.setContentClass(ContentClass.WEB_CLIP).setTitleQuality(3);
            Logger2 log = ClipDraftThread.LOG;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getMetaInfo: noteGuid = ");
            stringBuilder.append(meta.getGuid());
            stringBuilder.append(", contentClass = ");
            stringBuilder.append(meta.getContentClass());
            log.info(stringBuilder.toString(), null);
            ClipTask.ClipMode clipMode = ClipTask.ClipMode.ARTICLE;
            if (!TextUtils.isEmpty(null)) {
                meta.setAuthor(null);
            }
            if (!TextUtils.isEmpty(this.request.author)) {
                meta.setSourceApplication(this.request.author);
            }
            // A title override replaces the title; a selection clip gets no source URL.
            if (this.request.titleOverride != null) {
                meta.setTitle(this.request.titleOverride);
            }
            if (!this.request.fromSelection) {
                meta.setSourceUrl(this.request.url);
            }
            ClipTask.ClipMode clipMode2 = ClipTask.ClipMode.FULL_PAGE;
            if (this.request.notebookName != null) {
                clipMode = clipMode2;
            } else if (this.request.fromSelection) {
                clipMode = ClipTask.ClipMode.LOCAL;
                // A fresh UUID keys the local file (cache/local-web-clipper/<uuid>.html). Storing
                // it in app data lets the note be matched to that file later.
                String uuid = UUID.randomUUID().toString();
                LocalWebClip.writeLocalFile(uuid, this.request.selectionTitle, this.request.selectionText);
                meta.putAppData("APP_DATA_ANDROID_CLIP_LOCAL_UUID", uuid);
            }
            // The clipboard flag is always stored as the string "true" or "false", never omitted.
            if (this.request.isClipboard) {
                meta.putAppData("comObnevioClipboardWebclip", "true");
            } else {
                meta.putAppData("comObnevioClipboardWebclip", "false");
            }
            // Records the chosen mode's database value and starts the attempt counter at "0".
            meta.putAppData("ANDROID_CLIP_TYPE", clipMode.getDbValue());
            meta.putAppData("ANDROID_CLIP_ATTEMPT", "0");
            Evernote.getAppContext().getContentResolver();
            int deviceId = WebClipUtils.DEFAULT_INDEX;
            meta.putAppData("ANDROID_CLIP_DEVICE_ID", DisplayUtils.getDeviceId());
        }

        @Override
        public Uri getContentUri() throws IOException {
            // Each call rewrites the same temp file, clipdraft.xml, with placeholder content built
            // from the icon bytes and the clip_pending text, then returns its file URI.
            Uri file = Uri.fromFile(new File(AppComponents.file().getTempDir(), "clipdraft.xml"));
            FileUtils2.writeFile(file.getPath(), WebClipUtils.buildPendingContent(ClipperIcons.getIcon(Evernote.getAppContext(), 0).bytes, Evernote.getAppContext().getString(R.string.clip_pending)));
            return file;
        }

        @Override
        public String getSource() throws IOException {
            return null;
        }

        @Override
        public void setDirty(boolean dirty) {
        }

        @Override
        public void reset() {
        }

        @Override
        public int getSyncPriority(Note meta) {
            // Every clip draft reports the fixed sync priority 1.
            return 1;
        }
    }

}
