/*
 * Passes only recipient items that have a contact id. TextUtils.isEmpty counts null as empty, so
 * null and empty ids are both dropped.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import com.evernote.messaging.recipient.RecipientItem;

import io.reactivex.functions.Predicate;

class HasContactIdFilter implements Predicate {

    HasContactIdFilter(MessageSendInteractor sender) {
    }

    @Override
    public boolean test(Object o) throws Exception {
        return !TextUtils.isEmpty(((RecipientItem)o).mContactId);
    }
}
