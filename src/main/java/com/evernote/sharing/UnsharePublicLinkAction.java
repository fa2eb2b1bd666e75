/*
 * Asks the presenter's shareUtils to stop sharing the note identified by its attachment guid and
 * its LNB guid. On success it clears the presenter's publicLink and records an unshare event; a
 * false result only logs a warning and leaves publicLink as it was.
 */
package com.evernote.sharing;

import functions.ThrowingRunnable;

class UnsharePublicLinkAction implements ThrowingRunnable {
    final NoteSharingPresenter presenter;

    UnsharePublicLinkAction(final NoteSharingPresenter noteSharingPresenter) {
        this.presenter = noteSharingPresenter;
    }

    @Override
    public void run() throws Exception {
        if (this.presenter.shareUtils.stopSharingNote2(this.presenter.mAttachGuid, this.presenter.mAttachLNBGuid)) {
            this.presenter.logger.info("togglePublicLink: unshared note link", null);
            final NoteSharingPresenter presenter = this.presenter;
            presenter.publicLink = null;
            presenter.tracker.trackDataWarehouseEvent("sharing", "share_note", "unshare_public_url");
        } else {
            this.presenter.logger.warn("togglePublicLink: unshared note link returned false", null);
        }
    }
}
