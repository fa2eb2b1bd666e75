/*
 * Makes the composer editable and, once it reports that it is, forces focus onto it. The
 * fragment's composer must be a RichTextComposerCe, or the cast throws.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class SetEditableRunnable implements Runnable {
    final CeNoteFragment fragment;

    SetEditableRunnable(CeNoteFragment CeNoteFragment) {
        this.fragment = CeNoteFragment;
    }

    @Override
    public void run() {
        ((RichTextComposerCe) fragment.composer).setEditable(true, new RichTextComposerCe.EditableCallback() {

            @Override
            public void onEditable() {
                ((RichTextComposerCe) fragment.composer).requestFocusForced();
            }
        });

    }
}
