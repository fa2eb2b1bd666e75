/*
 * Recent-list view holder with no behavior of its own; it hands its view and int to
 * ContactViewHolder.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileRecentContactHolder extends ProfileStartSharingFragment.ProfileRecentAdapter.ContactViewHolder {
    ProfileRecentContactHolder(ProfileStartSharingFragment.ProfileRecentAdapter profileRecentAdapter, View view, int i) {
        profileRecentAdapter.super(view, i);
    }
}
