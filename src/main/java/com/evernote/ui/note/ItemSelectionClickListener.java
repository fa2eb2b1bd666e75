/*
 * A dialog click listener that exports the attachments chosen in an AttachmentExportAdapter
 * through the held SingleNoteFragment.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.helper.AttachmentExportAdapter;

class ItemSelectionClickListener implements DialogInterface.OnClickListener {
    final SingleNoteFragment fragment;
    final AttachmentExportAdapter helper;

    ItemSelectionClickListener(SingleNoteFragment singleNoteFragment, AttachmentExportAdapter attachmentExportAdapter) {
        this.fragment = singleNoteFragment;
        this.helper = attachmentExportAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] guids = helper.getSelectedGuids();

        // With nothing selected the click does nothing; otherwise the guids and positions are
        // passed on with the account, the note guid and the linked-notebook flag.
        if (guids.length > 0) {
            int[] positions = helper.getSelectedPositions();
            fragment.exportAttachments(fragment.getAccount(), guids, fragment.getNoteGuid(), fragment.isLinkedNotebook,
                    positions);
        }
    }
}
