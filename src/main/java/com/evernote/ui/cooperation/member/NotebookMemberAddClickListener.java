/*
 * Click listener that calls the notebook adapter's static toggleInternalGroup with the adapter it
 * was constructed with; the clicked view itself is not passed on.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class NotebookMemberAddClickListener implements View.OnClickListener {
    final CooperationSpaceNotebookMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter;

    NotebookMemberAddClickListener(CooperationSpaceNotebookMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CooperationSpaceNotebookMemberListFragment.CooperationSpaceNoteMemberListAdapter.toggleInternalGroup(adapter);
    }
}
