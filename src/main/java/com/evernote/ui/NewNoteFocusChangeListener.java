/*
 * Keeps the note editor's options menu, formatting toolbar and touch flag in step with editor
 * focus.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class NewNoteFocusChangeListener implements View.OnFocusChangeListener {
    final NewNoteFragment fragment;

    NewNoteFocusChangeListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        ((EvernoteFragmentActivity)this.fragment.mActivity).invalidateOptionsMenu();
        if (hasFocus) {
            this.fragment.composer.onFocusGained();
        } else {
            // Resetting this flag lets the next touch show the toolbar again, because
            // NewNoteTouchListener only acts while it is false.
            this.fragment.isTextChanged = false;
            if (this.fragment.isRichTextEditor() && !this.fragment.composerFocusHelper.isHidden()) {
                NewNoteFragment current = this.fragment;
                // Losing focus hides the formatting toolbar again.
                current.composerFocusHelper.hideToolbar();
            }
        }

        // Runs on both branches, after the toolbar may have been hidden, so the toolbar state
        // reflects the new focus.
        this.fragment.refreshToolbarState();
    }
}
