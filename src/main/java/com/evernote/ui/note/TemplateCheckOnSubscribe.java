package com.evernote.ui.note;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Off the main thread, decides whether the Save-as-template item must look for ink in the note
 * before it is offered: a note that is shown (attached) is checked, a note of a fragment that has
 * gone is not.
 */
class TemplateCheckOnSubscribe implements SingleOnSubscribe<Boolean> {

    private final CeNoteFragment fragment;

    TemplateCheckOnSubscribe(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) {
        emitter.onSuccess(fragment.isAttachedToActivity());
    }
}
