/*
 * Handles the add button on a recent-contact row. It logs an analytics event, then marks the row
 * hidden, rebinds it and records its permission before announcing the selection change. The holder
 * and position captured at bind time decide which row a click acts on.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;

class RecentAddClickListener implements View.OnClickListener {
    final ProfileStartSharingFragment.ProfileRecentAdapter adapter;
    final ProfileBaseViewHolder holder;
    final int position;

    RecentAddClickListener(ProfileStartSharingFragment.ProfileRecentAdapter profileRecentAdapter, ProfileBaseViewHolder profileBaseViewHolder, int i) {
        this.adapter = profileRecentAdapter;
        this.holder = profileBaseViewHolder;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The space subclass gets its own event category, and every other fragment logs under note
        // sharing; only the category differs.
        if (this.adapter.outerFragment() instanceof CooperationSpaceStartSharingFragment) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Click_Add", null);
        } else {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Add", null);
        }
        // The row is marked hidden before it is rebound from the same position and holder.
        this.adapter.outerFragment().setRowHidden(this.holder, true);
        this.adapter.outerFragment().bindRecentRow(this.position, this.holder);
        // bindSpinner selects without telling its listener, so the row's choice is recorded here.
        this.adapter.outerFragment().onPermissionSelected(this.position, this.holder.permissionSpinner.getSelectedItemPosition());
        // Runs after the permission is stored, so the selection update sees the row's chosen
        // permission.
        this.adapter.outerFragment().onSelectionChanged();
    }
}
