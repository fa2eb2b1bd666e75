/*
 * In-page search contract: findAll starts a search, findNext steps forward or back, and a
 * FindResultListener receives the active ordinal, the match count and a done flag.
 */
package com.evernote.note.composer.richtext;

public interface FindInPage {
    void findNext(boolean forward);

    void clearMatches();

    void setFindListener(FindResultListener listener);

    void findAll(String matchString);

    public interface FindResultListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }
}
