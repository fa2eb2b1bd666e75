package com.evernote.sharing;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Removes the public link of the presenter's note (UnsharePublicLinkAction) and completes, or
 * signals the error of the server call.
 */
class Unshare implements CompletableOnSubscribe {
    final NoteSharingPresenter presenter;

    Unshare(final NoteSharingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        try {
            new UnsharePublicLinkAction(presenter).run();
            emitter.onComplete();
        } catch (Exception e) {
            emitter.tryOnError(e);
        }
    }
}
