/*
 * Row holder of the note member list that forwards view and type to MemberViewHolder on the
 * adapter's fragment.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class NoteMemberRowViewHolder extends CooperationSpaceNoteMemberListFragment.MemberViewHolder {
    NoteMemberRowViewHolder(CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter, View rowView, int type) {
        adapter.fragment.super(rowView, type);
    }
}
