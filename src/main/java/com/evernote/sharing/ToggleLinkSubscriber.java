package com.evernote.sharing;

import observers.SimpleObserver;

class ToggleLinkSubscriber extends SimpleObserver {
    final NoteSharingPresenter presenter;

    ToggleLinkSubscriber(final NoteSharingPresenter noteSharingPresenter) {
        this.presenter = noteSharingPresenter;
    }

    /**
     * A false emission means the link toggle did not succeed, so the note is refreshed to show its
     * real state.
     */
    @Override
    public void onNext(final Object o) {
        if (!(boolean) o) {
            // The presenter reloads the note's sharing state from the account.
            this.presenter.fetchData2();
        }
    }
}
