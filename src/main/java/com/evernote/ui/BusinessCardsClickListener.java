/*
 * Handles a click on a settings preference by asking the owning business-cards fragment to open
 * its notebook picker.
 */
package com.evernote.ui;

import android.preference.Preference;

class BusinessCardsClickListener implements Preference.OnPreferenceClickListener {
    final BusinessCardsPreferenceFragment fragment;

    BusinessCardsClickListener(BusinessCardsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.openNotebookPicker();
        // Returning true marks the click as handled.
        return true;
    }
}
