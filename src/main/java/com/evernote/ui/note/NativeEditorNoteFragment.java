/*
 * Runs a note screen over the native rich text composer, and that screen is always in editing
 * mode. handleIntent4 reads the linked notebook's business info and then either shows the lock
 * dialog or asks for the edit lock; onNoteSaved asks again, without force, once
 * launchState.isRecreated holds. After loading, onNoteLoaded makes the scroll view accept dropped
 * URI lists and the composer accept dropped plain text, and both paths feed handleDragAndDropUri2.
 * A click on encrypted text records the span's view and range, which are kept across recreation,
 * so applyEdits can replace that range later.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.evernote.client.tracker.Tracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.CrashReporter;
import com.evernote.util.ToastUtils;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.obnevio.evertask.R;

import app.auth.NotebookRestrictions;
import app.support.DragDropHelper;
import app.syvotro.SyncResult;
import app.syvotro.SyvoTroManager;
import app.support.DragDropHelper.ClipItem;
import app.support.DragListener;
import logging.Logger2;
import java.util.ArrayList;
import java.util.List;

public class NativeEditorNoteFragment extends NewNoteFragment<RichTextComposerNative> {

    protected static final Logger2 LOG2 = Logger2.forClass(NativeEditorNoteFragment.class);
    /**
     * The start and end of the last clicked encrypted span within navigationView.
     * EncryptedSpanListener sets them, onSaveInstanceState saves them and onCreateView restores
     * them.
     */
    protected int encryptedSpanStart;
    protected int encryptedSpanEnd;

    /** The rich view group holding the encrypted span that was clicked last. */
    protected RichViewGroup navigationView;

    /** Receives the composer's encrypted-text clicks and focus moves. */
    protected AttachmentCallback attachmentCallback;

    /** The toolbar's navigation icon; dropped when the check mark icon is shown instead. */
    protected MaterialMenuDrawable materialMenu;

    /** The intent this screen handled last. */
    protected Intent lastRequestType;

    /** The linked notebook of the note belongs to the user's current business. */
    protected boolean isBusinessNotebook;

    /** The restrictions of the note's linked notebook, when known. */
    protected NotebookRestrictions notebook;

    private final DragListener dragListener = new DragListener() {

        @Override
        public boolean onDropEvent(List<ClipItem> items) {
            // The result is that of the last item with a URI: each such item overwrites success,
            // and items without a URI leave it unchanged. Example: A attaches and then B fails, so
            // the drop returns false.
            boolean success = false;
            LOG2.debug("mDragListener.onDropEvent():: " + items, null);

            for (ClipItem clipItem : items) {
                if (clipItem.uri != null) {
                    LOG2.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + clipItem.uri, null);
                    // Without text, the name is the current time in milliseconds written as a
                    // decimal string.
                    String name = clipItem.text != null ? clipItem.text.toString() : "" + System.currentTimeMillis();
                    success = handleDragAndDropUri2(clipItem.mimeType, name, clipItem.uri);
                } else {
                    LOG2.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.", null);
                }
            }

            LOG2.debug("mDragListener.onDropEvent():: returning " + success, null);

            if (success) {
                Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L);
            }

            return success;
        }
    };

    private final DragListener editBoxDragListener = new DragListener() {
        @Override
        public boolean onDropEvent(List<ClipItem> items) {
            boolean success = false;
            LOG2.debug("mEditBoxDragListener.onDropEvent():: " + items, null);
            // Drops before noteLoaded are refused outright, so nothing is collected or tracked.
            if (!noteLoaded) {
                LOG2.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null);
                return false;
            }

            List<Uri> uriList = new ArrayList<>();
            List<String> mimeTypes = new ArrayList<>();
            String text = null;
            // Non-blank text wins over URIs: only the last such text is kept and inserted, and
            // URIs come only from items whose text is null or blank. Example: the items [text "a",
            // uri X] insert "a" and attach nothing.
            for (ClipItem clipItem : items) {
                if (clipItem.text != null && !clipItem.text.toString().trim().isEmpty()) {
                    LOG2.debug("mEditBoxDragListener.onDropEvent():: found text", null);
                    text = clipItem.text.toString();
                } else {
                    if (clipItem.uri != null) {
                        LOG2.debug("mEditBoxDragListener.onDropEvent():: found URI.", null);
                        mimeTypes.add(clipItem.mimeType);
                        uriList.add(clipItem.uri);
                    }
                }
            }

            if (text != null) {
                success = composer.insertText(text);
                LOG2.debug("mEditBoxDragListener.onDropEvent():: attaching text", null);
            } else if (!uriList.isEmpty()) {
                // the result of the last attachment decides the return value
                for (int i = 0; i < uriList.size(); i++) {
                    // Every URI gets the name "attachment", since any text on these items was
                    // blank.
                    success = handleDragAndDropUri2(mimeTypes.get(i), "attachment", uriList.get(i));
                    LOG2.debug("mEditBoxDragListener.onDropEvent():: attaching uri", null);
                }
            } else {
                LOG2.debug("mEditBoxDragListener.onDropEvent():: nothing to attach", null);
            }

            // Tracking fires only on success, in both drop listeners.
            if (success) {
                Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L);
            }

            LOG2.debug("mEditBoxDragListener.onDropEvent():: returning " + success, null);
            return success;
        }
    };

    protected boolean handleDragAndDropUri2(final String mimeType, final String name, final Uri uri) {
        LOG2.debug("handleDragAndDropUri():: attempting to attach " + uri, null);
        boolean attachSuccess = false;
        String resolvedMimeType = mimeType;
        // The type text/uri-list says nothing about the content itself, so the content resolver is
        // asked for the real type; the answer can be null, and null is passed on to
        // addPictureAttachment.
        if ("text/uri-list".equals(resolvedMimeType)) {
            resolvedMimeType = mActivity.getContentResolver().getType(uri);
        }
        // Only a URI that addPictureAttachment accepts is recorded and counted as a successful
        // drop.
        if (addPictureAttachment(uri, resolvedMimeType)) {
            addAttachment4(uri, 0, name, resolvedMimeType, -1L);
            attachSuccess = true;
            LOG2.debug("mDragListener.onDropEvent():: attach success.", null);
        }

        return attachSuccess;
    }

    /** Records an attachment added by a drop in the note's attachment statistics. */
    protected void addAttachment4(Uri uri, int kind, String name, String mimeType, long size) {
        LOG2.debug("addAttachment4(): " + uri + " (" + name + ", kind " + kind + ")", null);
        // A negative size, such as the -1 passed by handleDragAndDropUri2, is counted as 0; kind
        // is only logged.
        addAttachmentStats(mimeType, size < 0 ? 0 : size);
    }

    /**
     * Asks for the note's edit lock (always when forced, else only while no draft holds it). A
     * refused lock shows the lock dialog, as for a note that is already locked.
     */
    protected void tryToAcquireLock2(boolean force) {
        if (!force && isAlreadyLocked()) {
            return;
        }
        SyvoTroManager.forAccount(getAccount()).acquireLock(noteGuid, isLinkedNotebook, mIsBusiness,
                new SyvoTroManager.LockCallback() {
                    @Override
                    public void onResult(final SyncResult result) {
                        // A code of 0 ends the call with nothing shown; any other code posts the
                        // lock dialog to mHandler.
                        if (result.code == 0) {
                            return;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs on the handler, so a fragment that is no longer
                                // attached to an activity shows no dialog.
                                if (isAttachedToActivity()) {
                                    betterShowDialog(3378);
                                }
                            }
                        });
                    }
                });
    }

    /** Shows the message as a short toast. */
    protected void showErrorMessage(@StringRes int messageRes) {
        ToastUtils.showShortMessage(messageRes);
    }

    public NativeEditorNoteFragment() {
        super();
        // Set in the constructor, so the encrypted-span listener exists before any view is
        // created.
        this.attachmentCallback = new EncryptedSpanListener();
    }

    @Override
    protected boolean handleIntent4(Intent intent) {
        lastRequestType = intent;
        /**
         * Check business perms
         */
        if (isLinkedNotebook) {
            // Only linked notebooks are checked. A null info leaves both fields as they were, and
            // isBusinessNotebook is only ever set to true here, never cleared.
            NotebookUtil.NotebookPermissionInfo info = getAccount().getNotebookUtil().getNotebookBusinessInfo(notebookGuid);
            if (info != null) {
                if (info.inCurrentBusiness) {
                    isBusinessNotebook = true;
                }

                // The restrictions are taken even when the notebook is outside the current
                // business.
                notebook = info.restrictions;
            }
        }

        if (isAlreadyLocked()) {
            // An existing lock shows the same dialog as a refused acquire. The dialog is posted,
            // so it runs after this method returns, hides the progress first, and only while the
            // fragment is attached.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    hideProgress();
                    betterShowDialog(3378);
                }
            });

            LOG2.debug("lock: showing user lock dlg", null);
        } else {
            // check for the lock
            tryToAcquireLock2(true);
        }
        // Both paths report the intent as handled.
        return true;
    }

    @Override
    public void onNoteLoaded() {
        // scrollView may be null, while the composer is always set up as a text drop target.
        if (scrollView != null) {
            DragDropHelper.setupDropTarget(scrollView, dragListener, new String[]{"text/uri-list"});
        }

        DragDropHelper.setupDropTarget(composer, editBoxDragListener, new String[]{"text/plain"});
    }

    @Override
    protected boolean isReadOnly() {
        return false;
    }

    @Override
    protected void onNoteSaved() {
        // Without isRecreated the lock is not requested; with it, the non-forced call is skipped
        // when a lock is already held.
        if (launchState.isRecreated) {
            LOG2.debug("lock:onResume() not locked, acquire", null);
            tryToAcquireLock2(false);
        } else {
            LOG2.debug("lock:onResume() Draft not initialized yet, don't get the lock", null);
        }
    }

    @Override
    protected void writeDraft() {
        LOG2.debug("discardChangesAndExitMode()", null);
        // Leaves edit mode before finishing the activity, so nothing else runs on the way out.
        exitEditMode();
        finishActivity();
    }

    @Override
    protected boolean isEditingMode() {
        return true;
    }

    @Override
    protected void applyEdits(String content) throws Exception {
        // Uses the view from the last encrypted-text click and the range from that click or from
        // saved state; content replaces exactly the span from encryptedSpanStart to
        // encryptedSpanEnd.
        composer.replaceEncryptedText(navigationView, encryptedSpanStart, encryptedSpanEnd, content);
    }

    @Override
    protected boolean isRecordingSupported() {
        // Always refuses: it logs a short stack trace, shows the note_not_editable toast and
        // returns false.
        LOG2.debug("handleReadOnlyNote(): " + CrashReporter.getStackTraceText(5, true), null);
        showErrorMessage(R.string.note_not_editable);
        return false;
    }

    @Override
    @MenuRes
    public int getMenuResId() {
        return R.menu.task_note_menu;
    }

    @Override
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.new_note_layout;
    }

    @Override
    protected Drawable getIconDrawable() {
        // Clearing materialMenu marks that the toolbar now shows the check mark in its place.
        materialMenu = null;
        return ContextCompat.getDrawable(mActivity, R.drawable.vd_checkmark);
    }

    @Override
    public void refreshNoteFromServer2() {
        // Native mode has no server refresh, so any call throws IllegalStateException.
        throw new IllegalStateException("This should not be called in native mode");
    }

    @Override
    protected String getFragmentName() {
        return "NativeEditorNoteFragment";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before super.onCreateView, so the range is set before the view is built;
            // Bundle.getInt gives 0 for a missing key.
            encryptedSpanStart = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_START");
            encryptedSpanEnd = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_END");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateView.
        outState.putInt("SI_ENCRYPTED_SPAN_START", encryptedSpanStart);
        outState.putInt("SI_ENCRYPTED_SPAN_END", encryptedSpanEnd);
    }

    private final class EncryptedSpanListener extends NewNoteFragment<RichTextComposerNative>.AttachmentCallback {
        @Override
        public void onEncryptedTextClicked(RichViewGroup view, EvernoteEncryptedTextSpan span, int spanStart, int spanEnd) {
            // Captures the cipher text, cipher and hint, then the view and range, before
            // showDialog(3410), so everything applyEdits needs is in place.
            decryptionRequest = new DecryptionRequest(span.mEncryptedText, span.mCipher, span.mHint);
            navigationView = view;
            encryptedSpanStart = spanStart;
            encryptedSpanEnd = spanEnd;
            showDialog(3410);
        }
    }
}
