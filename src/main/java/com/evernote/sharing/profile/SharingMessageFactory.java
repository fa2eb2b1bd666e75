/*
 * Wraps a list member item as a NewSharingPresenter.SharingMember. getItem converts it, through
 * ProfileRecipient, into a ThreadRecipient that carries the member's recipient id.
 */
package com.evernote.sharing.profile;

import com.evernote.messaging.ThreadRecipient;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.NoteListCursor;

class SharingMessageFactory implements NewSharingPresenter.SharingMember {
    final ProfileSharingListFragment.MemberItem callback;

    SharingMessageFactory(ProfileSharingListFragment profileSharingListFragment, ProfileSharingListFragment.MemberItem memberItem) {
        this.callback = memberItem;
    }

    @Override // com.evernote.sharing.NewSharingPresenter.SharingMember
    public Object getItem() {
        ThreadRecipient fromRecipient = NoteListCursor.NotebookRecipient.fromRecipient(new ProfileRecipient(this));
        // ProfileRecipient reports identity id 0, so the member's recipient id is written onto the
        // converted object here.
        fromRecipient.userId = this.callback.getRecipientId();
        return fromRecipient;
    }

    @Override // com.evernote.sharing.NewSharingPresenter.SharingMember
    public int getViewType() {
        // Every member reports view type 0.
        return 0;
    }
}
