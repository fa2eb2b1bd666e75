/*
 * Footer holder for the shared-members list. The adapter-qualified super call binds the inner
 * MemberViewHolder to that adapter.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileSharedFooterHolder extends ProfileSharingListFragment.ProfileSharedAdapter.MemberViewHolder {
    ProfileSharedFooterHolder(ProfileSharingListFragment.ProfileSharedAdapter profileSharedAdapter, View view, int i) {
        profileSharedAdapter.super(view, i);
    }
}
