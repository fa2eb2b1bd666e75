package com.evernote.ui.cooperation.member;

import android.view.View;

/**
 * Passes delete clicks to the adapter's static handleDeleteClick together with the clicked view.
 */
class NoteMemberDeleteClickListener implements View.OnClickListener {

    final CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter;

    NoteMemberDeleteClickListener(CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CooperationSpaceNoteMemberListFragment.CooperationSpaceNoteMemberListAdapter.handleDeleteClick(adapter, view);
    }
}
