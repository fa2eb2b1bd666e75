package com.evernote.provider;

/**
 * Logs which notebook timed out and always matches, so every error passes.
 */
class LinkedSearchTimeoutLogger implements xn.k_2<Throwable> {

    final String notebookName;

    LinkedSearchTimeoutLogger(SearchHelper.LocalSearchHelper.Lookup lookup, String name) {
        notebookName = name;
    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        SearchHelper.LOG.warn("search all linked notebooks, timeout for " + notebookName, null);
        return true;
    }
}
