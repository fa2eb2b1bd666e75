package com.evernote.note.composer.richtext;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.ce.event.ActionNotificationResponse;
import com.evernote.android.ce.event.ActivateAppCeEvent;
import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.ConfirmAlertResponse;
import com.evernote.android.ce.event.ContentChangedCeEvent;
import com.evernote.android.ce.event.ContentLoadedCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.event.OpenAttachmentMenuEvent;
import com.evernote.android.ce.event.OptionsPopupResponse;
import com.evernote.android.ce.event.SetupDoneCeEvent;
import com.evernote.android.ce.webview.CeWebView;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AttachmentCollection;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.script.AttachmentCe;
import com.evernote.note.composer.richtext.script.CeJavascriptCommand;
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand;
import com.evernote.note.composer.richtext.script.ClipboardHandler;
import com.evernote.note.composer.richtext.script.ComposerCeCallback;
import com.evernote.note.composer.richtext.script.UndoRedoState;
import com.evernote.ui.note.ICeNoteRichTextListener;
import com.evernote.util.JsonBuilder;
import com.obnevio.note.composer.richtext.ce.event.ConvertRteOrAttachmentHandler;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.squareup.moshi.Moshi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.contract.ResultCallback;

/**
 * The web ("CE") note editor: a {@link CeWebView} running the editor page, driven through the
 * {@link ComposerCeCallback} bridge with editor commands. The note's content goes to the page as
 * ENML (RTE_CONTENT); the page reports changes, counts, stats and query answers back through the
 * bridge. Attachments are kept in an {@link AttachmentCollection} by editor reference.
 */
public class RichTextComposerCe extends RichTextComposer implements ComposerCeCallback.EventListener {

    /** Notes longer than this (characters with spaces) are locked for editing. */
    public static final int MAX_EDITABLE_CHARS = 500000;

    /** The editor page, served from the bundled "ce/uno/" assets by CeWebView. */
    public static final Uri EDITOR_URI = Uri.parse("https://notes.example/access_ce_local/index.html");

    /** Loading states (setContentLoadingState): 5 = content being (re)loaded, 7 = content loaded. */
    public static final int STATE_LOADING = 5;
    public static final int STATE_LOADED = 7;

    /** Told once the editor may be edited after {@link #setEditable(boolean, EditableCallback)}. */
    public interface EditableCallback {
        void onEditable();
    }

    /** What the editor needs of the screen that holds it. */
    public interface Host {
        /** The note is too long to edit: editing is switched off. */
        void lockNote();

        boolean isReadOnly();

        /** The note's edit state (sync, lock) changed: the screen refreshes its edit controls. */
        void refreshEditState();

        void hideProgress();
    }

    /** The editor's answer to getContentFromCe(): the content as an ENML document. */
    public static class CeContent {
        public final String enml;

        CeContent(String enml) {
            this.enml = enml;
        }
    }

    /** Whether the note is being synced while open (the editor is read-only meanwhile). */
    public static class SyncState {
        private boolean syncing;

        public boolean isSyncing() {
            return syncing;
        }

        public void setSyncing(Boolean syncing) {
            this.syncing = syncing != null && syncing;
        }
    }

    /** The editor's event side: sync state and the controller of the page. */
    public class CeEvents {
        private final SyncState syncState = new SyncState();

        public SyncState getSyncState() {
            return syncState;
        }

        public EditorController getController() {
            return mEditorController;
        }
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Activity activity;
    public final EditorController mEditorController;
    /** = mEditorController: loads the page and applies its modes. */
    public final EditorController editor;
    public final CeEvents ceEventHandler = new CeEvents();
    public Host host;

    /** Characters with spaces of the content, as last counted. */
    public int charsWithSpaces;
    /** Where the cursor goes once content is loaded (editor specific), or null. */
    public Object selection;
    public boolean showKeyboardOnResume;

    private CeWebView webView;
    private ComposerCeCallback editorBridge;
    private final CeJavascriptEventParser eventParser = new CeJavascriptEventParser(new Moshi.Builder().build());
    private final AttachmentCollection attachments = new AttachmentCollection();
    private final List<DraftResource> unsavedResources = new ArrayList<>();
    private final Map<String, Float> downloads = new HashMap<>();
    private final UndoRedoState undoRedoState = new UndoRedoState(this);

    private String richText = "";
    private String noteGuid;
    private ComposerListener composerListener;
    private ICeNoteRichTextListener iCeNoteRichTextListener;
    private FindInPage.FindResultListener findListener;
    private String findTerm;
    private boolean findBackward;
    private String statsText = "";
    private int contentLoadingState;
    private boolean pageReady;
    private boolean contentPending;
    private boolean editable;
    private boolean unoEditor;
    private boolean inEditMode;
    private boolean unsavedEdits;
    private boolean createTemplateEnabled;
    private boolean fitToScreen;
    private boolean hadFocus;
    private String contentVersion;

    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            showSoftKeyboard();
        }
    };

    public RichTextComposerCe(Context context) {
        this(context, null);
    }

    public RichTextComposerCe(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextComposerCe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = findActivity(context);
        this.mEditorController = new EditorController(this);
        this.editor = mEditorController;
        this.host = new DefaultHost();
        createWebView();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Makes the web view and its bridge and starts loading the editor page. */
    private void createWebView() {
        webView = new CeWebView(getContext());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editorBridge = new ComposerCeCallback(null, eventParser, handler, webView, new ClipboardHandler(getContext()),
                activity, null, null, null);
        editorBridge.setEventListener(this);
        webView.addJavascriptInterface(editorBridge, ComposerCeCallback.JS_INTERFACE_NAME);
        pageReady = false;
        handler.post(new UriLoadTask(this, EDITOR_URI));
    }

    /** The screen is told through this; the default works on the composer alone. */
    public void setHost(Host host) {
        this.host = host != null ? host : new DefaultHost();
    }

    private class DefaultHost implements Host {
        @Override
        public void lockNote() {
            setEditable(false);
        }

        @Override
        public boolean isReadOnly() {
            return !editable;
        }

        @Override
        public void refreshEditState() {
            setEditable(editable && !ceEventHandler.getSyncState().isSyncing());
        }

        @Override
        public void hideProgress() {
        }
    }

    // ------------------------------------------------------------------ accessors

    public CeWebView getWebView() {
        return webView;
    }

    public CeWebView getCeWebView() {
        return webView;
    }

    public ComposerCeCallback getEditorBridge() {
        return editorBridge;
    }

    /** The bridge as the page's command target (insert block, active state, focus). */
    public ComposerCeCallback getCeJsBridge() {
        return editorBridge;
    }

    public EditorController getController() {
        return mEditorController;
    }

    public AttachmentCollection getAttachments() {
        return attachments;
    }

    public UndoRedoState getUndoRedoState() {
        return undoRedoState;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public void setComposerListener(ComposerListener listener) {
        this.composerListener = listener;
    }

    public void setiCeNoteRichTextListener(ICeNoteRichTextListener listener) {
        this.iCeNoteRichTextListener = listener;
    }

    public int getCharsWithSpaces() {
        return charsWithSpaces;
    }

    public String getStatsText() {
        return statsText;
    }

    public boolean isUnoEditor() {
        return unoEditor;
    }

    public void setUnoEditor(boolean unoEditor) {
        this.unoEditor = unoEditor;
    }

    /** Super notes are shown by the Uno editor in super-note mode. */
    public boolean isSuperNote() {
        return unoEditor || mEditorController.isSuperNoteMode();
    }

    public boolean isContentLoaded() {
        return contentLoadingState == STATE_LOADED;
    }

    public void setContentLoadingState(int state) {
        this.contentLoadingState = state;
    }

    /** Taps and menu actions wait until the content is in the editor. */
    public boolean isInteractionBlocked() {
        return !isContentLoaded();
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    public boolean isFormatBarVisible() {
        return inEditMode && editable && hasFocus();
    }

    public boolean isCreateTemplateEnabled() {
        return createTemplateEnabled;
    }

    public boolean hasUnsavedEdits() {
        return unsavedEdits;
    }

    // ------------------------------------------------------------------ commands

    public void sendCommand(CeJavascriptCommand.CommandBuilder builder) {
        if (editorBridge != null && builder != null) {
            editorBridge.sendCommand(builder, true, null);
        }
    }

    private void send(CeCommand command, Object data) {
        if (editorBridge == null) {
            return;
        }
        CeJavascriptCommand.CommandBuilder builder = new CeJavascriptCommand.CommandBuilder(command);
        if (data != null) {
            builder.setData(data);
        }
        editorBridge.sendCommand(builder, true, null);
    }

    private void query(CeCommand command, Object data, ResultCallback<? super String> callback) {
        if (editorBridge == null) {
            callback.accept(null);
            return;
        }
        CeJavascriptCommand.CommandBuilder builder = new CeJavascriptCommand.CommandBuilder(command);
        if (data != null) {
            builder.setData(data);
        }
        editorBridge.executeCommandForResult(builder, true, callback);
    }

    public boolean undo() {
        if (editorBridge == null) {
            return false;
        }
        send(CeCommand.UNDO, null);
        return true;
    }

    public boolean redo() {
        if (editorBridge == null) {
            return false;
        }
        send(CeCommand.REDO, null);
        return true;
    }

    public void convertToTemplate() {
        send(CeCommand.CREATE_TEMPLATE, null);
    }

    public void simplifyFormatting() {
        send(CeCommand.REMOVE_FORMAT, null);
    }

    /** Puts a summary of the note (made by the summary service) at the top of the note. */
    public void requestSummary(String summary) {
        send(CeCommand.CREATE_SUMMARY, summary);
    }

    /** Inserts text at the cursor; false when there is no editor to take it. */
    public boolean attachTextToNote(String text) {
        if (TextUtils.isEmpty(text) || editorBridge == null) {
            return false;
        }
        send(CeCommand.RTE_INSERT_TEXT, text);
        unsavedEdits = true;
        return true;
    }

    /** An answer of the screen to the editor (dialog results, an activated app). */
    public void onCeEvent(Object response) {
        if (response == null) {
            return;
        }
        CeCommand command;
        if (response instanceof FormDialogResponse) {
            command = CeCommand.RESOLVE_FORM_DIALOG;
        } else if (response instanceof ActivateAppCeEvent) {
            command = CeCommand.ACTIVATE_APP;
        } else if (response instanceof OptionsPopupResponse) {
            command = CeCommand.RESOLVE_OPTIONS_POPUP;
        } else if (response instanceof ActionNotificationResponse) {
            command = CeCommand.RESOLVE_ACTION_NOTIFICATION;
        } else if (response instanceof ConfirmAlertResponse) {
            command = CeCommand.RESOLVE_CONFIRM_ALERT;
        } else {
            return;
        }
        if (editorBridge != null) {
            editorBridge.sendCommand(new CeJavascriptCommand.CommandBuilder(command)
                    .setRawString(eventParser.toMessage(response)), true, null);
        }
    }

    /** An event raised by the editor page. */
    @Override
    public void onEditorEvent(CeEvent event) {
        if (event instanceof SetupDoneCeEvent) {
            pageReady = true;
            if (contentPending) {
                startContentLoad();
            }
        } else if (event instanceof ContentLoadedCeEvent) {
            setContentLoadingState(STATE_LOADED);
        } else if (event instanceof ContentChangedCeEvent) {
            onContentChanged2((ContentChangedCeEvent) event);
        } else if (event instanceof OpenAttachmentMenuEvent) {
            // the attachment's menu belongs to the super-note screen that holds this editor
            Fragment screen = FragmentManager.findFragment(this);
            if (screen instanceof SuperNoteFragment) {
                new ConvertRteOrAttachmentHandler(1).showMenu((SuperNoteFragment) screen, (OpenAttachmentMenuEvent) event);
            }
        }
    }

    public void onContentChanged2(ContentChangedCeEvent event) {
        unsavedEdits = true;
        if (event != null) {
            contentVersion = event.getVersion();
        }
    }

    public String getContentVersion() {
        return contentVersion;
    }

    // ------------------------------------------------------------------ content

    @Override
    public void setRichText(String richText, Object selection, Object contentInfo, Map<String, Attachment> attachmentMap) {
        this.richText = richText == null ? "" : richText;
        this.selection = selection;
        if (attachmentMap != null) {
            for (Map.Entry<String, Attachment> entry : attachmentMap.entrySet()) {
                addToCollection(entry.getValue());
            }
        }
        unsavedEdits = false;
        setContentLoadingState(STATE_LOADING);
        if (pageReady) {
            startContentLoad();
        } else {
            contentPending = true;
        }
    }

    /** Counts the text, then loads it into the page (see DelayedLoadCallback / LoadContentTask). */
    private void startContentLoad() {
        contentPending = false;
        new DelayedLoadCallback(this, composerListener).accept(0);
    }

    /** Sends the content to the page; the callback is told once the page took it. */
    public void loadContent(boolean withResources, ResultCallback callback) {
        if (editorBridge == null) {
            if (callback != null) {
                callback.accept(null);
            }
            return;
        }
        JsonBuilder data = JsonBuilder.create().put("content", toEnml(richText));
        if (noteGuid != null) {
            data.put("guid", noteGuid);
        }
        editorBridge.sendCommand(new CeJavascriptCommand.CommandBuilder(CeCommand.RTE_CONTENT).setData(data), false, callback);
        if (withResources && !attachments.isEmpty()) {
            List<AttachmentCe> list = new ArrayList<>();
            for (Attachment attachment : attachments) {
                list.add((AttachmentCe) attachment);
            }
            mEditorController.getAttachmentManager().updateAttachments(list, true, false, false, null);
        }
        editorBridge.queryCommandEnabled(new CeJavascriptCommand.CommandBuilder(CeCommand.CREATE_TEMPLATE),
                new ResultCallback<Object>() {
                    @Override
                    public void accept(Object enabled) {
                        createTemplateEnabled = Boolean.TRUE.equals(enabled);
                    }
                });
    }

    /** Loads the content again (e.g. after the note changed underneath), off the main thread. */
    public void reloadContent(boolean withResources, final boolean keepSelection) {
        final Object oldSelection = selection;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setContentLoadingState(STATE_LOADING);
                if (!keepSelection) {
                    selection = null;
                } else {
                    selection = oldSelection;
                }
                startContentLoad();
            }
        });
    }

    /** Counts the content's characters (with spaces) from the text held here, then runs next. */
    public void updateCount2(Runnable next) {
        charsWithSpaces = plainText(richText).length();
        if (next != null) {
            next.run();
        }
    }

    /** Asks the editor for the character count (falls back to the text held here), then runs next. */
    public void updateCount(final Runnable next) {
        if (editorBridge == null || !isContentLoaded()) {
            updateCount2(next);
            return;
        }
        query(CeCommand.COUNT, null, new ResultCallback<String>() {
            @Override
            public void accept(String value) {
                int count = -1;
                if (value != null) {
                    try {
                        count = Integer.parseInt(value.trim());
                    } catch (NumberFormatException e) {
                        count = -1;
                    }
                }
                if (count >= 0) {
                    charsWithSpaces = count;
                    if (next != null) {
                        next.run();
                    }
                } else {
                    updateCount2(next);
                }
            }
        });
    }

    /** Gets the note's statistics (as HTML for the stats dialog) into statsText, then runs next. */
    public void computeNoteStats(final Runnable next) {
        query(CeCommand.STATS, null, new ResultCallback<String>() {
            @Override
            public void accept(String value) {
                if (!TextUtils.isEmpty(value)) {
                    statsText = value;
                } else {
                    String text = plainText(richText);
                    int words = text.trim().isEmpty() ? 0 : text.trim().split("\\s+").length;
                    statsText = "Words: " + words + "<br/>Characters: " + text.length()
                            + "<br/>Characters (no spaces): " + text.replaceAll("\\s", "").length();
                }
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    /** Asks the editor whether its content is fine to save; the callback gets the answer. */
    public void requestContentCheck(final ResultCallback<Boolean> callback) {
        query(CeCommand.ENML, null, new ResultCallback<String>() {
            @Override
            public void accept(String enml) {
                if (enml != null) {
                    richText = enml;
                }
                callback.accept(enml != null);
            }
        });
    }

    /**
     * The content as the editor has it now. Blocks (at most 5 s) while the editor answers, so it
     * must not run on the main thread; without an answer the content held here is returned.
     */
    public CeContent getContentFromCe(boolean forSave) {
        if (editorBridge != null && Looper.myLooper() != Looper.getMainLooper()) {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<String> answer = new AtomicReference<>();
            query(CeCommand.ENML, null, new ResultCallback<String>() {
                @Override
                public void accept(String enml) {
                    answer.set(enml);
                    latch.countDown();
                }
            });
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (answer.get() != null) {
                richText = answer.get();
            }
        }
        if (forSave) {
            unsavedEdits = false;
        }
        return new CeContent(toEnml(richText));
    }

    @Override
    public String getRichText() {
        return richText;
    }

    @Override
    public boolean isEmpty() {
        return plainText(richText).trim().isEmpty() && attachments.isEmpty();
    }

    private static String plainText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    // ------------------------------------------------------------------ attachments

    private void addToCollection(Attachment attachment) {
        if (!(attachment instanceof AttachmentCe)) {
            return;
        }
        AttachmentCe ce = (AttachmentCe) attachment;
        if (ce.mCeReference == null) {
            ce.mCeReference = UUID.randomUUID().toString();
        }
        attachments.add(ce, ce.mCeReference);
    }

    @Override
    public void addAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        addToCollection(attachment);
        unsavedResources.add(attachment);
        unsavedEdits = true;
        if (attachment instanceof AttachmentCe) {
            List<AttachmentCe> list = new ArrayList<>();
            list.add((AttachmentCe) attachment);
            mEditorController.getAttachmentManager().updateAttachments(list, true, false, false, null);
        }
    }

    @Override
    public boolean replaceAttachment(Attachment oldAttachment, Attachment attachment) {
        if (!(oldAttachment instanceof AttachmentCe)) {
            return false;
        }
        AttachmentCe old = (AttachmentCe) oldAttachment;
        if (attachments.remove(old.mCeReference, old.mCeReference) == null) {
            return false;
        }
        if (attachment instanceof AttachmentCe && ((AttachmentCe) attachment).mCeReference == null) {
            ((AttachmentCe) attachment).mCeReference = old.mCeReference;
        }
        unsavedResources.remove(oldAttachment);
        addAttachment(attachment);
        return true;
    }

    @Override
    public Attachment getAttachmentByFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        for (Attachment attachment : attachments) {
            if (fileName.equals(attachment.mFileName)) {
                return attachment;
            }
        }
        return null;
    }

    /** The resources the content shows inline (all attachments of the editor). */
    public List<DraftResource> getInlineResources() {
        List<DraftResource> list = new ArrayList<>();
        for (Attachment attachment : attachments) {
            list.add(attachment);
        }
        return list;
    }

    /** The resources added in this editing session and not saved yet. */
    public List<DraftResource> getUnsavedResources() {
        return new ArrayList<>(unsavedResources);
    }

    /** Forgets which attachments were added since the last save. */
    public void clearAttachmentEditRef() {
        unsavedResources.clear();
    }

    /**
     * Downloads the resource with that hash (hex) for the editor: progress and the end go to the
     * editor through ResourceDownloadCallback. False when the note has no such attachment.
     */
    public boolean downloadResource(String hash, final app.download.DownloadManager manager) {
        AttachmentCe target = null;
        for (Attachment attachment : attachments) {
            if (attachment instanceof AttachmentCe && attachment.mResourceHash != null
                    && converter.ConverterTypes.hashToString(attachment.mResourceHash).equalsIgnoreCase(hash)) {
                target = (AttachmentCe) attachment;
                break;
            }
        }
        if (target == null || target.getUri() == null || manager == null) {
            return false;
        }
        final Uri uri = target.getUri();
        final String path = target.mResourceFile;
        final ResourceDownloadCallback progress = new ResourceDownloadCallback(this, target, hash);
        target.mDownloadState = remote.DownloadState.loading;
        downloads.put(hash, 0f);
        net.HttpClientFactory.prefetch(uri, progress);
        final AttachmentCe resource = target;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.downloadResource(uri, path, new app.download.DownloadListener2() {
                        @Override
                        public void onComplete(Uri done, int statusCode, Object callback, long readLen, Object[] result) {
                            if (statusCode >= 200 && statusCode < 300) {
                                progress.onProgress(readLen, readLen, true);
                            } else {
                                resource.mDownloadState = remote.DownloadState.failed;
                                onDownloadFailed(hash);
                            }
                        }
                    }, null, null);
                } catch (Exception e) {
                    logger.error("downloadResource failed", e);
                    resource.mDownloadState = remote.DownloadState.failed;
                    onDownloadFailed(hash);
                }
            }
        }, "ce-resource-download").start();
        return true;
    }

    private void onDownloadFailed(final String hash) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onDownloadComplete(RichTextComposerCe.this, hash);
            }
        });
    }

    public static void onDownloadProgress(RichTextComposerCe composer, String resourceId, float progress) {
        composer.downloads.put(resourceId, progress);
    }

    public static void onDownloadComplete(RichTextComposerCe composer, String resourceId) {
        composer.downloads.remove(resourceId);
        if (composer.downloads.isEmpty()) {
            composer.host.refreshEditState();
        }
    }

    // ------------------------------------------------------------------ find in note

    public void setFindListener(FindInPage.FindResultListener listener) {
        this.findListener = listener;
    }

    public void setFindBackward(boolean backward) {
        this.findBackward = backward;
    }

    /** Highlights every match of term; the listener gets the number of matches. */
    public void findText(String term) {
        this.findTerm = term == null ? "" : term;
        JsonBuilder params = JsonBuilder.create().put("value", findTerm).put("highlight", "all").put("limit", "999");
        query(CeCommand.FIND, params, new ResultCallback<String>() {
            @Override
            public void accept(String value) {
                int count = 0;
                if (value != null) {
                    try {
                        count = Integer.parseInt(value.trim());
                    } catch (NumberFormatException e) {
                        count = 0;
                    }
                }
                if (findListener != null) {
                    findListener.onFindResultReceived(0, count, true);
                }
            }
        });
    }

    /** Moves to the next (or, after setFindBackward(true), the previous) match; clears with no term. */
    public void findNext() {
        JsonBuilder params = JsonBuilder.create()
                .put("value", findTerm == null ? "" : findTerm)
                .put("highlight", TextUtils.isEmpty(findTerm) ? "none" : "all")
                .put("direction", findBackward ? "backward" : "forward");
        send(CeCommand.FIND, params);
    }

    // ------------------------------------------------------------------ editing and focus

    public void setEditable(boolean editable) {
        setEditable(editable, null);
    }

    public void setEditable(boolean editable, @Nullable final EditableCallback callback) {
        this.editable = editable;
        if (editable) {
            inEditMode = true;
        }
        if (editorBridge == null) {
            if (callback != null && editable) {
                callback.onEditable();
            }
            return;
        }
        editorBridge.sendCommand(new CeJavascriptCommand.CommandBuilder(CeCommand.EDITABLE).setData(editable), false,
                new ResultCallback<Object>() {
                    @Override
                    public void accept(Object result) {
                        if (callback != null && RichTextComposerCe.this.editable) {
                            callback.onEditable();
                        }
                    }
                });
    }

    /** The Uno editor's own edit switch. */
    public void setUnoEditable(boolean editable) {
        this.editable = editable;
        inEditMode = editable;
        send(CeCommand.RTE_FOCUS, editable);
    }

    public void switchToViewMode(boolean keepFocus) {
        inEditMode = false;
        if (!keepFocus) {
            blur();
        }
        send(CeCommand.EDITABLE, false);
    }

    public void exitEditMode() {
        switchToViewMode(false);
    }

    /** Leaves edit mode; the screen saves the content (hasUnsavedEdits() turns false once read). */
    public void saveAndExitEditMode(boolean keepFocus) {
        switchToViewMode(keepFocus);
    }

    public void finishEditing() {
        inEditMode = false;
        blur();
        hideSoftKeyboard();
    }

    public void blur() {
        if (editorBridge != null) {
            editorBridge.blur();
        }
        clearFocus();
    }

    public void clearEditorFocus() {
        blur();
        hideSoftKeyboard();
    }

    public void focusEditor() {
        if (iCeNoteRichTextListener != null && iCeNoteRichTextListener.isSatisfied()) {
            return;
        }
        if (webView != null) {
            webView.requestFocus();
        }
        if (editorBridge != null) {
            editorBridge.focus();
        }
    }

    @Override
    public void requestEditorFocus() {
        focusEditor();
    }

    /** Focus from the title (the user pressed enter/down in the title). */
    public void requestFocusFromTitle() {
        focusEditor();
        showSoftKeyboard();
    }

    public void requestFocusWithKeyboard(boolean delayed) {
        focusEditor();
        if (delayed) {
            handler.postDelayed(showKeyboardRunnable, 300);
        } else {
            showSoftKeyboard();
        }
    }

    /** Focuses the editor even when the screen's listener would take the tap itself. */
    public void requestFocusForced() {
        if (webView != null) {
            webView.requestFocus();
        }
        if (editorBridge != null) {
            editorBridge.focus();
        }
        showSoftKeyboard();
    }

    public void requestFocusOnContentLoaded() {
        requestFocusWithKeyboard(true);
    }

    public void setShowKeyboardOnResume(boolean show) {
        this.showKeyboardOnResume = show;
    }

    public void stopShowKeyboard2() {
        showKeyboardOnResume = false;
        handler.removeCallbacks(showKeyboardRunnable);
    }

    /** Gives the focus back to the editor if it had it before the screen was left. */
    public void restoreEditorFocusIfNecessary2() {
        if (hadFocus && editable) {
            focusEditor();
        }
        hadFocus = false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) {
            hadFocus = hasFocus();
        }
    }

    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && webView != null) {
            imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** Where the cursor should go (editor specific), or null for none. */
    public void setSelection(@Nullable Object selection) {
        this.selection = selection;
    }

    // ------------------------------------------------------------------ view

    public void fitToScreen() {
        if (webView == null) {
            return;
        }
        fitToScreen = true;
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // zoom out as far as allowed, so the whole width fits
        webView.zoomBy(0.01f);
    }

    public void exitFitToScreen() {
        if (webView == null) {
            return;
        }
        fitToScreen = false;
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.reload();
    }

    public boolean isFitToScreen() {
        return fitToScreen;
    }

    /** Opens a link of the note in the app that handles it. */
    public void openUri(Uri uri, boolean inApp) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            (activity != null ? activity : getContext()).startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            logger.warn("openUri: no app for " + uri, e);
        }
    }

    /** The page's renderer crashed or was killed: a new web view loads the page and the content. */
    public void handleRenderError2() {
        logger.error("CE web view renderer gone; recreating the editor", null);
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
        createWebView();
        contentPending = true;
    }
}
