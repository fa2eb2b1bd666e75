package com.evernote.ui;

import io.reactivex.functions.Predicate;

/**
 * Lets the launch go on at once when the engine has no messages; with messages it waits for the
 * refresh that fetches them.
 */
class ToSelectFilterPredicate implements Predicate<Boolean> {

    @Override
    public boolean test(Boolean hasMessages) throws Exception {
        return !hasMessages;
    }
}
