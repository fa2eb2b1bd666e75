/*
 * Broadcast receiver that asks the given fragment to refresh its sharing data for every intent it
 * receives, ignoring the intent's action and extras.
 */
package com.evernote.sharing.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FragmentRefreshReceiver extends BroadcastReceiver {
    final ProfileBaseFragment fragment;

    FragmentRefreshReceiver(ProfileBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshSharing();
    }
}
