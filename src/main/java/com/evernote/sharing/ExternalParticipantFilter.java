/*
 * Filters sharing members for RxJava: a BusinessPublishItem passes only when it is published, and
 * every other kind of member always passes.
 */
package com.evernote.sharing;

import io.reactivex.functions.Predicate;

class ExternalParticipantFilter implements Predicate {

    ExternalParticipantFilter(NewSharingPresenter presenter) {
    }

    @Override
    public boolean test(Object o) throws Exception {
        NewSharingPresenter.SharingMember member = (NewSharingPresenter.SharingMember)o;

        final boolean isBusinessPublishItem = member instanceof BusinessPublishItem;

        return !isBusinessPublishItem || ((BusinessPublishItem)member).isPublished();
    }
}
