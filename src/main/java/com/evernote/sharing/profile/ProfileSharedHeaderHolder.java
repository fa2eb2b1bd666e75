/*
 * Header holder for the shared-members list with no added members. It passes its arguments
 * straight to MemberViewHolder.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileSharedHeaderHolder extends ProfileSharingListFragment.ProfileSharedAdapter.MemberViewHolder {
    ProfileSharedHeaderHolder(ProfileSharingListFragment.ProfileSharedAdapter profileSharedAdapter, View view, int i) {
        profileSharedAdapter.super(view, i);
    }
}
