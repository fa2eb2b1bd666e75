/*
 * On the first touch while the formatting toolbar is hidden, shows it with a highlight. The
 * toolbar is editable only when the note is not read-only.
 */
package com.evernote.ui;

import android.view.MotionEvent;
import android.view.View;

class NewNoteTouchListener implements View.OnTouchListener {
    final NewNoteFragment fragment;

    NewNoteTouchListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.fragment.composerFocusHelper.isHidden() && !this.fragment.isTextChanged) {
            this.fragment.isTextChanged = true;
            this.fragment.composerFocusHelper.showWithHighlight(!this.fragment.isReadOnly());
        }

        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }
}
