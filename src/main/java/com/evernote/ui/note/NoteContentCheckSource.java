package com.evernote.ui.note;

import android.text.TextUtils;

import app.tortavex.EnmlConverter;

import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.AppComponents;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.InputStreamReader;

class NoteContentCheckSource implements SingleOnSubscribe<Boolean> {
    final CeNoteFragment fragment;

    NoteContentCheckSource(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
        String guid = this.fragment.getNoteGuid();
        if (!TextUtils.isEmpty(guid)) {
          if (AppComponents.accountManager().currentAccount().notes().getNoteSourceType(guid) != NoteListCursor.NoteSourceType.UNKNOWN) {
            // The reader is closed when the check ends.
            try (InputStreamReader reader = new InputStreamReader(this.fragment.getAccount().getNoteStorage().openContent(guid, this.fragment.isLinked))) {
              // The ENML is turned into plain text first, so a note with markup but no text yields
              // false.
              emitter.onSuccess(!TextUtils.isEmpty(((StringBuilder) new EnmlConverter().toPlainText(reader)).toString()));
            }
          } else {
            emitter.onError(new Throwable());
          }
        } else {
          emitter.onError(new Throwable());
        }
    }
}
