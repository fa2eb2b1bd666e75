/*
 * RxJava predicate that logs each throwable as an online search timeout and accepts every error by
 * returning true.
 */
package com.evernote.provider;

class NetworkTimeoutLogger implements io.reactivex.functions.Predicate<Throwable> {

    /**
     * The task argument is not kept.
     */
    NetworkTimeoutLogger(SearchResultsFetchTask searchResultsFetchTask) {

    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        SearchHelper.log.error("Online network search timed out", throwable);
        return true;
    }
}
