/*
 * Click handler that logs a share-settings event under the space category for
 * CooperationSpaceStartSharingFragment and under the note category otherwise. It then calls
 * notifySharingActivity on the fragment with the flag fixed at construction.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;

class StartSharingClickListener implements View.OnClickListener {
    final ProfileStartSharingFragment fragment;
    final boolean shareFlag;

    StartSharingClickListener(ProfileStartSharingFragment profileStartSharingFragment, boolean z) {
        this.fragment = profileStartSharingFragment;
        this.shareFlag = z;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.fragment instanceof CooperationSpaceStartSharingFragment) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Click_Share_Setting", null);
        } else {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Share_Seting", null);
        }
        // The flag passes through unchanged, so a given listener always sends the same value.
        this.fragment.notifySharingActivity(this.shareFlag);
    }
}
