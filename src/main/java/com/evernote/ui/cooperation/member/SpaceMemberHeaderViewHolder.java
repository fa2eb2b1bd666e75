/*
 * Space member list holder that only passes the row view and type to MemberViewHolder.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class SpaceMemberHeaderViewHolder extends CooperationSpaceMemberListFragment.MemberViewHolder {

    SpaceMemberHeaderViewHolder(CooperationSpaceMemberListFragment.CooperationSpaceMemberListAdapter adapter, View rowView, int type) {
        adapter.fragment.super(rowView, type);
    }
}
