package com.evernote.sharing;

import io.reactivex.functions.Function;

/**
 * Maps a presenter's sharing member to the adapter's row. The rows stay the presenter's own member
 * objects: its checks (canEdit, getPermissions, isShareable, setAccessLevel) test their classes,
 * so each member is passed on as it is.
 */
class SharingMemberMapper implements Function<NewSharingPresenter.SharingMember, NewSharingPresenter.SharingMember> {

    /** The presenter whose members are mapped. */
    final NewSharingPresenter presenter;

    SharingMemberMapper(NewSharingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public NewSharingPresenter.SharingMember apply(NewSharingPresenter.SharingMember member) {
        return member;
    }
}
