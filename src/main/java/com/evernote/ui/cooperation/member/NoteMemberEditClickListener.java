package com.evernote.ui.cooperation.member;

import android.view.View;

/**
 * Passes edit clicks to the adapter's static handleEditClick together with the clicked view.
 */
class NoteMemberEditClickListener implements View.OnClickListener {

    final CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter;

    NoteMemberEditClickListener(CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter.handleEditClick(adapter, view);
    }
}
