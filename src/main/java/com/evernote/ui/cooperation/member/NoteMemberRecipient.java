/*
 * Presents the member held by a NoteMemberSharingCallback as a Recipient: the name comes from the
 * member's contact, the privilege from NotePrivilege.findByValue of its stored value, and the
 * identity id is always 0.
 */
package com.evernote.ui.cooperation.member;

import messages.Recipient;
import app.auth.NotePrivilege;

class NoteMemberRecipient extends Recipient {

    final NoteMemberSharingCallback sharingCallback;


    NoteMemberRecipient(NoteMemberSharingCallback noteMemberSharingCallback) {
        this.sharingCallback = noteMemberSharingCallback;
    }

    @Override
    public String getDisplayName() {
        return sharingCallback.noteMember.contact.getUserName();
    }

    @Override
    public NotePrivilege getPrivilege() {
        return NotePrivilege.findByValue(sharingCallback.noteMember.privilege);
    }

    @Override
    public long getRecipientIdentityId() {
        return 0L;
    }
}
