/*
 * RxJava predicate that logs a debug message about a personal online search timeout and returns
 * true for every throwable, without logging the throwable.
 */
package com.evernote.provider;

class SearchTimeoutLogger implements io.reactivex.functions.Predicate<Throwable> {

    /**
     * The helper argument is not kept.
     */
    SearchTimeoutLogger(SearchHelper.LocalSearchHelper localSearchHelper) {

    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        SearchHelper.log.debug("Cannot get personal online search results before timeout", null);
        return true;
    }
}
