/*
 * Rx filter that passes only items equal to DrawerState.OPENED, so a drawer-state stream reacts to
 * openings.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class DrawerOpenedPredicate implements Predicate<Object> {
    DrawerOpenedPredicate(HomeDrawerFragment fragment) {
    }

    @Override
    public boolean test(Object obj) throws Exception {
        return obj.equals(DrawerAbstractActivity.DrawerState.OPENED);
    }
}
