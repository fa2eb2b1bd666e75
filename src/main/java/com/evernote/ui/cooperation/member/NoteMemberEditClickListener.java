package com.evernote.ui.cooperation.member;

import android.view.View;

/**
 * Click on the internal members header: expands or collapses that group (the adapter's
 * toggleInternalGroup, given the clicked header view).
 */
class NoteMemberEditClickListener implements View.OnClickListener {

    final CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter;

    NoteMemberEditClickListener(CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter.toggleInternalGroup(adapter, view);
    }
}
