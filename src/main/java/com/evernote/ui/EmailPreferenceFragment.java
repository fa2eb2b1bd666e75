/*
 * Shows the account's email address as the summary of the AddEmailToContacts preference. Tapping
 * that preference opens the system insert-contact screen filled in with the address.
 * refreshSummary runs on create, on resume, and whenever the account info's last_user_refresh_time
 * preference changes. The change listener is registered in onResume and removed in onPause, so
 * those updates arrive only while the screen is in front.
 */
package com.evernote.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.client.tracker.Tracker;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * Shows the account's Evernote email address and lets the user add it to the contacts.
 */
public class EmailPreferenceFragment extends EvernotePreferenceFragment {
    protected static final Logger2 LOGGER3 = Logger2.of(EmailPreferenceFragment.class);

    /**
     * refreshSummary is posted through this handler, created along with the fragment, so it runs
     * on that thread's queue and not inside the preference callback.
     */
    protected Handler handler = new Handler();

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("last_user_refresh_time".equals(key)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshSummary();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker.trackEvent("settings", "account", "add_evernote_email", 0L);
        addPreferencesFromResource(R.xml.email_preferences);
        refreshSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        getAccount().getInfo().unregisterPreferenceListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An invalid account finishes the activity instead of registering the listener.
        if (!getAccount().isValid()) {
            activity.finish();
        } else {
            getAccount().getInfo().registerPreferenceListener(preferenceListener);
            refreshSummary();
        }
    }

    protected void refreshSummary() {
        String invalid = activity.getResources().getString(R.string.unknown);
        String emailAddress = getAccount().getInfo().getEmail();
        // An empty address is swapped for the localized unknown text, and in that case the
        // preferences are left as they are.
        if (TextUtils.isEmpty(emailAddress)) {
            emailAddress = invalid;
        }
        if (!emailAddress.equals(invalid)) {
            Preference emailPref = findPreference("AddEmailToContacts");
            emailPref.setSummary(emailAddress);
            final String email = emailAddress;

            // Each refresh installs a new listener holding the address read at that time.
            emailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int sdkVersion = Build.VERSION.SDK_INT;
                    try {
                        LOGGER3.info("sdkVersion=" + sdkVersion, null);

                        Intent addEvernoteEmailIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        addEvernoteEmailIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        addEvernoteEmailIntent.putExtra(ContactsContract.Intents.Insert.NAME,
                                getString(R.string.evernote_account));
                        addEvernoteEmailIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);

                        startActivity(addEvernoteEmailIntent);
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle the insert action, the tap is only logged.
                        // Returning true still marks the click as handled.
                        LOGGER3.error("Couldn't start Contacts App", e);
                    }
                    return true;
                }
            });

            boolean isTablet = EvernotePreferenceActivity.sIsTablet;
            Preference newStyle = findPreference("EmailMessage");
            // The EmailMessage preference is styled only once a real address is known.
            EvernotePreferenceActivity.applyStyle(newStyle);
        }
    }

}
