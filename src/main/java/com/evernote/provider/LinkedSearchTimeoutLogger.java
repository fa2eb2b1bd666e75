/*
 * RxJava predicate that logs a timeout warning naming the captured notebook and returns true for
 * every throwable; the throwable itself is not logged.
 */
package com.evernote.provider;

class LinkedSearchTimeoutLogger implements io.reactivex.functions.Predicate<Throwable> {

    final String notebookName;

    LinkedSearchTimeoutLogger(String name) {
        notebookName = name;
    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        SearchHelper.log.warn("search all linked notebooks, timeout for " + notebookName, null);
        return true;
    }
}
