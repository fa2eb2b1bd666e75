/*
 * Click listener that calls the notebook adapter's static toggleExternalGroup with the adapter it
 * was constructed with; the clicked view itself is not passed on.
 */
package com.evernote.ui.cooperation.member;

import android.view.View;

class NotebookMemberRemoveClickListener implements View.OnClickListener {
    final CooperationSpaceNotebookMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter;

    NotebookMemberRemoveClickListener(CooperationSpaceNotebookMemberListFragment.CooperationSpaceNoteMemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CooperationSpaceNotebookMemberListFragment.CooperationSpaceNoteMemberListAdapter.toggleExternalGroup(adapter);
    }
}
