package com.evernote.ui.cooperation.member;

import android.view.View;

/**
 * Click on the external members header: expands or collapses that group (the adapter's
 * toggleExternalGroup, given the clicked header view).
 */
class NoteMemberDeleteClickListener implements View.OnClickListener {

    final CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter;

    NoteMemberDeleteClickListener(CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter.toggleExternalGroup(adapter, view);
    }
}
