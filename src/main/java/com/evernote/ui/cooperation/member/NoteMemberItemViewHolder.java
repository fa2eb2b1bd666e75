/*
 * Note member list holder that only hands the row view and type to the fragment's inner
 * MemberViewHolder.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class NoteMemberItemViewHolder extends CooperationSpaceNoteMemberListFragment.MemberViewHolder {

    NoteMemberItemViewHolder(CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter, View rowView, int type) {
        adapter.fragment.super(rowView, type);
    }
}
