/*
 * Wraps one member item as a SharingMember of view type 0. getItem builds a NoteMemberRecipient
 * around this wrapper, converts it through NotebookRecipient.fromRecipient and sets the numeric
 * user id parsed from the member's string id; a non-numeric id throws NumberFormatException.
 */
package com.evernote.ui.cooperation.member;

import com.evernote.messaging.ThreadRecipient;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.NoteListCursor;

class NoteMemberSharingCallback implements NewSharingPresenter.SharingMember {

    final CooperationSpaceNoteMemberListFragment.MemberItem noteMember;

    NoteMemberSharingCallback(CooperationSpaceNoteMemberListFragment cooperationSpaceNoteMemberListFragment,
                              CooperationSpaceNoteMemberListFragment.MemberItem memberItem) {
        this.noteMember = memberItem;
    }

    @Override
    public Object getItem() {
        NoteMemberRecipient item = new NoteMemberRecipient(this);
        ThreadRecipient recipient = NoteListCursor.NotebookRecipient.fromRecipient(item);
        recipient.userId = Integer.parseInt(noteMember.getUserId());
        return recipient;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
