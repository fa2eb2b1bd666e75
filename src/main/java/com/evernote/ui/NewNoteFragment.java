package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ToolbarManager;
import androidx.appcompat.widget.Toolbar;
import com.evernote.note.composer.richtext.script.AttachmentCe;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.AttachmentExportAdapter;
import com.evernote.sharing.NewSharingActivity;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.supernote.note.SuperNoteFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.auth.NoteRestrictions;
import app.share3.VelviTraNote;
import app.velvitra.SpaceNotebookDao;
import app.velvitra.VelviTraNoteStore;
import com.evernote.asynctask.MoveNotesAsyncTask;
import app.contract.ResultCallback;
import app.intent.NoteResourceUtilKt;
import content.ContentClass;
import intents.IntentAction;
import io.reactivex.Completable;
import logging.Logger2;
import messages.AttachmentType;
import note.editing.DraftSource;
import recording.RecordingViewController;
import results.AsyncResult;
import snote.SNoteConstants;

/**
 * Base of the note editor screens: holds the note being edited (its draft, editor, attachments
 * and their sizes), runs the note's set-up off the main thread ({@link InitCallback}), keeps the
 * editing state (edit mode, unsaved changes, keyboard, ink mode, recording) and saves the draft.
 * The editor screens (the rich-text one and the native one) override the hooks they support.
 *
 * @param <T> the editor the screen shows
 */
public class NewNoteFragment<T extends RichTextComposer> extends SingleNoteFragment
        implements ToolbarManager.ToolbarListener {

    public static final Logger2 LOG = new Logger2(NewNoteFragment.class.getSimpleName(), null);

    public static final Logger2 LOGGER = LOG;

    /** Screens at least 600dp wide get the tablet layout of the editor. */
    public static final boolean IS_LARGE_SCREEN =
            Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;

    /** Notes bigger than this (bytes of attachments) are not opened in the native editor. */
    public static final long MAX_ATTACHMENT_SIZE = 104857600L;

    /** Request code of the attachment screens started from {@link NoteAttachmentDialog}. */
    public static final int REQUEST_ATTACHMENT = 7101;

    static final String ARG_ACCOUNT_USER_ID = "ARG_ACCOUNT_USER_ID";
    static final String ARG_CONTENT_CLASS = "ARG_CONTENT_CLASS";
    static final String ARG_SOURCE = "ARG_SOURCE";
    static final String ARG_INTENT = "ARG_INTENT";

    private static final String SI_NOTE_GUID = "SI_NOTE_GUID";
    private static final String SI_NOTEBOOK_GUID = "SI_NOTEBOOK_GUID";
    private static final String SI_IN_EDIT_MODE = "SI_IN_EDIT_MODE";
    private static final String SI_NEW_NOTE = "SI_NEW_NOTE";

    // ------------------------------------------------------------------------------ callbacks

    /** Told when the note is ready for the caller (true) or not. */
    public interface NewNoteListener {
        void onReady(boolean ready);
    }

    /** Told by the search-upsell check when the note holds a searchable document. */
    public interface DocSearchCallback extends NewNoteListener {
    }

    /** Told once an existing note finished loading. */
    public interface OnSuccessListener {
        void onSuccess();
    }

    /**
     * One step of the note's set-up: {@link #compute()} runs on a worker thread; when it answers
     * {@code true}, {@link #onReady()} runs on the main thread.
     */
    public abstract static class InitCallback {
        public abstract Object compute() throws Exception;

        public abstract void onReady();
    }

    /** The editor's callbacks for attachment and text-block events. */
    public abstract class AttachmentCallback {
        /** An encrypted text span was tapped; the editors that can decrypt override this. */
        public void onEncryptedTextClicked(com.evernote.note.composer.richtext.Views.RichViewGroup view,
                                           EvernoteEncryptedTextSpan span, int spanStart, int spanEnd) {
        }

        /** A block that is not text asked for the focus: it becomes the editor's current block. */
        public void focusViewGroup(com.evernote.note.composer.richtext.Views.RichViewGroup group) {
            if (group != null && group.getRootView() != null) {
                group.getRootView().requestFocus();
            }
        }
    }

    /**
     * What the draft reads from the editor: its content, resources and tags. The default asks the
     * editor; screens with their own content (e.g. the business card) override the two hooks.
     */
    public abstract class DraftListener implements DraftSource {
        /** Whether the editor holds anything worth saving. */
        public boolean hasContent() {
            return composer != null && (!composer.isEmpty() || composer instanceof RichTextComposerCe
                    && !((RichTextComposerCe) composer).getUnsavedResources().isEmpty());
        }

        /** The resources the note's content refers to. */
        public List<DraftResource> getDraftResources() {
            return draft == null ? Collections.<DraftResource>emptyList() : safeResources(draft, false);
        }

        @Override
        public note.editing.UriPair getUris() throws IOException {
            return null;
        }

        /** The tags the note header holds; none (the tags stay as they are) without a header. */
        @Override
        public List<String> getTags() {
            return noteHeaderView == null || noteHeaderView.selectedTags == null ? null
                    : new ArrayList<>(noteHeaderView.selectedTags);
        }

        @Override
        public void save() {
            hasUnsavedChanges = false;
        }

        @Override
        public void reset() {
            hasUnsavedChanges = false;
        }

        @Override
        public String getSource() throws IOException {
            return composer == null ? null : composer.getRichText();
        }

        @Override
        public List<DraftResource> getResources2() {
            List<DraftResource> resources = new ArrayList<>(getDraftResources());
            if (composer instanceof RichTextComposerCe) {
                // the attachments added while editing (a recording, a file) are saved with the note
                for (DraftResource added : ((RichTextComposerCe) composer).getUnsavedResources()) {
                    if (!resources.contains(added)) {
                        resources.add(added);
                    }
                }
            }
            return resources;
        }

        /** The draft's resources; a read failure is logged and gives none. */
        protected List<DraftResource> safeResources(Draft source, boolean reload) {
            try {
                List<DraftResource> resources = source.getResources(reload);
                return resources == null ? Collections.<DraftResource>emptyList() : resources;
            } catch (IOException e) {
                LOG.error("draft resources could not be read", e);
                return Collections.<DraftResource>emptyList();
            }
        }

        @Override
        public void setAttributes(String placeName, String sourceURL, boolean isUserMindmap) {
        }

        @Override
        public void setDirty(boolean dirty) {
            hasUnsavedChanges = dirty;
        }

        @Override
        public void addMetadata(MetaInfo metaInfo) {
            metaInfo.setTitle(getTitleText());
        }

        @Override
        public void bindMetadata(MetaInfo metaInfo) {
            if (metaInfo.getTitle() != null) {
                noteTitle = metaInfo.getTitle();
            }
        }

        @Override
        public boolean isSupported() {
            return hasContent();
        }

        @Override
        public int getSyncPriority(app.auth.Note note) {
            return 0;
        }

        @Override
        public boolean canSyncFromServer() {
            return !hasUnsavedChanges;
        }
    }

    /** What made the inserted content (a voice or handwriting recorder); closed after the save. */
    public interface Recorder {
        void close();
    }

    /** Inserts a recording or drawing, then saves the draft (and closes the recorder if asked). */
    public static class InsertAndSaveTask {
        public final NewNoteFragment<?> fragment;
        public final boolean keepDraft;
        public final Draft.SaveCallback callback;
        public final boolean closeAfter;
        public final Recorder recorder;

        public InsertAndSaveTask(NewNoteFragment<?> fragment, boolean keepDraft, Draft.SaveCallback callback,
                                 boolean closeAfter, Recorder recorder) {
            this.fragment = fragment;
            this.keepDraft = keepDraft;
            this.callback = callback;
            this.closeAfter = closeAfter;
            this.recorder = recorder;
        }
    }

    /** Receives the file picked in the drive picker for this note. */
    public static class DriveFilePickCallback {
        public final NewNoteFragment<?> fragment;

        public DriveFilePickCallback(NewNoteFragment<?> fragment) {
            this.fragment = fragment;
        }
    }

    /** How the screen was started: fresh, or re-created from a saved state. */
    public static class LaunchState {
        public boolean isRecreated;
    }

    /** The note being edited: its draft and the draft's note meta data. */
    public static class EditingNote {
        public final Draft draft;
        public final MetaInfo note;

        public EditingNote(Draft draft) {
            this.draft = draft;
            this.note = draft.getNote();
        }

        public String getTitle() {
            return note == null ? null : note.getTitle();
        }

        /** Notes without a content class, or with one the editor edits, are rich text. */
        public boolean isRichText() {
            return note == null || note.getContentClass() == null || note.getContentClass().isEditable();
        }

        public List<DraftResource> getResources(boolean reload) throws IOException {
            return draft.getResources(reload);
        }

        public List<DraftResource> getAllResources() throws IOException {
            return draft.getResources(true);
        }

        /** The revision of the draft the editor started from. */
        public int getRevision() {
            return draft.getRevision();
        }

        /** The note's content; read once per call (a note that is not simple rich text as its ENML). */
        public Content getContent() throws IOException {
            if (!draft.isSimpleRichText() && draft instanceof NoteDraft) {
                return new Content(((NoteDraft) draft).getContent());
            }
            return new Content(draft.takeSimpleRichText());
        }
    }

    /** A note body as the editor takes it. */
    public static class Content {
        public final String body;

        public Content(String body) {
            this.body = body;
        }
    }

    // ------------------------------------------------------------------------------ state

    public Context appContext;

    /** The editor of the note. */
    public T composer;

    /** The draft that holds the note while it is edited. */
    public Draft draft;

    public EditingNote editingNote;

    public final LaunchState launchState = new LaunchState();

    public String noteTitle;

    public String notebookGuid;

    public String notebookName;

    public String mNotebookName;

    public String mNotebookShareInfo;

    public String mSpaceId;

    public boolean mIsLinked;

    public boolean mIsBusiness;

    public boolean mIsSingle;

    public boolean mErrorCloseApp;

    public boolean mUseDefaultBusinessCardNotebook;

    public String mSaveGuidOnSuccess;

    public boolean linkedNotebook;

    public NoteRestrictions noteRestrictions;

    public boolean draftRequired;

    public boolean noteLoaded;

    public boolean hasUnsavedChanges;

    public boolean isTextChanged;

    public boolean isBusinessCard;

    public boolean inInkMode;

    public boolean hideHelp;

    public boolean quotaCheckEnabled = true;

    public int roleFlags;

    public int retryCount;

    public long lastSavedTime;

    public long lastModifiedTime;

    public long timestamp = System.currentTimeMillis();

    /** Bytes of the note's text content. */
    public long contentSize;

    /** Bytes of the note's attachments. */
    public long attachmentsSize;

    /** Attachments of the note by mime type: count and bytes. */
    protected final Map<String, long[]> attachmentStats = new HashMap<>();

    public Uri attachmentUri;

    public String prefillTitle;

    public String prefillDetail;

    public String prefillExtra;

    public Runnable afterTutorialAction;

    public AsyncTask<?, ?, ?> decryptTask;

    /** The encrypted text the user asked to decrypt (set before dialog 3410 is shown). */
    protected com.evernote.crypto.DecryptionRequest decryptionRequest;

    /** Counted down once the note is loaded into the editor. */
    public final CountDownLatch noteLoadedLatch = new CountDownLatch(1);

    /** Counted down once the editor shows the note's rich text. */
    public final CountDownLatch richTextLatch = new CountDownLatch(1);

    public CountDownLatch richTextReadyLatch = richTextLatch;

    public com.evernote.audio.AudioRecorder audioRecorder;

    /** The recording panel of a voice note (null for other notes). */
    public RecordingViewController recordingController;

    public ToolbarManager composerFocusHelper;

    public ToolbarManager richTextToolbar;

    public NoteHeaderView noteHeaderView;

    public NoteMetaBaseView noteMetaView;

    public TextView notebookNameView;

    public EditText titleEditText;

    public ViewGroup upsellContainer;

    public View toolbarView;

    /** The scroll view around the editor (a bubblefield.StretchScrollView in the layouts). */
    public ScrollView scrollView;

    protected ProgressDialog progressDialog;

    protected boolean editMode;

    protected boolean keyboardVisible;

    protected boolean recording;

    protected boolean saveEnabled = true;

    protected final List<Uri> pendingAttachments = new ArrayList<>();

    // ------------------------------------------------------------------------------ creation

    /** The editor screen for a note intent of the given account (a super note's is the super-note screen). */
    public static NewNoteFragment<?> newInstance(BaseAccount account, ContentClass contentClass, String source,
                                                 Intent intent) {
        CeNoteFragment fragment = NoteResourceUtilKt.isSuperNote(source) ? new SuperNoteFragment() : new CeNoteFragment();
        Bundle args = new Bundle();
        if (account != null) {
            args.putInt(ARG_ACCOUNT_USER_ID, account.getUserId());
        }
        if (contentClass != null) {
            args.putSerializable(ARG_CONTENT_CLASS, contentClass);
        }
        args.putString(ARG_SOURCE, source);
        if (intent != null) {
            args.putParcelable(ARG_INTENT, intent);
        }
        fragment.setArguments(args);
        fragment.pendingIntent = intent;
        return fragment;
    }

    public static NewNoteFragment<?> newInstance(Intent intent, BaseAccount account, ContentClass contentClass) {
        return newInstance(account, contentClass, null, intent);
    }

    /** Records the revision the editor started from, so a later save can tell it was changed. */
    public static void updateBackupRevision(NewNoteFragment<?> fragment, int revision) {
        fragment.backupRevision = revision;
    }

    protected int backupRevision;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchState.isRecreated = savedInstanceState != null;
        if (savedInstanceState != null) {
            noteGuid = savedInstanceState.getString(SI_NOTE_GUID, noteGuid);
            notebookGuid = savedInstanceState.getString(SI_NOTEBOOK_GUID, notebookGuid);
            editMode = savedInstanceState.getBoolean(SI_IN_EDIT_MODE, false);
        }
        Bundle args = getArguments();
        if (pendingIntent == null && args != null) {
            pendingIntent = args.getParcelable(ARG_INTENT);
        }
        if (noteGuid == null && pendingIntent != null) {
            // the note's guid, under the name its caller puts it (view-note intents and shortcuts
            // "GUID", the space lists "note_guid")
            noteGuid = pendingIntent.getStringExtra("NOTE_GUID");
            for (String name : new String[] {"GUID", "note_guid"}) {
                if (noteGuid == null) {
                    noteGuid = pendingIntent.getStringExtra(name);
                }
            }
            if (notebookGuid == null) {
                notebookGuid = pendingIntent.getStringExtra("NOTEBOOK_GUID");
            }
        }
        newNoteRequested = savedInstanceState != null ? savedInstanceState.getBoolean(SI_NEW_NOTE, noteGuid == null)
                : noteGuid == null;
    }

    /** The screen was opened for a new note (no note guid came with it). */
    protected boolean newNoteRequested;

    /** The views are up: the note's set-up starts (a draft for a new note, the stored note else). */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (newNoteRequested) {
            if (savedInstanceState == null) {
                initNewNote(pendingIntent);
            } else {
                initNewNoteFromSavedInstance();
            }
        } else if (savedInstanceState == null) {
            initExistingNote(pendingIntent, true, null, false);
        } else {
            initExistingNoteFromSavedInstance();
        }
    }

    /** Makes the new note's draft off the main thread; the intent's content then goes into it. */
    public void initNewNote(Intent intent) {
        new Thread(new DraftCreateTask(this, intent), "DraftCreate").start();
    }

    public void initNewNoteFromSavedInstance() {
        new Thread(new DraftCreationRunnable(this), "DraftCreate").start();
    }

    /** Opens the stored note (a draft when it needs one) and puts its body into the editor. */
    public void initExistingNote(Intent intent, boolean includeAll, OnSuccessListener listener, boolean startEditing) {
        runInitTask(new ExistingNoteInitTask(this, intent, includeAll, listener, startEditing));
    }

    public void initExistingNoteFromSavedInstance() {
        runInitTask(new SavedInstanceNoteInitTask(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return onCreateView2(inflater, container, savedInstanceState);
    }

    /** Inflates the editor layout and finds its parts. */
    public ViewGroup onCreateView2(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        int layout = getLayoutResId();
        ViewGroup root = layout != 0 ? (ViewGroup) inflater.inflate(layout, group, false) : new FrameLayout(inflater.getContext());
        View scroll = root.findViewById(R.id.scroll_view);
        if (scroll instanceof ScrollView) {
            scrollView = (ScrollView) scroll;
        }
        View title = root.findViewById(R.id.title);
        if (title instanceof EditText) {
            titleEditText = (EditText) title;
            titleView = titleEditText;
        }
        View upsell = root.findViewById(R.id.business_cards_upsell_container_view);
        if (upsell instanceof ViewGroup) {
            upsellContainer = (ViewGroup) upsell;
        }
        View header = root.findViewById(R.id.note_header_container);
        if (header instanceof NoteHeaderView) {
            noteHeaderView = (NoteHeaderView) header;
            noteHeader = noteHeaderView;
        }
        toolbarView = root.findViewById(R.id.toolbar);
        if (toolbarView instanceof Toolbar) {
            // the screen's own toolbar: the note's title, back and its menu (EvernoteFragment.applyToolbar)
            setToolbar((Toolbar) toolbarView);
        }
        initNoteContent(root);
        // the formatting bar's manager, which follows the keyboard (the layout has no bar for it)
        composerFocusHelper = new ToolbarManager(inflater.getContext());
        composerFocusHelper.attachTo(new FrameLayout(inflater.getContext()), this);
        if (IntentAction.fromIntent(requireActivity().getIntent()).getKind() == 2) {
            // a voice note: the recording panel below the note, its start button records
            View panel = inflater.inflate(R.layout.note_recording_panel, root, false);
            root.addView(panel);
            recordingController = new RecordingViewController(this, panel);
        }
        return root;
    }

    /** Sets up the note's content in the inflated note view: the composer it holds. */
    @SuppressWarnings("unchecked")
    protected void initNoteContent(ViewGroup view) {
        if (composer == null) {
            RichTextComposer found = findComposer(view);
            if (found != null) {
                composer = (T) found;
            }
        }
    }

    private static RichTextComposer findComposer(View view) {
        if (view instanceof RichTextComposer) {
            return (RichTextComposer) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RichTextComposer found = findComposer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view that holds the note's content (the composer by default). */
    protected View getContentView2() {
        return composer;
    }

    /** Writes the editor's own state into the saved state (the composer's views keep theirs). */
    public void restoreComposerState(Bundle outState) {
    }

    /** Brings the editor back from saved state; editing: the screen was in edit mode. */
    protected void restoreEditorState(Bundle savedState, boolean editing) {
        if (editing) {
            updateEditMode(true);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            restoreEditorState(savedInstanceState, editMode);
        }
    }

    /** The editor has its content: the note counts as loaded. */
    protected void onEditorLoaded() {
        noteLoaded = true;
        noteLoadedLatch.countDown();
        onEditorReady();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SI_NOTE_GUID, noteGuid);
        outState.putString(SI_NOTEBOOK_GUID, notebookGuid);
        outState.putBoolean(SI_IN_EDIT_MODE, editMode);
        outState.putBoolean(SI_NEW_NOTE, newNoteRequested);
        restoreComposerState(outState);
    }

    @Override
    public void onDestroy() {
        if (draft != null) {
            // the editor is left: the draft's final save (its content becomes the note's) runs
            // once the last holder lets go
            try {
                draft.requestSave();
            } catch (Exception e) {
                LOG.error("final save not requested", e);
            }
            draft.release2();
        }
        if (recordingController != null) {
            recordingController.onDestroy();
        }
        super.onDestroy();
    }

    /** The layout of the editor screen. */
    protected int getLayoutResId() {
        return 0;
    }

    // ------------------------------------------------------------------------------ set-up steps

    /** Runs the step's compute off the main thread, then its onReady on the main thread. */
    public void runInitTask(final InitCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = callback.compute();
                } catch (Exception e) {
                    LOG.error("note set-up failed", e);
                    result = Boolean.FALSE;
                }
                if (Boolean.TRUE.equals(result)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAttachedToActivity()) {
                                callback.onReady();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                }
            }
        }, "NewNoteInit").start();
    }

    /** Takes the edit lock of the note; false when another editor holds it. */
    public boolean runWithSyvoTro() {
        return noteGuid == null || !com.evernote.note.composer.draft.Draft.hasDraft(getAccount(), noteGuid, false) || retryCount++ < 3;
    }

    /** Whether the note must be locked for editing before it is loaded (business notes). */
    public boolean isSyvoTroRequired2() {
        return isBusiness || isLinkedNotebook;
    }

    /** Whether the account can open the note at all. */
    public boolean checkNoteAccess(BaseAccount account) {
        return account != null && (noteGuid == null || account.notes().getNoteTitle(noteGuid, linkedNotebook) != null
                || Draft.hasDraft(account, noteGuid, false));
    }

    /** Handles an intent whose content replaces the note; true when it did (loading stops). */
    protected boolean handleIntent4(Intent intent) {
        return false;
    }

    /** Screens for notes of other services skip the account checks. */
    public boolean skipsAccountChecks() {
        return false;
    }

    /** Resolves a conflict between the draft and the stored note; true when loading must stop. */
    public boolean handleConflict() {
        return false;
    }

    /** Whether reading the intent's content needs the storage permission. */
    public boolean needsStoragePermission(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        return stream != null && "file".equals(stream.getScheme());
    }

    /** A draft is made right away for new notes and notes that have one already. */
    public boolean shouldCreateDraftNow() {
        return noteGuid == null || Draft.hasDraft(getAccount(), noteGuid, false);
    }

    /** Opens the stored note for editing; true when it could. */
    public boolean prepareNote() throws Exception {
        return createDraft(false);
    }

    /** Makes the draft that holds the note while it is edited. */
    public boolean createDraft(boolean isNew) throws Exception {
        if (draft != null) {
            return true;
        }
        BaseAccount account = getAccount();
        if (isNew || noteGuid == null) {
            // a new note goes into the notebook it was started from, else the account's default one
            if (TextUtils.isEmpty(notebookGuid)) {
                notebookGuid = account.info().getDefaultNotebookGuid();
            }
            draft = new DraftNewNote(appContext, noteGuid, notebookGuid,
                    linkedNotebook, true, createEditorListener(), account);
            // the kind of note it was started as (a super note's source, a mind map's class)
            Bundle args = getArguments();
            String source = args == null ? null : args.getString(ARG_SOURCE);
            if (TextUtils.isEmpty(source) && this instanceof SuperNoteFragment) {
                source = SNoteConstants.SOURCE_SUPERNOTE; // begun on the super-note screen (a voice note)
            }
            if (!TextUtils.isEmpty(source)) {
                draft.getNote().setSource(source);
            }
            Object contentClass = args == null ? null : args.getSerializable(ARG_CONTENT_CLASS);
            if (contentClass instanceof ContentClass) {
                draft.getNote().setContentClass((ContentClass) contentClass);
            }
        } else {
            draft = new NoteDraft(appContext, noteGuid, notebookGuid, linkedNotebook, createEditorListener(), account);
        }
        // the editor holds its draft until it is destroyed (Draft.release2)
        draft.hold2();
        editingNote = new EditingNote(draft);
        if (noteGuid == null && draft.getNote() != null) {
            noteGuid = draft.getNote().getGuid();
        }
        return true;
    }

    /** Reads the note's permissions; false when it must not be opened. */
    public boolean fetchPermissions2(boolean existing) {
        return getAccount() != null;
    }

    /** Whether the notebook of the note is on the device (a linked notebook may not be yet). */
    public boolean checkNotebookReady() {
        return !linkedNotebook || !TextUtils.isEmpty(notebookGuid);
    }

    public NoteRestrictions getNoteRestrictions(BaseAccount account) {
        return new NoteRestrictions();
    }

    public void setLinkedNoteTitle(String title) {
        if (title != null) {
            noteTitle = title;
        }
    }

    public List<DraftResource> getResourcesFromExtras(Bundle extras) {
        List<DraftResource> result = new ArrayList<>();
        if (extras == null) {
            return result;
        }
        Object stream = extras.get(Intent.EXTRA_STREAM);
        List<Uri> uris = new ArrayList<>();
        if (stream instanceof Uri) {
            uris.add((Uri) stream);
        } else if (stream instanceof List) {
            for (Object o : (List<?>) stream) {
                if (o instanceof Uri) {
                    uris.add((Uri) o);
                }
            }
        }
        for (Uri uri : uris) {
            try {
                result.add(com.evernote.note.composer.draft.DraftEditHelper.resourceFromUri(uri, linkedNotebook));
            } catch (Exception e) {
                LOG.error("can't read shared resource " + uri, e);
            }
        }
        return result;
    }

    /** Counts an attachment of that mime type and size into the note's totals. */
    public void addAttachmentStats(String mime, long length) {
        String key = mime == null ? "" : mime;
        long[] stats = attachmentStats.get(key);
        if (stats == null) {
            stats = new long[2];
            attachmentStats.put(key, stats);
        }
        stats[0]++;
        stats[1] += length;
        attachmentsSize += length;
    }

    public void addNoteAttachmentSize2(String mime, long size) {
        addAttachmentStats(mime, size);
    }

    public void minusNoteAttachmentSize2(String mime, long size) {
        String key = mime == null ? "" : mime;
        long[] stats = attachmentStats.get(key);
        if (stats != null) {
            stats[0] = Math.max(0L, stats[0] - 1);
            stats[1] = Math.max(0L, stats[1] - size);
        }
        attachmentsSize = Math.max(0L, attachmentsSize - size);
    }

    /** The user changed the note just now (e.g. an attachment came in). */
    public void refreshLastActivity() {
        lastModifiedTime = System.currentTimeMillis();
        hasUnsavedChanges = true;
    }

    public void minusNoteAttachmentSize(String guid, long size) {
        attachmentsSize = Math.max(0L, attachmentsSize - size);
    }

    public long getTotalAttachmentSize() {
        return attachmentsSize;
    }

    /** Bytes of the note: text and attachments. */
    public long getNoteSize() {
        return contentSize + attachmentsSize;
    }

    /** Bytes of the note's image attachments. */
    public long getImageAttachmentSize() {
        long size = 0;
        for (Map.Entry<String, long[]> entry : attachmentStats.entrySet()) {
            if (entry.getKey().startsWith("image/")) {
                size += entry.getValue()[1];
            }
        }
        return size;
    }

    /** The largest attachment the account may add. */
    public long getMaxAttachmentSize() {
        BaseAccount account = getAccount();
        return account == null ? MAX_ATTACHMENT_SIZE : account.info().getResourceSizeMax();
    }

    /** The largest note the account may keep (bytes); the note size limit checks use it. */
    public long quotaContext() {
        BaseAccount account = getAccount();
        return account == null ? MAX_ATTACHMENT_SIZE : account.info().getNoteSizeMax();
    }

    public boolean isResourceLimitReached() {
        return getNoteSize() >= quotaContext();
    }

    /** The resources by their hash, as the editor looks attachments up. */
    public Map<String, Attachment> buildResourceMap(List<DraftResource> resources, boolean includeAll) {
        return getAttachmentMap(resources);
    }

    public Map<String, Attachment> getAttachmentMap(List<DraftResource> resources) {
        Map<String, Attachment> map = new HashMap<>();
        if (resources == null) {
            return map;
        }
        for (DraftResource resource : resources) {
            try {
                // the web editor keeps only its own kind of attachment
                Attachment attachment = composer instanceof RichTextComposerCe ? new AttachmentCe(appContext, resource)
                        : new Attachment(appContext, resource, 0, resource.mFileName, resource.mMime, resource.mLength, null);
                map.put(resource.getHashString(), attachment);
            } catch (Exception e) {
                LOG.error("can't make an attachment of " + resource, e);
            }
        }
        return map;
    }

    /** Whether the note's meta data is read from the linked notes (a linked notebook's note). */
    public boolean getNoteContext() {
        return linkedNotebook;
    }

    /** Whether the note's meta data is read from the deleted notes (an editor never is). */
    public boolean getNoteScope() {
        return false;
    }

    protected boolean isReadOnly() {
        return noteState.readOnly;
    }

    /** Whether the note opened in read-only mode (a view of a note the user may not edit). */
    public boolean isReadOnlyMode() {
        return isReadOnly();
    }

    /** The note's guid (null before one is known); the editors' helpers read it under this name. */
    public String getNoteGuidText() {
        return noteGuid;
    }

    public boolean isNewNote() {
        return draft != null && draft.isNewNote();
    }

    // ------------------------------------------------------------------------------ loaded note

    /** Shows the note's header (title, notebook, tags) once the note is known. */
    public void initNoteHeader() {
        if (titleEditText != null && noteTitle != null && TextUtils.isEmpty(titleEditText.getText())) {
            titleEditText.setText(noteTitle);
        }
        if (notebookNameView != null && notebookName != null) {
            notebookNameView.setText(notebookName);
        }
        if (noteGuid != null) {
            // the note's row, as the editor's menu reads it (its link, its notebook)
            noteHelper = createNoteHelper();
        }
        if (noteHeaderView != null && noteGuid != null) {
            // the header shows the note's tags; its tag button edits them
            noteHeaderView.initFromIntent(NoteListCursor.forUri(getAccount(), ProviderContract.NoteUris.NOTES_URI
                    .buildUpon().appendEncodedPath(noteGuid).build()), new Intent().putExtra("NOTE_GUID", noteGuid), null);
            noteHeaderView.setTagButtonClickListeners();
            noteHeaderView.setInfoButtonClickListeners(v -> showNoteInfo());
            noteHeaderView.refresh();
        }
        noteLoaded = true;
        noteLoadedLatch.countDown();
    }

    /** A fresh cursor of the note's row (null before the note has a guid). */
    @Override
    public NoteListCursor createNoteHelper() {
        return noteGuid == null ? null : NoteListCursor.forPublicShare(getAccount(), noteGuid, linkedNotebook);
    }

    /** Starts editing the loaded note with what the intent brought. */
    public void startEditing2(Object intentContent, Map<?, ?> resourceMap, boolean startEditing) {
        richTextLatch.countDown();
        if (startEditing) {
            startEditing3(null, false);
        }
        onNoteLoaded();
    }

    public void startEditing3(Intent intent, boolean fromUser) {
        editMode = true;
        updateEditMode(true);
    }

    /**
     * Puts what the intent brought for a new note into it: the subject as title, the text into
     * the editor and the shared streams as attachments.
     */
    public void handleNewNoteIntent(Intent intent) {
        if (intent == null) {
            if (composer != null) {
                composer.setSimpleText("");
            }
            return;
        }
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (!TextUtils.isEmpty(subject)) {
            noteTitle = subject;
            if (titleEditText != null && TextUtils.isEmpty(titleEditText.getText())) {
                titleEditText.setText(subject);
            }
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (composer != null) {
            // the new note's body: the shared text, else empty (the editor loads it either way)
            composer.setSimpleText(text == null ? "" : text.toString());
            hasUnsavedChanges = !TextUtils.isEmpty(text);
        }
        for (DraftResource resource : getResourcesFromExtras(intent.getExtras())) {
            if (resource.getUri() != null) {
                pendingAttachments.add(resource.getUri());
            }
        }
        processNextAttachment();
    }

    /** Dropped files join the note as attachments. */
    @Override
    public void handleDropIntent(Intent intent) {
        handleNewNoteIntent(intent);
    }

    /** Shows a note that is plain text (not rich text) in the editor. */
    public void loadPlainTextNote() {
        try {
            if (editingNote != null && composer != null) {
                composer.setSimpleText(editingNote.getContent().body);
            }
        } catch (IOException e) {
            LOG.error("can't read the note", e);
        }
        richTextLatch.countDown();
    }

    public void updateEditMode(boolean editing) {
        editMode = editing;
        refreshToolbarState();
    }

    public boolean isInEditMode() {
        return editMode;
    }

    protected boolean isEditingMode() {
        return editMode;
    }

    public boolean isEditingSupported() {
        return !isReadOnly();
    }

    public void onEditRequested() {
        if (isEditingSupported()) {
            startEditing3(null, true);
        }
    }

    public void exitEditMode() {
        editMode = false;
        updateEditMode(false);
    }

    public void finishEditing() {
        exitEditMode();
    }

    public void onEditingStopped(boolean autoSave) {
        if (autoSave && hasUnsavedChanges()) {
            saveDraft(false, true, null);
        }
    }

    /** Waits (up to 10 s) until the note is loaded into the editor. */
    public void awaitNoteLoaded() throws InterruptedException {
        noteLoadedLatch.await(10, TimeUnit.SECONDS);
    }

    /** Waits until the editor can take an attachment. */
    public void awaitNoteReadyForAttachment() {
        try {
            awaitNoteLoaded();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void onReturnToNote() {
        refreshToolbarState();
    }

    // ------------------------------------------------------------------------------ content

    public boolean hasUnsavedChanges() {
        return hasUnsavedChanges;
    }

    public boolean isRichTextEditor() {
        return composer != null;
    }

    /** Puts the note's rich text into the editor; answers the text it set. */
    public String setRichTextFromMap(Map<String, Attachment> attachmentLookup) {
        return setRichTextFromNote2(attachmentLookup, isEditingSupported());
    }

    public String setRichTextFromNote2(Map<String, Attachment> attachmentLookup, boolean isEditable) {
        if (editingNote == null || composer == null) {
            return null;
        }
        try {
            String body = editingNote.getContent().body;
            composer.setRichText(body, null, null, attachmentLookup);
            richTextLatch.countDown();
            onRichTextSuccess();
            return body;
        } catch (Exception e) {
            onRichTextFailed(e.toString());
            return null;
        }
    }

    /** The note's rich text is in the editor. */
    public void onRichTextSuccess() {
        LOG.debug("rich text set", null);
    }

    public void onRichTextFailed(String errorMessage) {
        LOG.error("rich text failed: " + errorMessage, null);
        richTextLatch.countDown();
        if (isAttachedToActivity()) {
            Toast.makeText(mActivity, R.string.note_load_error, Toast.LENGTH_LONG).show();
        }
    }

    /** Changes made by the editor: noted as unsaved. */
    public void onContentUpdated(String text) {
        hasUnsavedChanges = true;
        lastModifiedTime = System.currentTimeMillis();
    }

    public void onContentSaved(boolean saveToDb) {
        hasUnsavedChanges = false;
        lastSavedTime = System.currentTimeMillis();
    }

    public void onResourceSaved(String name, long size) {
        addAttachmentStats(null, size);
    }

    public void onSaveHook() {
    }

    public void onEditTextReset(EditText editText) {
        isTextChanged = false;
    }

    /** Applies edits (e.g. decrypted text) to the note's content. */
    protected void applyEdits(String contentToParse) throws Exception {
        if (composer != null) {
            composer.setRichText(contentToParse, null, null, (Map<String, Attachment>) null);
        }
        hasUnsavedChanges = true;
    }

    public void applyPendingChanges() {
        if (hasUnsavedChanges) {
            saveDraft(false, true, null);
        }
    }

    /** Sets the editor's content to the text (e.g. a transcription). */
    public void setEditorContent(String text) {
        if (composer != null) {
            composer.setSimpleText(text);
        }
        hasUnsavedChanges = true;
    }

    /** The draft's view of the editor. */
    public DraftSource createEditorListener() {
        return new DraftListener() {
        };
    }

    /** Verifies the content the editor wrote; the rich-text editor checks it asynchronously. */
    public AsyncResult<Boolean> verifyContent(ResultCallback<Boolean> callback, boolean success) {
        if (callback != null) {
            callback.accept(success);
        }
        return AsyncResult.Companion.of(success);
    }

    public String getTitleText() {
        if (titleEditText != null) {
            return titleEditText.getText().toString();
        }
        return noteTitle;
    }

    /** The note gets its title from its text when the user gave none. */
    public boolean shouldAutoTitle() {
        return TextUtils.isEmpty(getTitleText());
    }

    public void updateTitle() {
        // the toolbar itself: a subclass's refreshToolbar comes back here (CeNoteFragment)
        super.refreshToolbar();
    }

    public void updateTitleHint() {
        if (titleEditText != null && mNotebookName != null) {
            titleEditText.setHint(mNotebookName);
        }
    }

    /** The guid the draft saves under. */
    public String getDraftGuid() {
        if (draft != null && draft.getNote() != null && draft.getNote().getGuid() != null) {
            return draft.getNote().getGuid();
        }
        return noteGuid == null ? "" : noteGuid;
    }

    /** The note took a new guid (e.g. after the first upload). */
    public void replaceNoteGuid(String newGuid) {
        setNoteGuid(newGuid);
    }

    private boolean local;

    public void setIsLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocalNote() {
        return local;
    }

    /** Whether the note is locked by an edit session already. */
    public boolean isAlreadyLocked() {
        return noteGuid != null && Draft.hasDraft(getAccount(), noteGuid, false);
    }

    public void handleAlreadyLocked() {
        betterShowDialog(3378);
    }

    /** Dialog 3410 asks for the password of {@link #decryptionRequest}. */
    @Override
    public Dialog buildDialog(int id) {
        if (id == 3410 && decryptionRequest != null) {
            return createDecryptDialog();
        }
        return super.buildDialog(id);
    }

    /**
     * Password prompt for encrypted text, showing the request's hint. OK hands the password to
     * {@link #applyEdits(String)} (the editor decrypts with it); cancel drops the request.
     */
    protected Dialog createDecryptDialog() {
        final EditText password = new EditText(mActivity);
        password.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        String hint = decryptionRequest.getHint();
        return new android.app.AlertDialog.Builder(mActivity)
                .setMessage(TextUtils.isEmpty(hint) ? null : hint)
                .setView(password)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        applyEdits(password.getText().toString());
                    } catch (Exception e) {
                        LOG.error("decrypt failed", e);
                        Toast.makeText(appContext, R.string.failed_to_decrypt_content, Toast.LENGTH_LONG).show();
                    }
                    decryptionRequest = null;
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> decryptionRequest = null)
                .setOnCancelListener(dialog -> decryptionRequest = null)
                .create();
    }

    public Dialog createNoteLockedDialog() {
        return new android.app.AlertDialog.Builder(mActivity)
                .setMessage(R.string.dlg_show_lock_desc_user)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** The notebook of the note was taken away from the user: the editor closes. */
    public void handleVelviTraAccessLost() {
        Toast.makeText(appContext, R.string.no_longer_have_access_to_note, Toast.LENGTH_LONG).show();
        finishActivity();
    }

    // ------------------------------------------------------------------------------ saving

    /** Saves the editor's content into the draft. */
    public void saveDraft(boolean cancelled, boolean replaceExisting, Draft.SaveCallback callback) {
        if (draft == null || cancelled) {
            Draft.notifyComplete(callback);
            return;
        }
        draft.save2(false, replaceExisting, callback, false);
        onContentSaved(true);
    }

    /** Saves without leaving the editor; false when there was nothing to save. */
    public boolean saveIntermediate2(boolean force, boolean sync, Draft.SaveCallback callback) {
        if (draft == null || (!force && !hasUnsavedChanges())) {
            return false;
        }
        saveDraft(false, true, callback);
        return true;
    }

    protected void writeDraft() {
        saveDraft(false, true, null);
    }

    /** The content may be saved as it stands. */
    protected boolean isContentValid() {
        return composer != null || !TextUtils.isEmpty(getTitleText());
    }

    /** The save action: saves the note (kept in the editor) once the content is valid. */
    protected void handleSave2() {
        if (!isContentValid() || !isSaveEnabled()) {
            return;
        }
        actionLock();
        saveIntermediate2(false, true, null);
    }

    /** A screen may save in its own way (e.g. as a card); true when it did. */
    public boolean handleCustomSave() {
        return false;
    }

    public boolean isSaveEnabled() {
        return saveEnabled && !isReadOnly();
    }

    protected void onNoteSaved() {
        hasUnsavedChanges = false;
    }

    /**
     * Leaves the drafts of the note (saving them when asked). An editor still attached keeps its
     * draft, which onDestroy lets go; a detached one lets go of it here.
     */
    public void exitDrafts2(boolean save) {
        if (save && hasUnsavedChanges()) {
            saveDraft(false, true, null);
        } else if (draft != null && !isAttachedToActivity()) {
            draft.release2();
            draft = null;
        }
    }

    /** Drops the note that was never saved and leaves. */
    public void discardUnsavedNoteAndExit2() {
        hasUnsavedChanges = false;
        if (draft != null) {
            draft.release2();
            draft = null;
        }
    }

    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void handleBack() {
        exitDrafts2(true);
        finishActivity();
    }

    // ------------------------------------------------------------------------------ attachments

    /** Attachments waiting to be added one after the other. */
    public void processNextAttachment() {
        if (pendingAttachments.isEmpty()) {
            hideProgress();
            return;
        }
        Uri uri = pendingAttachments.remove(0);
        attachMedia(uri, getMimeType(uri));
        if (!pendingAttachments.isEmpty()) {
            mHandler.post(new RefreshNoteRunnable(this));
        }
    }

    private String getMimeType(Uri uri) {
        String type = appContext == null ? null : appContext.getContentResolver().getType(uri);
        return type == null ? "application/octet-stream" : type;
    }

    public void attachMedia(Uri uri, String mimeType) {
        addAttachment3(uri, 0, mimeType, 0L);
    }

    public boolean addPictureAttachment(Uri di, String mimeType) {
        if (di == null) {
            return false;
        }
        addAttachment3(di, 0, mimeType == null ? "image/jpeg" : mimeType, 0L);
        return true;
    }

    /** Adds the file at the uri to the note as an attachment of that kind. */
    public void addAttachment3(Uri uri, int kind, String mimeType, long size) {
        if (uri == null || !canAttachFile2(uri, mimeType, size)) {
            return;
        }
        try {
            Attachment attachment = new Attachment(appContext, uri, kind, null, mimeType, size, null, null);
            createAttachmentTask(attachment).subscribe();
            addAttachmentStats(mimeType, size);
        } catch (Exception e) {
            LOG.error("can't attach " + uri, e);
        }
    }

    /** Puts the attachment into the editor (on the main thread) and marks the note changed. */
    public Completable createAttachmentTask(final Attachment attachment) {
        return Completable.fromAction(() -> {
            if (composer != null) {
                composer.addAttachment(attachment);
            }
            hasUnsavedChanges = true;
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /** Readies an attachment that came from document search. */
    public void prepareAttachment(Attachment attachment) {
        hasUnsavedChanges = true;
    }

    /** Adds the attachment found by document search, with the files' names and types. */
    public Completable attachFromDocSearch(Attachment attachment, String[] names, String[] mimeTypes) {
        return createAttachmentTask(attachment);
    }

    /** Ends the attach action: the progress goes away. */
    public void actionEnd2() {
        actionLocked = false;
        hideProgress();
    }

    /** True while an action (save, attach) runs that others must not interrupt. */
    protected boolean actionLocked;

    /** Starts such an action; actionEnd2 ends it. */
    protected void actionLock() {
        actionLocked = true;
    }

    /** The file may be attached to this note (any file by default; read-only notes take none). */
    protected boolean canAttachFile2(Uri uri, String mimeType, long size) {
        return !isReadOnly();
    }

    /** The attachment is too big for the note: the user is told. */
    public void handleOversizedAttachment(Uri uri) {
        betterShowDialog(3409);
    }

    public void collectAttachments(ArrayList<Attachment> tempAttachments,
                                   ArrayList<AttachmentExportAdapter.ExportItem> items) {
        addUnsavedResources(tempAttachments, items);
    }

    public void openAttachment(Attachment attachment) {
        viewAttachment(attachment, true, false);
    }

    public void openAttachment(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    public void openAttachmentDirectly(Attachment attachment, boolean share) {
        viewAttachment(attachment, !share, false);
    }

    public void viewAttachment(Attachment attachment, boolean viewOnly, boolean edit) {
        if (attachment == null || attachment.getUri() == null) {
            return;
        }
        Intent intent = new Intent(edit ? Intent.ACTION_EDIT : Intent.ACTION_VIEW);
        intent.setDataAndType(attachment.getUri(), attachment.mMime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /** Shows the note's images from the one at index on. */
    public void openGallery(Uri uri, int index) {
        Intent intent = new Intent(mActivity, com.evernote.ui.gallery.GalleryActivity.class);
        if (linkedNotebook) {
            intent.putExtra("LINKED_NB", notebookGuid);
        }
        intent.putExtra("GUID", getNoteGuid());
        intent.putExtra("EXTRA_IMAGE_POSITION", index);
        if (uri != null) {
            intent.putExtra("EXTRA_START_URI", uri);
        }
        startActivity(intent);
    }

    protected boolean isRecordingSupported() {
        return !isReadOnly();
    }

    public void onRecordingStarted() {
        recording = true;
        refreshViewState();
    }

    /** The recorder's file was written: it joins the note. */
    public void finishAudioRecording() {
        recording = false;
        refreshViewState();
        if (recordingController.recordingService != null) {
            audioRecorder = recordingController.recordingService.getRecorder();
            recordingController.release();
            new Thread(new NewNoteFragmentStopRecordTask(this, null), "StopRecord").start();
        }
    }

    public void handleRecordError2() {
        recording = false;
        Toast.makeText(appContext, R.string.note_save_failed, Toast.LENGTH_LONG).show();
    }

    public void refreshViewState() {
        refreshToolbarState();
    }

    /** Paid features used from the editor open the upgrade screen. */
    public void showPaywall(String offerCode) {
        Intent intent = TierCarouselActivity.createLaunchIntent(getAccount(), mActivity, true,
                null, offerCode);
        startActivity(intent);
    }

    public void trackNoteEditorBlock(String action) {
        com.evernote.client.tracker.Tracker.trackEvent("note_editor", action, getScreenName(), 0L);
    }

    // ------------------------------------------------------------------------------ view state

    @Override
    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
    }

    /** The formatting bar changed state (shown, hidden, suppressed by the keyboard). */
    @Override
    public void onStateChanged2(ToolbarManager.ToolbarState oldState, ToolbarManager.ToolbarState newState) {
        refreshToolbarState();
    }

    public void onEditorFocusChanged(boolean focused) {
        refreshToolbarState();
    }

    public void requestEditorFocus() {
        if (composer != null) {
            composer.requestEditorFocus();
        }
    }

    public void enableComposer() {
        if (composer != null) {
            composer.setEnabled(true);
        }
    }

    public void setInkMode(boolean on) {
        inInkMode = on;
        refreshToolbarState();
    }

    /** Whether the user may change the note now. */
    public boolean canEdit() {
        return !isReadOnly() && noteState.enabled;
    }

    /** Closes the editor's formatting bar and leaves edit mode. */
    public void closeEditor() {
        exitEditMode();
    }

    public void startWebViewEditing(boolean editing) {
        updateEditMode(editing);
    }

    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    public void setMaskVisibility(boolean visible) {
        View view = getView();
        View mask = view == null ? null : view.findViewById(R.id.bg_view_crate_note_mask);
        if (mask != null) {
            mask.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the low-memory / not-synced banner shows now. */
    public boolean isBannerVisible() {
        View banner = getTopBanner(false);
        return banner != null && banner.getVisibility() == View.VISIBLE;
    }

    public void showNotSyncedBanner(boolean show) {
        if (show) {
            showUnsyncedBanner();
        } else {
            hideTopBanner();
        }
    }

    public void showNotebookNotSyncedError() {
        Toast.makeText(appContext, R.string.notebook_not_synced_error, Toast.LENGTH_LONG).show();
    }

    /** The notebook's sharing line under the title (who it is shared with). */
    public String getNotebookShareInfo(BaseAccount account) {
        return null;
    }

    public void showProgressDialog2(int dialogId) {
        betterShowDialog(dialogId);
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    protected Drawable getIconDrawable() {
        return null;
    }

    public MaterialMenuDrawable.IconState getMaterialMenuIcon() {
        return editMode ? MaterialMenuDrawable.IconState.CHECK : MaterialMenuDrawable.IconState.ARROW;
    }

    public ContentClass getEditorToolbar() {
        Bundle args = getArguments();
        Object contentClass = args == null ? null : args.getSerializable(ARG_CONTENT_CLASS);
        return contentClass instanceof ContentClass ? (ContentClass) contentClass : ContentClass.PRIMARY;
    }

    public boolean isEditorsChoice() {
        return false;
    }

    /** Views that are not part of the note's content (toolbars, banners). */
    public boolean isNotNoteContent(int id) {
        return id == R.id.toolbar;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void refreshToolbarMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public void updateMenuItem(Menu menu, MenuItem menuItem) {
        updateMenuItem(menuItem, IS_LARGE_SCREEN);
    }

    public void updateMenuItem(MenuItem item, boolean isTablet) {
        if (item.getItemId() == R.id.save) {
            item.setEnabled(isSaveEnabled());
        }
    }

    /** An item of the editor's menu (its toolbar or the drawer that lists it) was chosen. */
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            onNoteShareClicked();
            return true;
        }
        if (item.getItemId() == R.id.note_view_share) {
            // the note's public link, handed to another app
            Intent intent = new Intent(mActivity, ShareDialogActivity.class).putExtra("GUID", noteGuid);
            if (linkedNotebook) {
                intent.putExtra("LINKED_NB", notebookGuid);
            }
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public void addBroadcastActions(IntentFilter filter) {
        registerIntentActions(filter);
    }

    @Override
    public void registerSyncActions(IntentFilter filter) {
        addBroadcastActions(filter);
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        return onBroadcastReceived(context, intent);
    }

    public boolean onBroadcastReceived(Context context, Intent intent) {
        return false;
    }

    public boolean handleIntent(Intent intent) {
        return intent != null && handleIntent6(intent);
    }

    public boolean handleMessage(Message message) {
        return internalHandleMessage(message);
    }

    /** An attachment screen answered: its files join the note. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ATTACHMENT && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    pendingAttachments.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                pendingAttachments.add(data.getData());
            }
            processNextAttachment();
        } else if (requestCode == 107) {
            handleActivityResult(resultCode, data);
        }
    }

    /**
     * The note info answered: a space picked there (NB_CHANGED with its ids) takes the note into it;
     * after a move (a notebook picked there, or the space's) the editor goes on with the moved note.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        followMovedNote();
        if (resultCode == Activity.RESULT_OK) {
            String spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
            if (data.getBooleanExtra("NB_CHANGED", false) && !TextUtils.isEmpty(spaceId)) {
                moveToSpace(spaceId, data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID"));
            }
            refreshNote();
        }
    }

    /**
     * Moves the note into the space's notebook (for the space's own row, the notebook the space was
     * made with, as a copy into the space takes) and holds it in the space.
     */
    private void moveToSpace(String spaceId, String spaceNotebookGuid) {
        BaseAccount account = getAccount();
        String guid = noteGuid;
        boolean linked = linkedNotebook;
        new Thread(() -> {
            String target = spaceNotebookGuid;
            if (TextUtils.isEmpty(target)) {
                target = new SpaceNotebookDao().loadOwnNotebookGuid(spaceId);
            }
            for (String moved : MoveNotesAsyncTask.moveNote(account, account, Collections.singletonList(guid), linked, target, null, false, null)) {
                new VelviTraNoteStore().save(new VelviTraNote(moved, target, spaceId, false, 0, true, false)).blockingFirst();
            }
            mHandler.post(this::followMovedNote);
        }).start();
    }

    /**
     * A move wrote the note anew under a new guid (recorded in guid_updates): the editor goes on with
     * the moved note, in its notebook, through a draft of it (the old draft stays with the old note).
     */
    private void followMovedNote() {
        String moved = EvernoteService.getUpdatedGuid(getAccount(), noteGuid, 0);
        if (moved != null && !moved.equals(noteGuid)) {
            noteGuid = moved;
            notebookGuid = getAccount().notes().getNotebookGuidForNote2(moved, linkedNotebook);
            if (draft != null) {
                draft.release2();
            }
            draft = null;
            try {
                createDraft(false);
            } catch (Exception e) {
                LOGGER.error("followMovedNote", e);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return isNavigationKey(keyCode) && isAudioKey(keyCode);
    }

    public boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public boolean isAudioKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_RECORD;
    }

    // ------------------------------------------------------------------------------ sharing

    /** Opens the note's share screen (the editor has saved the note first). */
    public void onNoteShareClicked() {
        startActivity(new Intent(mActivity, NewSharingActivity.class)
                .putExtra("ExtraAttachmentType", AttachmentType.NOTE.getValue())
                .putExtra("ExtraAttachmentGuid", noteGuid)
                .putExtra("ExtraAttachmentTitle", getTitleText())
                .putExtra("EXTRA_NOTEBOOK_GUID", notebookGuid)
                .putExtra("EXTRA_IS_LINKED", linkedNotebook));
    }

    public void shareToQzone() {
    }

    /** Saves the page of the note into a web clip. */
    public void clipNoteToWeb(String url) {
    }

    /** The share intent for a chat message about the note. */
    public Intent createMessageIntent(String threadId, int requestCode, boolean attachNote) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra("NOTE_GUID", getNoteGuid());
        intent.putExtra(Intent.EXTRA_SUBJECT, getTitleText());
        if (threadId != null) {
            intent.putExtra("THREAD_ID", threadId);
        }
        return intent;
    }
}
