/*
 * Preference click handler that starts the activity's upgrade flow for the stored service tier,
 * passing two fixed labels for the offline setting.
 */
package com.evernote.ui;

import android.preference.Preference;

import app.auth.ServiceLevel;

class NotebookOfflineClickListener implements Preference.OnPreferenceClickListener {
    final NotebooksPreferenceFragment fragment;
    final ServiceLevel tier;

    NotebookOfflineClickListener(NotebooksPreferenceFragment fragment, ServiceLevel tier) {
        this.fragment = fragment;
        this.tier = tier;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.activity.launchUpgrade(tier, "perm_offline_button_settings", "OFFLINE");
        return true;
    }
}
