package com.evernote.client;

/**
 * Per-account paging state of the note list: whether the next page of notes is being fetched.
 */
public final class FetchState {

    private volatile boolean fetching;

    public boolean isFetching() {
        return fetching;
    }

    public void setFetching(boolean fetching) {
        this.fetching = fetching;
    }
}
