package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.AttachmentExportAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

class AttachmentCheckSource implements ObservableOnSubscribe<Boolean> {
    final SingleNoteFragment fragment;

    AttachmentCheckSource(SingleNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        ArrayList<Attachment> attachments = new ArrayList<>();
        ArrayList<AttachmentExportAdapter.ExportItem> exportItems = new ArrayList<>();
        // The fragment fills both lists, but only the attachments are read here and the export
        // items are dropped.
        this.fragment.addUnsavedResources(attachments, exportItems);
        boolean hasFileType = false;

        for (int index = 0; index < attachments.size(); index++) {
            // The break only leaves the switch, so the scan keeps going after a match. Types 1 and
            // 4, and any type outside 0 to 12, leave the flag alone: types [1, 4] give false, and
            // [1, 5] give true.
            switch(attachments.get(index).mType) {
                case 0:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    hasFileType = true;
                    break;
                case 1:
                case 4:
                default:
                    break;
            }
        }

        emitter.onNext(hasFileType);
    }
}
