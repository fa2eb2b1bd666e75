/*
 * Toggles LinkedIn sign-in from the business cards settings. When social search is enabled, a
 * click clears the stored account state and retitles the preference to "sign in". Otherwise it
 * starts the LinkedIn auth activity for result with request code 9.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.cardscan.CardScanNoteBuilder;
import com.obnevio.evertask.R;

class LinkedInPreferenceClickListener implements Preference.OnPreferenceClickListener
{
    final BusinessCardsPreferenceFragment fragment;
    final CardScanNoteBuilder authStore;
    final Preference preference;

    LinkedInPreferenceClickListener(BusinessCardsPreferenceFragment fragment, CardScanNoteBuilder authStore,
                                    Preference preference) {
        this.fragment = fragment;
        this.authStore = authStore;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (authStore.isSocialSearchEnabled()) {
            authStore.clearAccountState();
            // Retitles the preference captured at construction, not the clicked one passed to this
            // method.
            this.preference.setTitle(R.string.linked_in_pref_title_sign_in);
        } else {
            fragment.startActivityForResult(LinkedInAuthActivity.createIntent(fragment.getAccount()), 9);
        }
        // Returning true marks the click as handled in both branches.
        return true;
    }
}
