/*
 * Space member list holder forwarding view and type to MemberViewHolder on the adapter's fragment.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class SpaceMemberItemViewHolder extends CooperationSpaceMemberListFragment.MemberViewHolder {

    SpaceMemberItemViewHolder(CooperationSpaceMemberListFragment.CooperationSpaceMemberListAdapter adapter, View rowView, int type) {
        adapter.fragment.super(rowView, type);
    }
}
