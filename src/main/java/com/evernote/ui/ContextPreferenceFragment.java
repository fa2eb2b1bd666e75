/*
 * Builds a one-row settings screen in code whose LinkedIn row asks for confirmation in a dialog
 * and reports the outcome of the connection flow in its summary. The host activity is kept from
 * onAttach to onDetach and must be present for the dialog to appear. The dialog's OK button hands
 * control to LinkedInAuthDialogClickListener with this fragment, and the result that comes back
 * under request code 9 updates the row.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * Settings of the related-content ("context") feature: a row that connects the LinkedIn account
 * used to show people related to notes. Tapping it asks first, then opens LinkedInAuthActivity
 * (request 9); the row says when the connection was made.
 */
public class ContextPreferenceFragment extends EvernotePreferenceFragment {

    public static final Logger2 LOGGER = new Logger2("ContextPreferenceFragment", null);

    /**
     * onActivityResult reacts only to results carrying this request code, so the flow started from
     * the dialog must use the same value.
     */
    static final int REQUEST_LINKEDIN = 9;

    /** The activity the screen is shown in (null while detached). */
    Activity hostActivity;

    private Preference linkedInPreference;

    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves hostActivity null, which turns taps on the row
        // into no-ops.
        hostActivity = context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void onDetach() {
        // Cleared before the base call, so a tap arriving after detach builds no dialog on a stale
        // activity.
        hostActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        linkedInPreference = new Preference(getActivity());
        linkedInPreference.setTitle(R.string.cardscan_contactfield_linkedin);
        // Returning true marks the tap as handled by this listener.
        linkedInPreference.setOnPreferenceClickListener(preference -> {
            showLinkedInAuthenticationDialog();
            return true;
        });
        screen.addPreference(linkedInPreference);
        setPreferenceScreen(screen);
    }

    void showLinkedInAuthenticationDialog() {
        if (hostActivity == null) {
            return;
        }
        new AlertDialog.Builder(hostActivity)
                .setTitle(R.string.cardscan_contactfield_linkedin)
                .setPositiveButton(android.R.string.ok, new LinkedInAuthDialogClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK shows the sent text; any other code, including cancel, shows the failed text.
        if (requestCode == REQUEST_LINKEDIN && linkedInPreference != null) {
            linkedInPreference.setSummary(resultCode == Activity.RESULT_OK
                    ? R.string.linkedin_connect_sent : R.string.linkedin_connect_failed);
        }
    }
}
