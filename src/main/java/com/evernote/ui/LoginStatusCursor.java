package com.evernote.ui;

import android.preference.Preference;

import com.evernote.cardscan.CardScanNoteBuilder;
import com.obnevio.evertask.R;

/**
 * The LinkedIn row of the business card settings: signs out when signed in, else opens the
 * LinkedIn sign-in (its result, request 9, turns the row to "sign out").
 */
class LoginStatusCursor implements Preference.OnPreferenceClickListener {
    final BusinessCardsPreferenceFragment fragment;
    final CardScanNoteBuilder builder;
    final Preference preference;

    LoginStatusCursor(BusinessCardsPreferenceFragment fragment, CardScanNoteBuilder builder, Preference preference) {
        this.fragment = fragment;
        this.builder = builder;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        if (builder.isSocialSearchEnabled()) {
            builder.getSocialSearchManager().logOut();
            preference.setTitle(R.string.linked_in_pref_title_sign_in);
        } else {
            fragment.startActivityForResult(LinkedInAuthActivity.createIntent(fragment.getAccount()), 9);
        }
        return true;
    }
}
