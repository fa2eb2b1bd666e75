package com.evernote.provider;

/**
 * Logs the error and always returns true, so every error matches this predicate.
 */
class SearchErrorLogger implements xn.k_2<Throwable> {

    SearchErrorLogger(SearchHelper.LocalSearchHelper.Callback callback) {

    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        SearchHelper.LOG.error("searchInLinkedNotebook - exception thrown: ", throwable);
        return true;
    }
}
