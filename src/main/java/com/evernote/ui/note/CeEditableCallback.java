package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

/**
 * Forwards the composer's editable-ready event to the fragment.
 */
class CeEditableCallback implements RichTextComposerCe.EditableCallback {
    final CeNoteFragment fragment;

    CeEditableCallback(CeNoteFragment CeNoteFragment) {
        this.fragment = CeNoteFragment;
    }

    @Override
    public void onEditable() {
        // As CeNoteFragment.enableEditing: the editor takes the focus once it may be edited.
        ((RichTextComposerCe) fragment.composer).requestEditorFocus();
    }
}
