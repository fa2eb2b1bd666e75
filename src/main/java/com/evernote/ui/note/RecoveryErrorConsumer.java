package com.evernote.ui.note;

import io.reactivex.functions.Consumer;

import util.ApiHelpers;

public final class RecoveryErrorConsumer implements Consumer {
    public static final RecoveryErrorConsumer INSTANCE = new RecoveryErrorConsumer();

    private RecoveryErrorConsumer() {
    }

    @Override
    public final void accept(Object value) {
        Throwable th = (Throwable) value;
        StringBuilder message = ApiHelpers.startBuilder("###### recoveryNoteWithSnapShot error = ");
        // A null message is appended as the text "null".
        message.append(th.getMessage());
        CeNoteFragment.LOG20.logError(message.toString(), null);
    }
}
