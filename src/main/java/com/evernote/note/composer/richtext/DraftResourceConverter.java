/*
 * Turns the current cursor row into a DraftResource and fills in a provider URI when the row has
 * none.
 */
package com.evernote.note.composer.richtext;

import android.database.Cursor;

import query.StringConverter;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderContract;

public final class DraftResourceConverter implements StringConverter {

    public final boolean isLinked;

    public final BaseAccount account;

    public DraftResourceConverter(boolean isLinked, BaseAccount account) {
        this.isLinked = isLinked;
        this.account = account;
    }

    @Override
    public final Object convert(Cursor cursor) {
        DraftResource resource = new DraftResource(cursor, isLinked);
        // A row without a URI gets one built from the account's user id, the linked flag, the note
        // guid and the resource hash; an existing URI is kept.
        if (resource.getUri() == null) {
            resource.setUri(ProviderContract.DraftResources.buildUri(account.getUserId(), isLinked, resource.mNoteGuid, resource.getHash()));
        }
        return resource;
    }
}
