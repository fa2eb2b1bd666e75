/*
 * RxJava predicate that logs each throwable as a linked notebook search error and accepts every
 * error by returning true.
 */
package com.evernote.provider;

class SearchErrorLogger implements io.reactivex.functions.Predicate<Throwable> {

    SearchErrorLogger() {

    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        SearchHelper.log.error("searchInLinkedNotebook - exception thrown: ", throwable);
        return true;
    }
}
