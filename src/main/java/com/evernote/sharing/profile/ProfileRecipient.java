/*
 * Presents a shared member as a messages Recipient, reading the name and privilege from the
 * factory's member item on each call.
 */
package com.evernote.sharing.profile;

import messages.Recipient;
import app.auth.NotePrivilege;

class ProfileRecipient extends Recipient {
    final SharingMessageFactory factory;

    ProfileRecipient(SharingMessageFactory sharingMessageFactory) {
        this.factory = sharingMessageFactory;
    }

    @Override
    public String getDisplayName() {
        return this.factory.callback.membership.getDisplayName();
    }

    @Override
    public NotePrivilege getPrivilege() {
        // Converts the member's stored privilege value into the NotePrivilege constant that
        // matches it.
        return NotePrivilege.findByValue(this.factory.callback.membership.getPrivilege());
    }

    @Override
    public long getRecipientIdentityId() {
        // Always 0; SharingMessageFactory writes the member's recipient id onto the converted
        // recipient instead.
        return 0L;
    }
}
