package com.evernote.sharing;

import io.reactivex.functions.Consumer;

/**
 * Hears whether a note the server no longer knows belongs to a space: space notes are expected to
 * go away when the user loses access to the space, so only a note outside any space is logged as
 * lost access.
 */
class ShareUtils_Callback implements Consumer<Boolean> {
    final NoteSharingPresenter presenter;

    ShareUtils_Callback(final NoteSharingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Boolean inSpace) {
        if (inSpace == null || !inSpace) {
            presenter.logger.warn("fetchData(): note " + presenter.mAttachGuid + " not found on the server", null);
        } else {
            presenter.logger.info("fetchData(): space note " + presenter.mAttachGuid + " not found on the server", null);
        }
    }
}
