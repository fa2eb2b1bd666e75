package com.evernote.ui.search;

/** One note found by a search: its guid and title (shown as the list text). */
public class SearchResult {
    public final String noteGuid;
    public final String title;

    public SearchResult(String noteGuid, String title) {
        this.noteGuid = noteGuid;
        this.title = title;
    }

    @Override
    public String toString() {
        return title == null ? "" : title;
    }
}
