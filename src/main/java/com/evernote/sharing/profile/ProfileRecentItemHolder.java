/*
 * Another recent-list holder type. The qualified super call ties the inner ContactViewHolder to
 * the given adapter instance.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileRecentItemHolder extends ProfileStartSharingFragment.ProfileRecentAdapter.ContactViewHolder {
    ProfileRecentItemHolder(ProfileStartSharingFragment.ProfileRecentAdapter profileRecentAdapter, View view, int i) {
        profileRecentAdapter.super(view, i);
    }
}
