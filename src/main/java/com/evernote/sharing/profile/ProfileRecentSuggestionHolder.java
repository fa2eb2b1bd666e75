/*
 * Recent-list holder with no extra behavior. It is built through the adapter-qualified super call
 * that inner-class subclasses require.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileRecentSuggestionHolder extends ProfileStartSharingFragment.ProfileRecentAdapter.ContactViewHolder {
    ProfileRecentSuggestionHolder(ProfileStartSharingFragment.ProfileRecentAdapter profileRecentAdapter, View view, int i) {
        profileRecentAdapter.super(view, i);
    }
}
