/*
 * Loads a note's content in the background for the business-card view, then hands the rich text
 * and its attachments to that view. compute runs first: if the note isn't cached it clears stored
 * ENML under the note's edit lock, then builds a draft, collects its resources keyed by hash and
 * takes the simple rich text. onFailure receives both the error and the result, and reads the
 * attachments and richText fields that compute filled in, so the two methods share state through
 * this object. onStart only updates window focus.
 */
package com.evernote.ui;

import com.evernote.asynctask.Task;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import note.editing.EditSessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class BizCardNoteLoadTask implements Task {
    final NoteViewFragment fragment;
    /**
     * Attachments keyed by hash hex. compute rebuilds this map and onFailure reads it.
     */
    Map<String, Attachment> attachments;
    /**
     * Stays null until compute gets that far, and onFailure treats null as nothing to show.
     */
    String richText;

    BizCardNoteLoadTask(NoteViewFragment fragment) {
        this.fragment = fragment;
        this.attachments = new HashMap();
        this.richText = null;
    }

    @Override  // com.evernote.asynctask.Task
    public Object compute() throws Exception {
        // A note that isn't cached locally has its stored ENML cleared before the draft is built,
        // while the note's edit lock is held.
        if(!this.fragment.getAccount().notes().isNoteCached(this.fragment.getNoteGuid(), this.fragment.isLinked)) {
            try {
                EditSessionManager.getInstance().lockEditing(this.fragment.getNoteGuid());
                ProviderUtils.clearEnml(this.fragment.getAccount(), this.fragment.getNoteGuid(), this.fragment.isLinked);
            }
            finally {
                // Unlocking in finally means a throwing clearEnml never leaves the note locked.
                EditSessionManager.getInstance().unlockEditing2(this.fragment.getNoteGuid());
            }
        }

        // The note exists (not new); the draft reads its content class from the note itself.
        Draft draft = new NoteDraft(this.fragment.mActivity, this.fragment.getNoteGuid(), this.fragment.notebookGuid, false, 0, null, this.fragment.getAccount(), -1, this.fragment.isLinked, null, false);
        try {
            // Reset here so that a second run of compute starts without attachments from an
            // earlier load.
            this.attachments = new HashMap();
            for (DraftResource resource : (ArrayList<DraftResource>) (ArrayList) draft.getResources(false)) {
                Attachment attachment = new Attachment(this.fragment.mActivity, 0, null, resource, true);
                // The key is the attachment's hash hex, and the check below keeps one attachment
                // per key.
                String key = attachment.hashHex();
                // First attachment for a key wins
                if(this.attachments.get(key) == null) {
                    this.attachments.put(key, attachment);
                }
            }

            // The rich text is taken here, off the UI side, and is shown later by onFailure.
            this.richText = draft.takeSimpleRichText();
            return draft;
        }
        catch(IOException e) {
            // The failure is logged and then rethrown, so the caller still sees it.
            NoteViewFragment.LOG.error("Error loading biz card note content", e);
            throw e;
        }
    }

    @Override  // com.evernote.asynctask.Task
    public void onFailure(Exception error, Object result) {
        NoteDraft draft = (NoteDraft)result;
        // An error, a missing draft, missing rich text or an exited fragment ends the call here
        // without touching the view. Only a real error is reported.
        if(error != null || draft == null || this.richText == null || this.fragment.mbIsExited) {
            if(error != null) {
                CrashReporter.reportException(error);
                NoteViewFragment.LOG.error("loadBizCardNoteView(): error:", error);
                // The toast and the finish happen only while the fragment hasn't exited.
                if(!this.fragment.mbIsExited) {
                    ToastUtils.showMessageWithGravity(R.string.operation_failed, 1, 17);
                    this.fragment.finishActivity();
                }
            }

            return;
        }

        ((CardscanBizCardView)this.fragment.bizCardView).setRichText(this.richText, this.attachments, null, true);
        this.fragment.isContentLoaded = true;
        this.fragment.updateEditSkittle();
        this.fragment.updateWindowFocus(false);
        this.fragment.showContentView();
    }

    @Override  // com.evernote.asynctask.Task
    public void onStart() {
        this.fragment.updateWindowFocus(false);
    }
}
