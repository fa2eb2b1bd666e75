/*
 * Empty-state holder for the shared-members adapter. It only forwards its view and int to
 * MemberViewHolder.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileSharedEmptyHolder extends ProfileSharingListFragment.ProfileSharedAdapter.MemberViewHolder {
    ProfileSharedEmptyHolder(ProfileSharingListFragment.ProfileSharedAdapter profileSharedAdapter, View view, int i) {
        profileSharedAdapter.super(view, i);
    }
}
