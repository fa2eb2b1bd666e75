/*
 * Edits a note as a scanned business card: a card view takes the place of the rich-text composer,
 * which stays hidden, and saving writes the card's ENML instead of composer text. initNoteContent
 * creates the card view, so every member that dereferences bizCardView depends on it having run
 * first. handleSave2 writes the card's ENML to the note's content file and then runs the shared
 * intermediate save, and finishEditing leads into it. Draft queries go to CardscanDraftHooks, and
 * file attachments are refused.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MenuRes;

import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.io.File;
import java.util.Objects;

import note.editing.DraftSource;
import logging.Logger2;

public class CardscanNoteFragment extends NativeEditorNoteFragment implements RichTextComposer.ContentListener {

    protected static final Logger2 LOGGER = new Logger2("CardscanNoteFragment", null);

    /**
     * Null until initNoteContent creates it and adds it to the biz_card_note_content container.
     */
    protected CardscanBizCardView bizCardView;

    /**
     * Throws NullPointerException if called before the card view exists; otherwise every note
     * counts as valid.
     */
    @Override
    protected boolean isContentValid() {
        Objects.requireNonNull(bizCardView);
        return true;
    }

    @Override
    protected void handleSave2() {
        // The card branch runs only when the view exists and is visible (0 is View.VISIBLE);
        // otherwise only the shared save at the end runs.
        if (bizCardView != null && bizCardView.getVisibility() == 0) {
            showProgressDialog2(3386);
            Tracker.trackEvent("internal_android_click", "CardscanNoteFragment", "editBoxSave", 0L);
            String enml = bizCardView.getEnml();
            // A null ENML ends the whole save, so the tracking, locking and intermediate save
            // below are skipped as well.
            if (enml == null) {
                LOGGER.error("handleSave(): note is empty", null);
                ToastUtils.showText(mActivity.getString(R.string.note_is_empty), 0);
                return;
            }
            CardscanBizCardView cardscanBizCardView = bizCardView;
            String oldGuid = getNoteGuidText();
            // Linked notes use the linked-notes URI as the base, and the content file path is that
            // URI's path with the guid and "/content.enml" appended.
            Uri baseUri = isLinked ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI : ProviderContract.NoteUris.NOTES_URI;
            // The card's ENML is written to the note's content file in the background
            cardscanBizCardView.saveEnml(oldGuid,
                    new File(Uri.withAppendedPath(baseUri, getNoteGuidText() + "/content.enml").getPath()), enml);
            refreshLastActivity();
        }
        Tracker.trackEvent("internal_android_click", "CardscanNoteFragment", "save", 0L);
        // Reached whether or not the card branch ran, except when the ENML was null.
        actionLock();
        saveIntermediate2(false, true, null);
    }

    @Override
    @MenuRes
    public int getMenuResId() {
        return R.menu.cardscan_menu;
    }

    @Override
    public DraftSource createEditorListener() {
        return new CardscanDraftHooks(this);
    }

    @Override
    protected void initNoteContent(ViewGroup view) {
        super.initNoteContent(view);
        // super.initNoteContent must run first so that composer exists and can be hidden.
        composer.setVisibility(View.GONE);
        bizCardView = new CardscanBizCardView(mActivity);
        bizCardView.setContainingFragment(this);
        ViewGroup noteContent = (ViewGroup) view.findViewById(R.id.biz_card_note_content);
        noteContent.setVisibility(View.VISIBLE);
        noteContent.addView(bizCardView);
    }

    @Override
    public void restoreComposerState(Bundle bundle) {
        // Writes the card view's current state into the given bundle through saveState.
        bizCardView.saveState(bundle);
    }

    @Override
    protected void restoreEditorState(Bundle bundle, boolean z) {
        super.restoreEditorState(bundle, z);
        // The composer is hidden again after the superclass restore, and the card view reloads its
        // state in editing mode before onEditorLoaded is signalled.
        composer.setVisibility(View.GONE);
        bizCardView.restoreState(bundle, this);
        bizCardView.setViewingMode(false);
        onEditorLoaded();
    }

    @Override
    protected View getContentView2() {
        // Returns null if initNoteContent has not run.
        return bizCardView;
    }

    @Override
    public void finishEditing() {
        Tracker.trackEvent("internal_android_option", "CardscanNoteFragment", "done", 0L);
        handleSave2();
    }

    @Override
    protected boolean canAttachFile2(Uri uri, String str, long j) {
        // Refuses every attachment, whatever arguments are passed.
        return false;
    }

}
